/*
 * Static helpers that turn a view, a bitmap or a stream into bytes, write bytes or bitmaps to
 * external storage (or the app cache when no card is mounted), download images, and read bitmaps
 * back from files, optionally deleting them. Large files are decoded in two passes: bounds first,
 * then a subsampled decode. The static fields imageDir and imageFile are shared: prepareImageFile
 * sets them and saveImage reads imageFile right after calling it. Most failures are caught and
 * printed, so callers see null, "" or a possibly empty file instead of an exception.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calmevio.putianapp.model.ConstantBO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil2 {
	
	/**
	 * Set only by prepareImageFile: the directory it chose and the empty file it made there;
	 * imageFile is null when storage was not mounted.
	 */
	public static File imageDir = null;
	public static File imageFile = null;
	
	/**
	 * 把ImageView中的画面生成byte[]
	 * @param forImageView
	 * @return
	 */
	public static byte[] captureView(ImageView forImageView){
		byte[] bRet = null;
		
		forImageView.setDrawingCacheEnabled(true);
		int widthMeasureSpec = 0;
		int heightMeasureSpec = 0;
		
		// Measuring with UNSPECIFIED and laying out at the origin gives the view its natural size,
		// so the drawing cache has content even if the view was never laid out.
		forImageView.measure(View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.UNSPECIFIED));
		forImageView.layout(0, 0, forImageView.getMeasuredWidth(), forImageView.getMeasuredHeight());
		
		forImageView.buildDrawingCache(true);
		Bitmap cache = forImageView.getDrawingCache();
		// Copied because the cache bitmap belongs to the view and is released when caching is
		// turned off just below; a null cache makes the method return null.
		Bitmap copy = cache == null ? null : Bitmap.createBitmap(cache);
		
		forImageView.setDrawingCacheEnabled(false);
		
		if (copy != null){
			bRet = ImageUtil2.compressBitmap(copy);
			copy.recycle();
		}
		
		return bRet;
	}
	
	/**
	 * 讲输入的Bitmap，无损转换为byte[]
	 * @param bitmap 源数据
	 * @return byte[]
	 */
	public static byte[] compressBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; the whole encoded image is held in memory before being returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Depends on prepareImageFile filling the static imageFile. If external storage is not mounted,
	 * imageFile is null and nothing is saved: the result is null.
	 */
	public static File saveImage(byte[] data, String fileName){
		prepareImageFile(fileName);
		if (imageFile == null) {
			return null;
		}
		String imagePath = imageFile.getAbsolutePath();
		
		if (imageFile.exists()){
			imageFile.delete();
		}
		
		// On IOException the trace is printed and the file is still returned, possibly empty or
		// missing.
		try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imageFile;
	}
	/**
	 * Always writes to the same path, shopapp/IMG.jpeg under the external storage root, replacing
	 * any earlier file; storage state is not checked, and mkdir makes only the last directory
	 * level.
	 */
	public static File saveTempImage(byte[] data){
		//创建目录
		String mPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +"shopapp/";
        File f = new File(mPath.trim());
        if(!f.exists())
            f.mkdir();
		File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator +"shopapp/IMG.jpeg");
		if (imageFile.exists()){
			imageFile.delete();
		}
		try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return imageFile;
	}
	/**
	 * 给文件名后面加上时间后缀
	 * @param path 文件路径
	 * @return 带有时间后缀的文件名
	 */
	public static String appendTimestamp(String path) {
        // The suffix is "_" plus a 12-digit yyMMddHHmmss time placed before the last dot, so
        // "photo.jpg" becomes "photo_<12 digits>.jpg" and "photo" becomes "photo_<12 digits>".
        StringBuffer buffer = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        String time = formatter.format(new Date());
        time = "_" + time;

        int positionLastPoint = path.lastIndexOf('.');
        if(positionLastPoint != -1){ //找到最后一个“.”
            String front = path.substring(0, positionLastPoint);
            String behind = path.substring(positionLastPoint);

            buffer.append(front).append(time).append(behind);
        }else{ //没有点“.”
            buffer.append(path).append(time);
        }

        return buffer.toString();
    }
	
	/**
     * 下载图片
     *
     * @param imageUrl 图片地址
     * @return 下载后的Bitmap对象，或者为null
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();

            bis = new BufferedInputStream(is);

            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * 存储图片到SD卡或者缓存目录
     *
     * @param context  上下文
     * @param fileName 需要存储的文件名（不含后缀，保存时加上".png"）
     * @param bitmap   需要存储图片的位图
     * @return 如果null == bitmap或者操作过程中存在异常返回""，否则返回文件的路径
     */
    public static String saveBitmap(Context context, String fileName, Bitmap bitmap) {
        if (null == bitmap) {
            return "";
        }

        //判断SD是不是能用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            //获得根目录
            File file = Environment.getExternalStorageDirectory();
            //新建目录
            File upFile = new File(file + "/shopapp/");
            if (!upFile.exists()) {
                upFile.mkdirs();
            }
            //新建文件
            File myCaptureFile = new File(file, "/shopapp/" + fileName + ".png");

            // The bitmap is encoded in memory before the file is opened, so a file that cannot be
            // opened still costs a full JPEG encode.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            //将图片压缩为JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(myCaptureFile);
                //写入文件
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                return myCaptureFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            //如果SD不能用
            File upFile = context.getCacheDir();
            File myCaptureFile = new File(upFile, fileName + ".png");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            //将图片压缩为JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            try {

                FileOutputStream fileOutputStream = new FileOutputStream(myCaptureFile);
                //写入文件
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                return myCaptureFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }


	/**
	 * 加载sd卡高清图像
	 * @param path
	 * @return
	 */
	public static Bitmap decodeLocalBitmap(String path) {
		// Null when the file is missing or cannot be decoded; exceptions are swallowed without a
		// trace.
		Bitmap bmp = null;
		try {
			File file = new File(path);
			if(file.exists()) {
				bmp = BitmapFactory.decodeFile(path);
			}
		}
		catch(Exception e) {
		}
		return bmp;
	}
	/**
	 * 读取图像，并可在读取之后删除文件。
	 * @param filePath
	 * @param needDelete
	 * @return
	 */
	public static Bitmap loadBitmapAndDelete(String filePath, boolean needDelete) {
		Bitmap result = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			// The file is deleted after decoding even if decoding returned null, and while the
			// stream is still open; the finally block closes it afterwards.
			result = BitmapFactory.decodeStream(fis);
			
			//删除图像
			if (needDelete) {
				File file = new File(filePath);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}catch(Exception err) {
			err.printStackTrace();
			return null;
		}finally{
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 下载并且读取高清图像。
	 * @param url
	 * @return
	 */
	public static Bitmap downloadAndLoadBitmap(String url) {
		// Saves the download through ImageUtil under a name of the current millisecond time plus
		// the type ImageUtil reports, passing 70 as the last argument, then loads and deletes that
		// file, so nothing is kept on disk.
		Bitmap result = null;
		String type = ImageUtil.getImageType(url);
		String sdImageFile = null;
		try {
			sdImageFile = ImageUtil.compressAndSave(url, System.currentTimeMillis() + "." + type, 70);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(sdImageFile)) {
			result = loadBitmapAndDelete(sdImageFile, true);
		}
		return result;
	}
	
	/**
	 * Only acts when external storage is mounted. Otherwise imageFile is set to null, and imageDir
	 * keeps whatever value earlier calls left.
	 */
	public static void prepareImageFile(String fileName) {
		try {
			if ("mounted".equals(Environment.getExternalStorageState())) {
				imageDir = new File(Environment.getExternalStorageDirectory(), ConstantBO.DIR_IMAGE);
				// imageFile is assigned before the directory and file are created, so if
				// createNewFile throws, imageFile still points at a path that may not exist.
				imageFile = new File(imageDir.getPath(), fileName);
				if(!imageDir.exists()){
					imageDir.mkdirs();
				}
				// Deleting and recreating leaves a fresh zero-length file for the caller to write.
				if (imageFile.exists()){
					imageFile.delete();
				}					
				imageFile.createNewFile();
			} else {
				imageFile = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载指定url的byte[]
	 * @return
	 */
	public static byte[] downloadBytes(String url) throws Exception{
		// Null for an empty URL or a non-200 status; network errors are thrown to the caller;
		// connect and read each time out after 5000 ms.
		byte[] result = null;
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		URL pageUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) pageUrl.openConnection(); 
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if(conn.getResponseCode() == 200){
			InputStream inputStream = conn.getInputStream();
			// readStream already closes the stream, so the close after it has no further effect.
			result = readStream(inputStream);
			inputStream.close();
		}
		
		return result;
	}
	/**
	* 将一个输入流转为字节数组
	* 
	* @param inputStream
	* @return
	*/
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Reads to end of stream in 2048-byte chunks and closes the caller's stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		while((len = inputStream.read(buffer)) != -1){
			bos.write(buffer, 0, len);
		}
		bos.close();
		inputStream.close();
		return bos.toByteArray();
	}
	
	
	/*************  高效加载大图片 ***********/
	/**
	 * 按所需大小，加载图片。
	 * @param filePath 文件路径
	 * @param targetWidth 目标宽度
	 * @param targetHeight 目标高度
	 * @return 调整尺寸后的图像
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int targetWidth, int targetHeight) {
		File file = new File(filePath);
	    if (file == null || !file.exists()) {
	        return null;
	    }
	    Bitmap result = null;
	    try {
	        // First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(file.getPath(), options);
	        //计算实际的倍数
	        int targetRatio = 1;
	        if(targetWidth > 0 && targetHeight > 0) {
	        	 // Example: a 4000x3000 image with target 800x600 gets pixel limit 480000 and side
	        	 // length 600; computeSampleRatio returns 5, which is rounded up to 8, decoding to
	        	 // 500x375.
	        	 targetRatio = calculateSampleSize(options, Math.min(targetWidth, targetHeight), targetWidth*targetHeight);
	        } else {
	        	 // Using the image's own sizes makes both bounds 1, so the image is decoded at
	        	 // full resolution.
	        	 targetRatio = calculateSampleSize(options, Math.min(options.outWidth, options.outHeight), options.outWidth*options.outHeight);
	        }
	        
	        options.inSampleSize = targetRatio;
	        options.inJustDecodeBounds = false;
	        options.inInputShareable = true;
	        options.inPurgeable = true;
	        result = BitmapFactory.decodeFile(file.getPath(), options);

	    } catch (final OutOfMemoryError e) {
	            e.printStackTrace();
	    }
	    return result;
	}
	
	/**
	 * Ratios up to 8 are rounded up to a power of two (5 becomes 8, 3 becomes 4); larger ones to a
	 * multiple of 8 (11 becomes 16).
	 */
	public static int calculateSampleSize(final BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels) {
	    int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);
	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }
	    return roundedSize;
	}
	
	/**
	 * Either limit set to -1 is ignored. lowerBound is the smallest ratio that keeps the pixel
	 * count within maxNumOfPixels; upperBound is the largest that keeps both sides at least
	 * minSideLength. When they do not overlap the pixel limit wins; when both limits are given the
	 * larger, upperBound, is returned.
	 */
	private static int computeSampleRatio(final BitmapFactory.Options options, final int minSideLength,
	        final int maxNumOfPixels) {
	    final double w = options.outWidth;
	    final double h = options.outHeight;

	    final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	    final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
	            Math.floor(h / minSideLength));

	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }

	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}
	
	/**
	 * Null on any failure, including a missing file; the whole file is held in memory.
	 */
	public static byte[] readFileBytes(String path) {
		byte[] result = null;
		try {
			File file = new File(path);
			FileInputStream in = new FileInputStream(file);
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len); // 写入到ByteArrayOutputStream中
			}
			in.close();
			bos.close();
			result = bos.toByteArray(); //toByteArray()方法返回一个新分配的字节数组
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Creates missing directories and overwrites an existing file of the same name; errors are
	 * only printed, so the caller gets no sign of failure.
	 */
	public static void writeFile(byte[] bytes, String dirPath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			File file = new File(dirPath + File.separator + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
