/*
 * Resolves directories for cache, report and per-package data, and creates them when missing. It
 * uses external storage when mounted and the app's files directory otherwise. The cache and report
 * paths sit under one directory name chosen once by getOrCreateStorageDirName and remembered in
 * default SharedPreferences, so later calls resolve the same place. createStorageDirs builds that
 * whole tree on demand. The internal fallback removes the oldest entry whenever more than ten
 * exist before adding a subdirectory, and clearStaleFiles deletes top-level files whose names
 * match a pattern.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageDirs {

    /**
     * Index 0 is the base segment appended to the external storage root. Indexes 1 and 5 are the
     * cache and report subdirectory segments, 3 is the preference key for the chosen directory
     * name, and 6 is the regex used by clearStaleFiles. Indexes 2 and 4 seed StringBuilders built
     * next to log calls.
     */
    private static final String[] decryptStrings;
    /**
     * Wrapped in File.separator on both sides, so it can be joined straight onto getFilesDir() and
     * followed by a child name.
     */
    public static final String filesDirSuffix;

    // Decodes the XOR-obfuscated string table and the files directory suffix.
    static {
        decryptStrings = new String[7];
        // stringPadding is the next slot to fill. blockNumber -1 sends the first string to
        // default, which fills slot 0. The chain default, 0 … 4, then case 5 stores 7 strings in
        // slots 0 through 6.
        int stringPadding = 0;
        String encodedPart = "";
        int blockNumber = -1;
        mainLoopJump:
        do {
            char[] chars = encodedPart.toCharArray();
            int length = chars.length;
            int i = 0;
            int j;

            if (length <= 1) {
                j = 0;
            } else {
                j = 1;
            }

            while (true) {
                if (j == 0) {
                    int k = i;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[i];
                        // The key character depends on position mod 5: 0 gives '[', 1 'q', 2 'y',
                        // 3 '\n' and 4 'd', then the cycle repeats.
                        int r = k % 5;
                        if (r == 0) {
                            r = '[';
                        } else if (r == 1) {
                            r = 'q';
                        } else if (r == 2) {
                            r = 'y';
                        } else if (r != 3) {
                            r = 'd';
                        } else {
                            r = '\n';
                        }

                        buffer[i] = ((char) (r ^ c));
                        i = k + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        k = i;
                        i = length;
                    }
                    j = 1;
                    continue;
                }
                if (length <= i) {
                    encodedPart = new String(chars).intern();
                    switch (blockNumber) {
                        case 0:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 2;
                            encodedPart = "";
                            blockNumber = 1;
                            continue mainLoopJump;
                        case 1:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 3;
                            encodedPart = "";
                            blockNumber = 2;
                            continue mainLoopJump;
                        case 2:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 4;
                            encodedPart = "";
                            blockNumber = 3;
                            continue mainLoopJump;
                        case 3:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 5;
                            encodedPart = "";
                            blockNumber = 4;
                            continue mainLoopJump;
                        case 4:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 6;
                            encodedPart = "";
                            blockNumber = 5;
                            continue mainLoopJump;
                        // Stores the last table entry, then transforms the suffix with the same
                        // positional key and leaves the initializer. The inner while loop exits
                        // only through break mainLoopJump, so control never falls through into
                        // default.
                        case 5: {
                            decryptStrings[stringPadding] = encodedPart;
                            StringBuilder builder = new StringBuilder().append(File.separator);
                            char[] suffixChars = "".toCharArray();
                            int suffixLength = suffixChars.length;
                            int pos = 0;
                            int state;
                            if (suffixLength <= 1) {
                                state = 0;
                            } else {
                                state = 1;
                            }
                            while (true) {
                                if (state == 0) {
                                    int keyIndex = pos;
                                    char[] suffixBuffer = suffixChars;
                                    while (true) {
                                        char c = suffixBuffer[pos];
                                        int r = keyIndex % 5;
                                        if (r == 0) {
                                            r = '[';
                                        } else if (r == 1) {
                                            r = 'q';
                                        } else if (r == 2) {
                                            r = 'y';
                                        } else if (r != 3) {
                                            r = 'd';
                                        } else {
                                            r = '\n';
                                        }

                                        suffixBuffer[pos] = ((char) (r ^ c));
                                        pos = keyIndex + 1;
                                        if (suffixLength != 0) {
                                            break;
                                        }
                                        suffixBuffer = suffixChars;
                                        keyIndex = pos;
                                        pos = suffixLength;
                                    }
                                    state = 1;
                                    continue;
                                }
                                if (suffixLength <= pos) {
                                    filesDirSuffix = builder.append(new String(suffixChars).intern()).append(File.separator).toString();
                                    break mainLoopJump;
                                }
                                state = 0;
                            }
                        }

                        default:
                            decryptStrings[stringPadding] = encodedPart;
                            stringPadding = 1;
                            encodedPart = "";
                            blockNumber = 0;
                            continue mainLoopJump;
                    }
                }
                j = 0;
            }
        } while (true);
    }

    /**
     * Returns "" when external storage is not mounted. Otherwise it returns the root, the chosen
     * directory name and table segment 1, with a separator appended.
     */
    public static String getExternalCacheDir(Context context) {
        String logDir = "";
        if (PushUtil.isExternalStorageMounted()) {
            String logDirStr = withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath())
                    + getOrCreateStorageDirName(context) + decryptStrings[1];
            File dir = new File(logDirStr);
            // A missing cache directory triggers createStorageDirs, which builds the report and
            // package directories as well.
            if (!dir.isDirectory()) {
                createStorageDirs(context);
            }
            logDir = logDirStr + File.separator;
        }
        return logDir;
    }

    /**
     * Appends the name directly to getFilesDir() with no separator, so callers must supply a
     * leading one. mkdir creates only the last level, and the path is returned even if creation
     * fails.
     */
    public static String getFilesSubDir(Context context, String subDirName) {
        String ret = context.getFilesDir() + "" + subDirName;
        try {
            File subDir = new File(ret);
            if (!subDir.exists()) {
                subDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret + "";
    }

    /**
     * Returns "" for null or empty input. A path whose last separator is at index 0 comes back
     * unchanged. Any other path gets a separator appended, for example "/storage/emulated/0"
     * becomes "/storage/emulated/0/".
     */
    private static String withTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.lastIndexOf(File.separator) == 0 ? path : path + File.separator;
    }

    /**
     * Deletes depth first and returns false for a missing path. For a directory, nested results
     * are ignored and only the final delete of the directory itself is returned, so it is false if
     * anything remained inside.
     */
    private static boolean deleteRecursively(File dirFile) {
        try {
            if (!dirFile.exists()) {
                return false;
            }
            if (dirFile.isFile()) {
                return dirFile.delete();
            }
            // list() can return null for an unreadable directory. The resulting exception is
            // caught below, logged, and turned into false.
            for (String filename : dirFile.list()) {
                File file = new File(dirFile, filename);
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            return dirFile.delete();
        } catch (Exception e) {
            LogUtil.error();
            return false;
        }
    }

    /**
     * Works like getExternalCacheDir but uses table segment 5 and adds no trailing separator.
     */
    public static String getExternalReportDir(Context context) {
        String reportDir = "";
        if (PushUtil.isExternalStorageMounted()) {
            String reportDirStr = withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath())
                    + getOrCreateStorageDirName(context) + decryptStrings[5];
            File dir = new File(reportDirStr);
            if (!dir.isDirectory()) {
                createStorageDirs(context);
            }
            reportDir = reportDirStr + "";
        }
        return reportDir;
    }

    /**
     * Returns a child directory for this package, ending in a separator on external storage. It
     * returns "" when any step throws.
     */
    public static String getPackageSubDir(Context context, String childDir) {
        String packageSubDir = "";
        try {
            if (PushUtil.isExternalStorageMounted()) {
                // This external path joins table segment 0 and the package name directly to the
                // root, without the chosen directory name used by the cache and report paths.
                packageSubDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + decryptStrings[0]
                        + context.getPackageName()
                        + File.separator
                        + childDir
                        + File.separator;
                File subDir = new File(packageSubDir);
                if (!subDir.exists()) {
                    subDir.mkdirs();
                }
            } else {
                File file = new File(context.getFilesDir() + filesDirSuffix);
                if (file.exists() && file.isDirectory()) {
                    File[] hostCacheDirList = file.listFiles();
                    // Sorting newest first puts the oldest entry last, and that single entry is
                    // deleted recursively. For example, 12 entries become 11 before the new
                    // subdirectory is created, so the count is trimmed by one per call rather than
                    // capped.
                    if (hostCacheDirList.length > 10) {
                        Arrays.sort(hostCacheDirList, new LastModifiedComparator());
                        deleteRecursively(hostCacheDirList[hostCacheDirList.length - 1]);
                    }
                }
                // The internal fallback uses getFilesDir() plus filesDirSuffix plus the child
                // name, with no trailing separator, unlike the external branch.
                packageSubDir = ensureFilesSubDir(context, childDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
            packageSubDir = "";
        }
        return packageSubDir;
    }

    /**
     * mkdirs also creates the filesDirSuffix directory when it is missing. The path is returned
     * whether or not creation succeeded.
     */
    private static String ensureFilesSubDir(Context context, String subDirName) {
        String ret = context.getFilesDir() + filesDirSuffix + subDirName;
        try {
            File subDir = new File(ret);
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret + "";
    }

    /**
     * Only direct children of the files directory are checked. An exception, including a null
     * listing, stops the scan for the remaining files.
     */
    public static void clearStaleFiles(Context context) {
        try {
            File[] files = context.getFilesDir().listFiles();
            String suffix = decryptStrings[6];
            for (File file : files) {
                String name = file.getName();
                // A file is deleted only when its name is non-empty and matches the table-6
                // pattern in full, because matches() requires a whole-name match.
                if (!(TextUtils.isEmpty(name) || !Pattern.compile(suffix).matcher(name).matches())) {
                    FileUtils.delete(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the base, cache, report and package directories under the chosen name. The root and
     * name are joined without an added separator, and mkdirs creates any missing parents.
     */
    private static void createStorageDirs(Context context) {
        try {
            if (PushUtil.isExternalStorageMounted()) {
                String dirName = getOrCreateStorageDirName(context);
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File mediaDir = new File(path + dirName);
                if (!mediaDir.isDirectory()) {
                    mediaDir.mkdirs();
                }
                File logDir = new File(path + dirName + decryptStrings[1]);
                if (!logDir.isDirectory()) {
                    logDir.mkdirs();
                }
                mediaDir = new File(path + dirName + decryptStrings[5]);
                if (!mediaDir.isDirectory()) {
                    mediaDir.mkdirs();
                }
                File packageDir = new File(path + dirName + File.separator + context.getPackageName());
                if (!packageDir.isDirectory()) {
                    packageDir.mkdirs();
                }
            } else {
                LogUtil.error();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the directory name stored under table key 3. On first use it picks one and persists
     * it, so every later path resolves to the same place.
     */
    private static String getOrCreateStorageDirName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ret = preferences.getString(decryptStrings[3], "");
        if (TextUtils.isEmpty(ret)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String baseName = decryptStrings[0];
            String prefix = sdcardPath + baseName;
            File sdcardBaseDir = new File(prefix);
            String subDirName = null;
            try {
                // When the base directory exists, it reuses one of the subdirectories already
                // there. Otherwise it creates the base and makes a fresh name.
                if (sdcardBaseDir.exists()) {
                    ArrayList<String> dirList = new ArrayList<String>();
                    for (File subDir : sdcardBaseDir.listFiles()) {
                        if (subDir.isDirectory()) {
                            dirList.add(subDir.getName());
                            new StringBuilder(decryptStrings[4]).append(subDir.getName());
                            LogUtil.verbose();
                        }
                    }

                    int subDirCount = dirList.size();
                    if (subDirCount > 0) {
                        // Takes the middle entry in listing order: with 5 subdirectories, index 5
                        // / 2 = 2; with 4, index 2. The result keeps the base segment as a prefix.
                        subDirName = dirList.get(subDirCount / 2);
                        subDirName = baseName + subDirName;
                    } else {
                        UUID randomUUID = UUID.randomUUID();
                        // Uses the first five characters of a random UUID, which are hex digits
                        // such as "3f2a9", after the base segment.
                        subDirName = baseName + (randomUUID.toString()).substring(0, 5);
                    }
                } else {
                    sdcardBaseDir.mkdirs();
                    UUID randomUUID = UUID.randomUUID();
                    subDirName = baseName + (randomUUID.toString()).substring(0, 5);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new StringBuilder(decryptStrings[2]).append(subDirName);
            LogUtil.info();
            // Persisted with a synchronous commit. If an exception left subDirName null, nothing
            // usable is stored and the empty stored value is returned, so the next call tries
            // again.
            preferences.edit().putString(decryptStrings[3], subDirName).commit();
            return subDirName != null ? subDirName : ret;
        }
        return ret;
    }
}
