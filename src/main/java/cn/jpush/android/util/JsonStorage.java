/*
 * Keeps JSON report entries in memory and in an app-private file, then uploads them over HTTP in
 * size-limited batches. Callers queue arrays through cacheArrayAsync or cacheObject, which submit
 * a CacheWriteTask to a single-thread executor. processCache appends the new entries to the cached
 * object. Without a network it only saves the object. Otherwise it splits the entries into
 * batches, adds header fields, posts each batch, and uses the status code to either drop the sent
 * batch or write the unsent ones back. The static cache field holds what was last saved, and
 * writeFile serializes file writes under a shared lock. Other helpers build md5-based keys and
 * signatures from the uid and secret held by AppConfig.
 */
package cn.jpush.android.util;

import android.content.Context;

import cn.jpush.android.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonStorage {
    /**
     * Lookup table used by position throughout the class for charset names, file names, JSON keys
     * and log prefixes. It is declared first because later static initializers such as fullUrl
     * index into it, and static fields initialize in textual order.
     */
    static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
    };
    private static final String logTag = JsonStorage.class.getSimpleName();
    private static String baseUrl = "";
    private static String urlSuffix = decode("");
    private static String defaultAddress = decode("");
    private static final String fullUrl = strings[1] + urlSuffix;
    /**
     * A single worker thread means queued cache tasks run one at a time, in the order they were
     * submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * In-memory copy of the last saved cache object. Null means it is not loaded, and processCache
     * then rereads the file. deleteCacheFile resets it to null.
     */
    public static JSONObject cache = null;
    /**
     * Monitor held by writeFile so that writes from the executor thread and from caller threads
     * never interleave on the same file.
     */
    private static Object lock = new Object();
    /**
     * Equals 200 * 1024 bytes. trimCache compares it against the encoded byte length of the whole
     * cache object.
     */
    private static final int MAX_CACHE_SIZE = 204800;

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by character position. For example, index 7 gives
            // 7 % 5 = 2 and uses the case 2 key, and index 10 starts the cycle again at case 0.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Builds uid followed by md5hex(uid + md5hex(secret)). For uid 42 this gives "42" +
     * md5hex("42" + md5hex(secret)). It returns null when no uid is set (zero) or the digest comes
     * back empty.
     */
    public static String getUniqueKey()
    {
        long li = AppConfig.getUid();
        if(li == 0) {
            LogUtil.debug();
            return null;
        }
        String mk = PushUtil.md5HexUtf8(li + PushUtil.md5HexUtf8(AppConfig.getSecret()));
        if(StringUtils.isEmpty(mk))
        {
            return null;
        }

        return li + "" + mk;
    }

    /**
     * The result depends only on whether resolving the host in strings[2] throws. A failure
     * returns the current baseUrl, and success returns strings[1] plus defaultAddress. The
     * parameter i is not read.
     */
    public static String getAddress(int i)
    {
        try {
            InetAddress ia = InetAddress.getByName(strings[2]);
        } catch (Exception e) {
            LogUtil.error();
            return baseUrl;
        }
        return strings[1] + defaultAddress;
    }

    /**
     * Ensures the URL starts with the strings[16] prefix and ends with urlSuffix, adding each only
     * when it is absent, then stores the result in baseUrl. For example, an input that already has
     * both is stored unchanged.
     */
    public static String setBaseUrl(String url)
    {
        if (!url.startsWith(strings[16])) {
            url = strings[16] + url;
        }
        baseUrl = !url.endsWith(urlSuffix) ? url + urlSuffix : url;
        new StringBuilder(strings[15]).append(baseUrl);
        LogUtil.verbose();
        return baseUrl;
    }

    /**
     * Follows the same pattern as getUniqueKey, but the hashed text also has the digest of the
     * gzipped data appended. This ties the result to the exact payload. The timestamp parameter is
     * not read. Empty data or a zero uid returns null before any hashing of the uid.
     */
    public static String makeSignature(String data, int timestamp)
    {
        if(StringUtils.isEmpty(data)) {
            LogUtil.debug();
            return null;
        }
        String contentDigest = gzipEncode(data);
        long li = AppConfig.getUid();
        if(li == 0) {
            LogUtil.debug();
            return null;
        }
        String mk = PushUtil.md5HexUtf8(li + PushUtil.md5HexUtf8(AppConfig.getSecret()) + contentDigest);
        if(StringUtils.isEmpty(mk))
        {
            return null;
        }

        return li + "" + mk;
    }

    /**
     * Walks the entries from the last (newest) to the first, so the first batch holds the most
     * recent entries in reverse order. The per-batch limit applied is the literal 20 * 1024, and
     * maxBatchSize is not read. Trace with sizes 15000, 8000, 3000 seen in that order: 15000 fits;
     * 15000 + 8000 > 20480 closes the batch and starts a new one with 8000; 3000 brings it to
     * 11000. The result is two batches.
     */
    private static ArrayList<JSONArray> splitIntoBatches(JSONArray cacheArray, int maxBatchSize)
    {
        ArrayList<JSONArray> batches = new ArrayList<>();
        JSONArray batch = new JSONArray();
        if((cacheArray == null) || (cacheArray.length() <= 0))
            return batches;
        int totalSize = 0;
        int batchSize = 0;
        for(int i = cacheArray.length() - 1; i >= 0; i--)
        {
            JSONObject message = cacheArray.optJSONObject(i);
            if(message != null) {
                try {
                    // Null entries and entries whose bytes cannot be encoded are skipped and count
                    // toward neither total.
                    int size = message.toString().getBytes(strings[0]).length;
                    totalSize += size;
                    // Once the running total passes 204800 bytes at index 2 or above, the walk
                    // stops. The current entry and all older ones are left out, so at most about
                    // 200 KB of the newest entries is returned.
                    if (totalSize > 200 * 1024 && i > 1) {
                        if (i > 1) {
                            if (batch.length() > 0)
                                batches.add(batch);
                            return batches;
                        } else if (i == 1) {
                            batch.put(message);
                            batches.add(batch);
                            return batches;
                        }

                    }
                    if (batchSize + size <= 20 * 1024) {
                        batchSize += size;
                        batch.put(message);
                    } else {
                        // If the first entry examined is already over 20480 bytes, an empty batch
                        // is added here. processCache skips empty batches.
                        batches.add(batch);
                        batch = new JSONArray();
                        batch.put(message);
                        batchSize = size;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                    LogUtil.warn();
                }
            }

        }
        if(batch.length() > 0)
            batches.add(batch);
        return batches;
    }

    /**
     * Drops a handled batch from batchList and rewrites the cache with the entries of the
     * remaining batches flattened in list order. When the handled batch is the only one left, the
     * whole cache file is cleared instead. A null batch with more than one entry in the list
     * changes nothing.
     */
    static void removeBatchAndSave(Context context, JSONObject cacheObject, JSONArray batch, ArrayList<JSONArray> batchList)
    {
        if(batchList.size() == 1) {
            deleteCacheFile(context);
            return;
        }
        if((batch == null) || (batchList.size() <= 1))
            return;
        batchList.remove(batch);
        JSONArray cacheArray = new JSONArray();
        for(int i = 0; i < batchList.size(); i++)
        {
            JSONArray jsonArray = batchList.get(i);
            for(int j = 0; j < jsonArray.length(); j++)
            {
                if(jsonArray.optJSONObject(j) != null) {
                    cacheArray.put(jsonArray.optJSONObject(j));
                }
            }
        }
        try {
            cacheObject.put(strings[14], cacheArray);
        } catch (JSONException e) {
        }
        cache = cacheObject;
        writeFile(context, strings[12], cacheObject);
    }
    /**
     * Returns the parsed object, or null on a missing name or context, a missing file, a read
     * error, empty text or invalid JSON. The file actually opened is filename itself; getFileName
     * only supplies text for the log messages.
     */
    public static JSONObject readCacheFile(Context ctx, String filename)
    {
        if ((filename == null) || (filename.length() <= 0)) {
            LogUtil.debug();
            return null;
        }
        String readFileName = getFileName(filename);
        if (ctx == null) {
            new StringBuilder(strings[6]).append(readFileName);
            LogUtil.debug();
            return null;
        }
        FileInputStream fis = null;
        byte[] buffer;
        try {
            fis = ctx.openFileInput(filename);
            // The buffer is sized from available() and filled by a single read, so the whole file
            // is expected to arrive in one call.
            buffer = new byte[fis.available() + 1];
            fis.read(buffer);
        } catch (FileNotFoundException e) {
            new StringBuilder(strings[10]).append(readFileName).append(strings[5]).append(e.getMessage());
            LogUtil.debug();
            return null;
        } catch (IOException e) {
            new StringBuilder(strings[7]).append(readFileName).append(strings[11]).append(e.getMessage());
            LogUtil.debug();
            return null;
        } finally {
            closeQuietly(fis);
        }
        try {
            String jsonRaw = new String(buffer, strings[0]);
            if (StringUtils.isEmpty(jsonRaw)) {
                new StringBuilder().append(readFileName).append(strings[9]);
                LogUtil.debug();
                return null;
            }
            return new JSONObject(jsonRaw);
        } catch (UnsupportedEncodingException e) {
            new StringBuilder(strings[3]).append(readFileName).append(strings[11]).append(e.getMessage());
            LogUtil.debug();
            return null;
        } catch (JSONException e) {
            new StringBuilder(strings[4]).append(readFileName).append(strings[8]).append(e.getMessage());
            LogUtil.debug();
            return null;
        }
    }

    /**
     * Empties the file named by strings[17] and then clears the main cache file and its in-memory
     * copy.
     */
    public static void clear(Context context) {
        LogUtil.debug();
        writeFile(context, strings[17], null);
        deleteCacheFile(context);
    }

    /**
     * Drops the oldest entries from the front until toTrim more bytes fit under MAX_CACHE_SIZE.
     * Example: current size 200000 and toTrim 10000 give 200000 + 10000 - 204800 = 5200 bytes to
     * remove. With entries of 3000, 3000 and 4000 bytes, the first two are skipped (running total
     * 0, then 3000, both below 5200) and the third is kept.
     */
    public static void trimCache(Context context, int toTrim) {
        if (cache == null) {
            return;
        }

        // newCache refers to the same object as cache, so the put below changes the shared object
        // in place.
        JSONObject newCache = cache;

        // A request at or over the cap cannot fit beside any existing entry, so everything is
        // cleared.
        if (toTrim >= MAX_CACHE_SIZE)
            deleteCacheFile(context);
        else
        {
            int currentSize = 0;
            try {
                // If encoding fails, currentSize stays 0, so trimming happens only when toTrim
                // alone exceeds the cap.
                currentSize = newCache.toString().getBytes(strings[13]).length;
            } catch(UnsupportedEncodingException e){}

            int toRemoveFromCache = currentSize + toTrim - MAX_CACHE_SIZE;

            if (toRemoveFromCache <= 0)
                return;

            JSONArray entireCache = newCache.optJSONArray(strings[14]);
            if ((entireCache == null) || (entireCache.length() <= 0)) {
                return;
            }
            try {
                JSONArray remainingCache = new JSONArray();
                int skippedSize = 0;
                for (int i = 0; i < entireCache.length(); i++) {
                    JSONObject oneEntry = entireCache.getJSONObject(i);
                    if (oneEntry != null) {
                        if (skippedSize >= toRemoveFromCache)
                            remainingCache.put(oneEntry);
                        skippedSize += oneEntry.toString().getBytes(strings[13]).length;
                    }
                }

                if (remainingCache.length() > 0)
                    newCache.put(strings[14], remainingCache);
                else
                    newCache = null;
                cache = newCache;
                writeFile(context, strings[12], newCache);
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }

    }

    /**
     * A null context or an empty array is ignored. Otherwise the work runs later on the executor
     * thread, not on the caller's thread.
     */
    public static void cacheArrayAsync(Context context, JSONArray jsonArray)
    {
        if(context == null) {
            LogUtil.debug();
            return;
        }
        if((jsonArray == null) || (jsonArray.length() <= 0)) {
            LogUtil.debug();
            return;
        }
        executor.execute(new CacheWriteTask(context, jsonArray));
    }

    public static void cacheObject(Context context, JSONObject object)
    {
        JSONArray array = new JSONArray();
        array.put(object);
        cacheArrayAsync(context, array);
    }

    static void processCache(Context context, JSONArray jsonArray)
    {
        // The file is read only while the in-memory copy is null; later runs reuse the object kept
        // in cache.
        if (cache == null) {
            cache = readCacheFile(context, strings[12]);
        }
        JSONObject cacheObject = cache;
        if (cacheObject == null) {
            cacheObject = new JSONObject();
        }
        JSONArray cacheArray = cacheObject.optJSONArray(strings[14]);
        if (cacheArray == null) {
            cacheArray = new JSONArray();
        }
        try {
            // New entries go at the end of the array, which makes them the newest.
            // splitIntoBatches starts from that end.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    cacheArray.put(jsonArray.get(i));
                }
            }
            // without network the data is only stored locally
            if (!PushUtil.isNetworkAvailable(context)) {
                // Offline, the merged entries are persisted and the method returns without trying
                // any upload.
                cacheObject.put(strings[14], cacheArray);
                writeFile(context, strings[12], cacheObject);
                return;
            }
        } catch (JSONException e) {
        }
        if (cacheArray.length() <= 0) {
            return;
        }
        // remainingList tracks the batches not yet settled. Each outcome below rewrites the cache
        // from it, so the file always reflects what is still unsent.
        ArrayList<JSONArray> batchList = splitIntoBatches(cacheArray, 20 * 1024);
        ArrayList<JSONArray> remainingList = new ArrayList<>();
        remainingList.addAll(batchList);
        try {
            new StringBuilder(strings[32]).append(cacheArray.toString().getBytes(strings[13]).length);
            LogUtil.debug();
        } catch (UnsupportedEncodingException e) {
        }
        new StringBuilder(strings[31]).append(batchList.size()).append(strings[28]);
        LogUtil.debug();
        // Set only by a 401 response. It is checked at the start of the next iteration, so the
        // batch that received the 401 finishes its handling first.
        boolean stopped = false;
        for (int i = 0; i < batchList.size(); i++) {
            JSONArray batch = batchList.get(i);
            if (stopped) {
                return;
            }
            if (batch.length() <= 0) {
                remainingList.remove(batch);
                continue;
            }
            try {
                // cacheObject is reused as the request body. Its entries key is replaced by the
                // current batch, and fillHeader then adds the header fields.
                cacheObject.put(strings[14], batch);
            } catch (JSONException e) {
                new StringBuilder(strings[33]).append(e);
                LogUtil.debug();
                removeBatchAndSave(context, cacheObject, batch, remainingList);
                continue;
            }
            try {
                // Without a uid or app key nothing is sent. All remaining batches are merged back
                // and saved, and the loop ends.
                if (!fillHeader(cacheObject, context)) {
                    mergeAndSave(context, cacheObject, remainingList);
                    return;
                }
            } catch (Exception e) {
                new StringBuilder(strings[30]).append(e);
                LogUtil.debug();
                mergeAndSave(context, cacheObject, remainingList);
                return;
            }
            if (cacheObject != null) {
                try {
                    new StringBuilder(strings[29]).append(cacheObject.toString(1));
                    LogUtil.info();
                } catch (JSONException e) {
                    new StringBuilder(strings[29]).append(cacheObject.toString());
                    LogUtil.info();
                }
            }
            // Status -2 to -5 and 200 drop the batch. Status -1, 404, 429 and 500 keep every
            // remaining batch and save them, then continue to the next batch. Status 401 clears
            // the whole cache and stops. Any other code leaves the batch in remainingList, so a
            // later save still includes it.
            switch (HttpHelper.postData(context, cacheObject, true)) {
                case -5:
                case -4:
                case -3:
                case -2:
                    removeBatchAndSave(context, cacheObject, batch, remainingList);
                    break;
                case -1:
                case 404:
                case 429:
                case 500:
                    mergeAndSave(context, cacheObject, remainingList);
                    break;
                case 200:
                    removeBatchAndSave(context, cacheObject, batch, remainingList);
                    break;
                case 401:
                    deleteCacheFile(context);
                    stopped = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the in-memory copy before writing, so the next processCache run sees the same object
     * that was written to the file.
     */
    static void saveCache(Context context, JSONObject cacheObject)
    {
        cache = cacheObject;
        writeFile(context, strings[12], cacheObject);
    }

    /**
     * Flattens every remaining batch into one array under the entries key and saves it. With an
     * empty list, it first clears the file and then writes the object with an empty entries array.
     */
    private static void mergeAndSave(Context context, JSONObject cacheObject, ArrayList<JSONArray> batchList)
    {
        if (batchList.size() <= 0)
            deleteCacheFile(context);

        JSONArray cacheArray = new JSONArray();
        for (int i = 0; i < batchList.size(); i++) {
            JSONArray jsonArray = batchList.get(i);
            for (int j = 0; j < jsonArray.length(); j++) {
                if (jsonArray.optJSONObject(j) != null)
                    cacheArray.put(jsonArray.optJSONObject(j));
            }
        }
        try {
            cacheObject.put(strings[14], cacheArray);
        } catch (JSONException e) {
        }
        cache = cacheObject;
        writeFile(context, strings[12], cacheObject);
    }

    /**
     * Accepts null and ignores close failures, so it can run in finally blocks without hiding an
     * earlier result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clears the in-memory copy and overwrites the file with empty content. Only if that write
     * fails does it try context.deleteFile, using the name from getFileName.
     */
    private static void deleteCacheFile(Context context) {
        cache = null;
        if (!writeFile(context, strings[12], null)) {
            try {
                String filename = getFileName(strings[12]);
                if (context.deleteFile(filename)) {
                    new StringBuilder(strings[19]).append(getFileName(strings[12]));
                    LogUtil.warn();
                }
            } catch (IllegalArgumentException e) {
                new StringBuilder(strings[18]).append(e.getMessage());
                LogUtil.warn();
            } catch (Exception e) {
                new StringBuilder(strings[18]).append(e.getMessage());
                LogUtil.warn();
            }
        }
    }

    /**
     * Returns true only when the bytes were written. Null data writes an empty string, which
     * empties the file because mode 0 (Context.MODE_PRIVATE) truncates any existing content. An
     * empty name or null context returns false without touching any file.
     */
    public static boolean writeFile(Context context, String filename, JSONObject data) {
        if (StringUtils.isEmpty(filename)) {
            LogUtil.debug();
            return false;
        }
        String writeFileName = getFileName(filename);
        if (context == null) {
            new StringBuilder(strings[37]).append(writeFileName);
            LogUtil.debug();
            return false;
        }
        FileOutputStream fos = null;
        synchronized (lock) {
            String jsonString = "";
            if (data != null) {
                jsonString = data.toString();
                // The indented dump is built only for the main cache file.
                if(filename.equals(strings[12]))
                {
                    try {
                        new StringBuilder(strings[35]).append(data.toString(1));
                        LogUtil.verbose();
                    } catch (Exception e) {
                        LogUtil.error();
                    }
                }
            }
            try {
                fos = context.openFileOutput(filename, 0);
                fos.write(jsonString.getBytes(strings[0]));
                return true;
            } catch (FileNotFoundException e) {
                new StringBuilder(strings[10]).append(writeFileName).append(strings[38]).append(e.getMessage());
                LogUtil.debug();
                return false;
            } catch (UnsupportedEncodingException e) {
                new StringBuilder(strings[3]).append(writeFileName).append(strings[39]).append(e.getMessage());
                LogUtil.debug();
                return false;
            } catch (IOException e) {
                new StringBuilder(strings[36]).append(writeFileName).append(strings[39]).append(e.getMessage());
                LogUtil.debug();
                return false;
            } catch (NullPointerException e) {
                new StringBuilder(strings[40]).append(writeFileName).append(strings[34]).append(e.getMessage());
                LogUtil.debug();
                return false;
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Sets the strings[24] field to an empty value first, then the uid, the app key and the
     * strings[23] field. When the uid is zero or the app key is empty it returns false, leaving
     * the fields set so far in place. Any put may throw JSONException to the caller.
     */
    private static boolean fillHeader(JSONObject data, Context context)
            throws JSONException {
        data.put(strings[24], "");
        long uid = AppConfig.getUid();
        if(uid == 0) {
            LogUtil.warn();
            return false;
        }
        data.put(strings[22], uid);
        String appKey = PushUtil.getAppKey(context);
        if(StringUtils.isEmpty(appKey)) {
            LogUtil.warn();
            return false;
        }
        data.put(strings[21], appKey);
        data.put(strings[23], strings[20]);
        return true;
    }

    /**
     * Maps the main cache name to strings[26] and every other non-empty name to strings[27].
     * Returns null for an empty name.
     */
    private static final String getFileName(String filename) {
        String wanted = null;
        if (StringUtils.isEmpty(filename)) {
            LogUtil.debug();
            return null;
        }
        if (filename.equals(strings[12]))
            wanted = strings[26];
        else {
            wanted = strings[27];
        }
        return wanted;
    }

    /**
     * Compresses the text and returns the md5 hex of the compressed bytes, or null if encoding or
     * compression fails.
     */
    private static String gzipEncode(String jsonString) {
        String result = null;
        try {
            byte[] bytes = jsonString.getBytes(strings[0]);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream zipStream = new GZIPOutputStream(byteOutputStream);
            zipStream.write(bytes);
            // Closing the GZIP stream before toByteArray flushes the remaining deflate output and
            // the trailer. Without it the digest would cover incomplete data.
            zipStream.close();
            byte[] mzip = byteOutputStream.toByteArray();
            byteOutputStream.close();
            result = PushUtil.md5Hex(mzip);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes the string's bytes in the platform default charset with Base64Encoder flag 10.
     * Returns null if encoding throws.
     */
    public static String encodeKey(String str) {
        try {
            return Base64Encoder.encode(str.getBytes(), 10);
        } catch (Exception e) {
            LogUtil.warn();
        }
        return null;
    }

    /**
     * Posts one entry at once on the caller's thread, bypassing the cache and the executor. If the
     * headers cannot be filled or the post fails, the entry is not stored anywhere, and exceptions
     * are swallowed.
     */
    public static void sendImmediately(Context context, JSONObject message) {
        try {
            JSONArray cacheArray = new JSONArray();
            cacheArray.put(message);
            JSONObject data = new JSONObject();
            data.put(strings[14], cacheArray);
            if (!fillHeader(data, context)) {
                return;
            }
            new StringBuilder(strings[25]).append(message.toString());
            LogUtil.debug();
            if (HttpHelper.postData(context, data, true) == 200)
                LogUtil.debug();
        } catch (JSONException e1) {
        } catch (Exception localException) {
        }
    }
}
