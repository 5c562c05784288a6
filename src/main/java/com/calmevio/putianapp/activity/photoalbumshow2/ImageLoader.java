/*
 * Loads local image files into ImageViews off the UI thread, scaled down toward the view's size
 * and kept in an in-memory LRU cache. loadImage answers a cache hit by posting it through a UI
 * handler. A miss is queued as a Runnable, and a message is sent to a background Looper thread
 * whose handler hands one queued task to a fixed pool per message. That handler then blocks on a
 * semaphore holding one permit per pool thread, and each task releases a permit when it ends.
 * Every view is tagged with its path, and the UI handler applies a bitmap only if the tag still
 * matches, so recycled cells don't show stale images.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 单例加载本地图片
 */
public class ImageLoader {

    /**
     * 实例化ImageLoader
     */
    private static ImageLoader sInstance;
    /**
     * Keyed by file path and sized in bytes, with a capacity of one eighth of the maximum heap.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private ExecutorService mExecutor;//线程池
    private int mThreadCount = 1;
    private Type mType = Type.LIFO;
    private LinkedList<Runnable> mTaskQueue;//任务队列
    private Thread mPoolThread;// 后台轮询线程
    /**
     * Starts with threadCount permits. The dispatcher takes one after each dispatch, and each task
     * returns one in its finally block.
     */
    private volatile Semaphore mPoolThreadSemaphore;
    /**
     * Starts at zero and is released once when the pool thread's handler exists, so addTask can
     * wait until it can send messages.
     */
    private volatile Semaphore mPoolThreadReady = new Semaphore(0);
    /**
     * Created lazily in loadImage with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that first calls loadImage.
     */
    private Handler mUIHandler;//ui线程的handler
    private Handler mPoolThreadHandler;

    /**
     * 队列的调度方式
     */
    public enum Type {
        FIFO, LIFO
    }


    /**
     * 1.单例获得该实例对象
     */
    public static ImageLoader getInstance() {
        // Double-checked creation. Once an instance exists, both getInstance overloads return it
        // and ignore any arguments.
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader(1, Type.LIFO);
                }
            }
        }
        return sInstance;
    }

    /**
     * 多参数的构造函数
     */
    private ImageLoader(int threadCount, Type type) {

        init(threadCount, type);
    }

    private void init(int threadCount, Type type) {

        // 后台轮询线程
        mPoolThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHandler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        // With threadCount 3, messages 1–3 each dispatch a task and take a permit.
                        // Message 4 hands its task to the pool's own queue and then blocks the
                        // looper. Later messages wait until a running task finishes, and tasks
                        // still in mTaskQueue are chosen by FIFO/LIFO at that point.
                        mExecutor.execute(getTask());
                        try {
                            mPoolThreadSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                // 释放 一个信号量 标识 后台线程的Handler已创建可以使用
                mPoolThreadReady.release();
                Looper.loop();
            }
        };
        mPoolThread.start();

        //获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // For example, a 256 MB heap limit gives a 32 MB cache.
        int cacheSize = maxMemory / 8;
        //设置缓存大小
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            /**
             * 计算value的byte大小
             * */
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Bytes per row times rows. For example, a 1000-pixel-wide ARGB_8888 row of 4000
                // bytes over 750 rows counts as 3,000,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        // 创建线程池
        mExecutor = Executors.newFixedThreadPool(threadCount);

        mPoolThreadSemaphore = new Semaphore(threadCount);
        mTaskQueue = new LinkedList<Runnable>();
        // A null type falls back to LIFO.
        mType = type == null ? Type.LIFO : type;
    }

    /**
     * 加载图片
     */
    public void loadImage(final String path,
                          final ImageView imageView) {

        //set tag
        imageView.setTag(path);
        //UI线程
        if (mUIHandler == null) {
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    LoadResult result = (LoadResult) msg.obj;
                    ImageView imageView = result.imageView;
                    Bitmap bm = result.bitmap;
                    String p = result.path;

                    // The view may have been rebound to another path while decoding ran. In that
                    // case the result is dropped.
                    if (imageView.getTag().toString().equals(p)) {
                        imageView.setImageBitmap(bm);
                    }
                }
            };
        }

        //根据path从缓存获得bitmap
        Bitmap bitmap = getBitmapFromMemory(path);

        /**
         * 存在 则显示
         */
        if (bitmap != null) {

            // Even a cache hit is delivered as a message, so the bitmap is applied on the
            // handler's thread with the same tag check.
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            result.imageView = imageView;
            result.path = path;

            //发送结果给UI主线程
            Message msg = Message.obtain();
            msg.obj = result;
            mUIHandler.sendMessage(msg);
        } else {
            /**
             *  放入任务队列
             */
            addTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        //get ImageView Size
                        ImageSize imageSize = getImageViewSize(imageView);
                        //get scaled bitmap
                        int width = imageSize.width;
                        int height = imageSize.height;

                        // The size comes from the view at run time, on the worker thread.
                        Bitmap bm = decodeSampledBitmap(path, width, height);

                        //cache
                        addBitmapToMemory(path, bm);

                        LoadResult result = new LoadResult();
                        // The result is read back from the cache, so it is null if decoding
                        // failed. addBitmapToMemory skips null bitmaps.
                        result.bitmap = getBitmapFromMemory(path);
                        result.imageView = imageView;
                        result.path = path;

                        //发送结果给UI主线程
                        Message msg = Message.obtain();
                        msg.obj = result;
                        mUIHandler.sendMessage(msg);

                    } catch (Exception e) {
                        // Errors are only printed. The finally block still returns the permit, so
                        // a failing decode cannot stall the dispatcher.
                        e.printStackTrace();
                    } finally {
                        //release the semaphore
                        mPoolThreadSemaphore.release();
                    }
                }
            });
        }
    }

    /**
     * 添加一个task 到任务队列
     */
    private synchronized void addTask(Runnable runnable) {
        // Waits for the ready signal only while the pool handler is unset. Because the method is
        // synchronized, one caller at a time can wait, and later callers find the handler set.
        try {
            //请求信号量，防止mPoolThreadHandler为null
            if (mPoolThreadHandler == null)
                mPoolThreadReady.acquire();
        } catch (InterruptedException e) {
        }
        mTaskQueue.add(runnable);
        // The handler ignores the message content; each message pulls one task from the queue.
        mPoolThreadHandler.sendEmptyMessage(0x110);

    }

    /**
     * 取出一个task
     */
    private synchronized Runnable getTask() {

        // FIFO serves the oldest request first. LIFO serves the most recently requested path
        // first.
        if (mType == Type.FIFO) {
            return mTaskQueue.removeFirst();
        } else if (mType == Type.LIFO) {
            return mTaskQueue.removeLast();
        }
        return null;
    }

    public static ImageLoader getInstance(int threadCount, Type type) {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return sInstance;
    }

    private class ImageSize {

        int width;
        int height;
    }

    /**
     * 根据imageView获取适当的大小
     */
    private ImageSize getImageViewSize(ImageView imageView) {

        // Fallback order is measured size, then the declared layout size, then the max size, then
        // the screen. For example, a MATCH_PARENT view not yet laid out gives 0, then -1, then no
        // max, and so ends at displayMetrics.widthPixels.
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // For WRAP_CONTENT the measured width is ignored and the fallbacks apply,
        // ending at the screen size.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT == lp.width ? 0 : imageView.getWidth();
        if (width <= 0) width = lp.width;//获取布局中声明的宽度
        if (width <= 0) width = getFieldValue(imageView, "mMaxWidth");//检查最大值
        if (width <= 0) width = displayMetrics.widthPixels;

        int height = ViewGroup.LayoutParams.WRAP_CONTENT == lp.height ? 0 : imageView.getHeight();
        if (height <= 0) height = lp.height;//获取布局中声明的高度
        if (height <= 0) height = getFieldValue(imageView, "mMaxHeight");//检查最大值
        if (height <= 0) height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     */
    private Bitmap getBitmapFromMemory(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 往LruCache中添加一张图片
     */
    private void addBitmapToMemory(String key, Bitmap bitmap) {
        // The first bitmap cached for a path is kept, and a later decode for the same path does
        // not replace it.
        if (getBitmapFromMemory(key) == null) {
            if (bitmap != null)
                mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 计算inSampleSize，用于压缩图片
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        //获得宽高
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;
        // Shrinks only when both sides exceed the request. For example, a 4000×3000 image for
        // 1080×1920 rounds 3.7 to 4 and 1.56 to 2, and takes the larger value, 4.
        if (width > reqWidth && height > reqHeight) {
            int widthRadia = Math.round(width * 1.0f / reqWidth);
            int heightRadia = Math.round(height * 1.0f / reqHeight);

            inSampleSize = Math.max(widthRadia, heightRadia);
        }
        return inSampleSize;
    }

    /**
     * 为BitMap根据图片的路径和大小进行采样
     */
    private Bitmap decodeSampledBitmap(String pathName,
                                       int width, int height) {


        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions needed to pick inSampleSize. The second pass
        // decodes the pixels at that sampling.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }


    /**
     * 通过反射获取imageview的某个属性值
     */
    private static int getFieldValue(Object object, String fieldName) {
        // Reads a private ImageView int field by reflection. It returns 0 when the field is
        // missing or inaccessible, not positive, or Integer.MAX_VALUE, so callers treat 0 as
        // unset.
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Bundles everything the UI handler needs into one message object.
     */
    private class LoadResult {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }

}
