/*
 * Static text and time helpers: index letters, pinyin conversion, Unix-seconds formatting,
 * content-URI path lookup, random six-digit codes, parsing of six comma-separated integers, and
 * removal of characters XML cannot hold. Pinyin conversion relies on the shared pinyinFormat that
 * the static initialiser configures once at class load. The date formatters multiply seconds by
 * 1000, format in the default time zone and return an empty string if anything throws.
 * stripInvalidXmlChars first scans with containsInvalidXmlChar and only rebuilds the string when
 * that scan finds something.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TextAndTimeUtils {

    /**
     * 拼音输出格式
     */
    static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    static {
        // Lowercase, with tone marks dropped and ü written as v, so each converted character comes
        // out as plain ASCII letters.
        pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 获取字符串首字母(大写),首字符不是字母时返回#
     *
     * @param str
     * @return
     */
    public static String getIndexLetter(String str) {
        String letter;
        if (str == null) {
            letter = "#";
        } else if (str.trim().length() == 0) {
            letter = "#";
        } else {
            // Only the first non-blank character decides: " abc" gives "A", while "9x" and "中文"
            // give "#".
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                letter = (c + "").toUpperCase();
            } else {
                letter = "#";
            }
        }
        return letter;
    }

    /**
     * @param str
     * @return
     * @description 将字符串中的中文转化为拼音, 其他字符不变
     */
    public static String toPinyin(String str) {
        StringBuffer buf = new StringBuffer();
        // Each character is tested on its own against U+4E00 to U+9FA5; all other characters are
        // copied unchanged. A null str throws NullPointerException at str.length().
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
        try {
            for (int i = 0; i < str.length(); i++) {
                if (pattern.matcher(str.charAt(i) + "").matches()) {
                    String s[] = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), pinyinFormat);
                    if (s != null) {
                        // For characters with several readings only the first is kept, and a null
                        // array keeps the original character; for example "北京A" becomes
                        // "beijingA".
                        buf.append(s[0]);
                    } else {
                        buf.append(str.charAt(i));
                    }
                } else {
                    buf.append(str.charAt(i));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * @param unixTime
     * @return
     * @description 将UnixTime转换为格式化时间
     * <p>
     * 格式：MM-dd HH:mm
     */
    public static String formatShortDateTime(long unixTime) {
        String date = "";
        try {
            // unixTime is in seconds: 86400 becomes 86400000 ms, shown as "01-02 00:00" when the
            // default time zone is UTC; no year is included.
            Long time = Long.parseLong(unixTime + "") * 1000;
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            date = format.format(time);
        } catch (Exception ex) {
        }
        return date;
    }

    /**
     * 格式化时间,显示月份和日期,如 01月\n05日
     *
     * @param unixTime
     * @return
     */
    public static String formatMonthDay(long unixTime) {
        String date = "";
        try {
            Long time = Long.parseLong(unixTime + "") * 1000;
            Date date2 = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            // Calendar months are zero-based, hence the +1; month and day are zero-padded, so 5
            // March yields "03月\n05日".
            int month = calendar.get(Calendar.MONTH) + 1;
            if (month >= 10)
                date += month + "月\n";
            else
                date += "0" + month + "月\n";

            int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (day >= 10)
                date += day + "日";
            else
                date += "0" + day + "日";
        } catch (Exception ex) {
        }
        return date;
    }

    /**
     * @param unixTime
     * @return
     * @description 将UnixTime转换为格式化时间
     * <p>
     * 格式：yyyy-MM-dd
     */
    public static String formatDate(long unixTime) {
        String date = "";
        try {
            Long time = Long.parseLong(unixTime + "") * 1000;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            date = format.format(time);
        } catch (Exception ex) {
        }
        return date;
    }

    /**
     * 根据Uri 获取真实的绝对路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            String[] contentProgection = new String[]{MediaStore.Images.Media.DATA};
            // Only the DATA column is requested and the first row read; finally closes the cursor
            // even when the lookup throws, and the exception still reaches the caller.
            cursor = context.getContentResolver().query(uri, contentProgection, null, null, null);
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    /**
     * 获取当前时间戳
     *
     * @return
     */
    public static String getCurrentTimestamp() {
        Date date = new Date();
        // Fourteen digits, year through second, in local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(date);
    }

    /**
     * 随机生成6位数字
     *
     * @return
     */
    public static String generateRandomCode() {
        String digitList = "1,2,3,4,5,6,7,8,9,0";
        String[] digits = digitList.split(",");
        StringBuffer code = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            // nextInt() can be negative, so its remainder by 10 lies in -9..9 and Math.abs turns
            // it into a 0..9 index; digits may repeat and the code may start with 0.
            code.append(digits[Math.abs(new Random().nextInt() % digits.length)]);
        }
        return code.toString();
    }

    /**
     * 解析时间点
     *
     * @param aSelectBirthday
     * @param aNumbs
     */
    public static void parseSixInts(String aSelectBirthday, int[] aNumbs) {
        // Expects six comma-separated integers and writes them to aNumbs[0..5]; "12,3,4,5,6,7"
        // gives 12, 3, 4, 5, 6, 7. A null or empty string, or one starting with a comma, leaves
        // the array untouched. Fewer than five commas make indexOf return -1 and substring throw,
        // a non-number throws NumberFormatException, and aNumbs needs at least six slots.
        if (!TextUtils.isEmpty(aSelectBirthday)) {
            String yearStr = aSelectBirthday.substring(0, aSelectBirthday.indexOf(","));
            if (!TextUtils.isEmpty(yearStr)) {
                int yearIndex = Integer.parseInt(yearStr);
                aNumbs[0] = yearIndex;

                // Each step drops the field just read plus its comma, so the next indexOf finds
                // the following separator.
                aSelectBirthday = aSelectBirthday.substring(aSelectBirthday.indexOf(",") + 1, aSelectBirthday.length());
                int monthIndex = Integer.parseInt(aSelectBirthday.substring(0, aSelectBirthday.indexOf(",")));
                aNumbs[1] = monthIndex;

                aSelectBirthday = aSelectBirthday.substring(aSelectBirthday.indexOf(",") + 1, aSelectBirthday.length());
                int dateIndex = Integer.parseInt(aSelectBirthday.substring(0, aSelectBirthday.indexOf(",")));
                aNumbs[2] = dateIndex;

                aSelectBirthday = aSelectBirthday.substring(aSelectBirthday.indexOf(",") + 1, aSelectBirthday.length());
                int hourIndex = Integer.parseInt(aSelectBirthday.substring(0, aSelectBirthday.indexOf(",")));
                aNumbs[3] = hourIndex;

                aSelectBirthday = aSelectBirthday.substring(aSelectBirthday.indexOf(",") + 1, aSelectBirthday.length());
                int minsIndex = Integer.parseInt(aSelectBirthday.substring(0, aSelectBirthday.indexOf(",")));
                aNumbs[4] = minsIndex;

                int secsIndex = Integer.parseInt(aSelectBirthday.substring(aSelectBirthday.indexOf(",") + 1, aSelectBirthday.length()));
                aNumbs[5] = secsIndex;
            }
        }
    }

    /**
     * 去除字符串中的XML非法字符
     *
     * @param in
     * @return
     */
    public static String stripInvalidXmlChars(String in) {
        String out = in;
        if (containsInvalidXmlChar(in)) {
            StringBuilder out2;
            char current;
            int length = in.length();
            out2 = null;
            for (int i = 0; i < length; i++) {
                current = in.charAt(i);
                if (Character.isHighSurrogate(current) && i + 1 < length
                        && Character.isLowSurrogate(in.charAt(i + 1))) {
                    // A complete surrogate pair is a legal supplementary character; keep both halves.
                    if (out2 == null)
                        out2 = new StringBuilder(in.length());

                    out2.append(current).append(in.charAt(++i));
                } else if (!isInvalidXmlChar(current)) {
                    if (out2 == null)
                        out2 = new StringBuilder(in.length());

                    out2.append(current);
                }
            }
            // out2 stays null only when every character was dropped, giving an empty string. Equal
            // length means only valid surrogate pairs triggered the scan, so the original string
            // is returned.
            if (out2 == null) {
                out = "";
            } else if (out2.length() != length) {
                out = out2.toString();
            }
        }
        return out;
    }

    private static boolean isInvalidXmlChar(char ch) {
        // Counts as invalid the control characters below 0x20 except NUL, tab, LF and CR, every
        // surrogate code unit from 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF.
        return (ch != 0x0) &&
                (ch != 0x9) &&
                (ch != 0xA) &&
                (ch != 0xD) &&
                ((ch < 0x20) || (ch > 0xD7FF)) &&
                ((ch < 0xE000) || (ch > 0xFFFD)) &&
                ((ch < 0x10000) || (ch > 0x10FFFF));
    }

    private static boolean containsInvalidXmlChar(String in) {
        char[] charArray = in.toCharArray();
        for (char ch : charArray)
            if (isInvalidXmlChar(ch))
                return true;

        return false;
    }
}
