/*
 * Date and time helpers built on SimpleDateFormat and Calendar. Static methods format millisecond
 * timestamps, parse and convert date strings, compute spans between dates, and find month and week
 * boundaries. Instance methods are reached through the lazily created singleton from getInstance;
 * they parse, shift or inspect dates with caller-given patterns, and some read a Calendar kept in
 * a field. Many static methods put a newly built formatter into the shared static formatter field
 * before using it, so none depends on what another call left there. Several methods print a parse
 * failure and fall back to the current time or zero, while those declared to throw Exception pass
 * the failure on.
 */
package com.caltezo.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static DateUtils instance;
    /**
     * Shared slot that many static methods reassign; each one builds a new formatter here before
     * its first use, so the previous value never matters.
     */
    private static SimpleDateFormat formatter = null;
    /**
     * Set once when the singleton is constructed and never updated. getYear, getMonth,
     * getDayOfMonth and getWeekday without arguments therefore report that moment, not the time of
     * the call.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Index 0 is Sunday through index 6 for Saturday, which equals Calendar.DAY_OF_WEEK minus one.
     */
    String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};


    private DateUtils() {
    }

    public static DateUtils getInstance() {
        // The first call creates the instance; later calls return the same object.
        if (null == instance) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * 获取当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * 获取当前时间 yyyy-MM-dd HH:mm
     */
    public static String getCurrentDateTime() {
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * 获取当前日期和星期 yyyy-MM-dd EEEE
     */
    public static String getCurrentDateWeek() {
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        // With Locale.CHINA the EEEE field prints the full Chinese weekday name after the date.
        formatter = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);
        return formatter.format(date);
    }

    /**
     * Uses the default locale; for a timestamp on the 5th of March at 9:07 it yields "yyyy-03-05
     * 09:07" with the real year in place.
     */
    public static String formatDateTime(long creat_time) {
        java.util.Date date = new java.util.Date(creat_time);
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * Like formatDateTime but without the year: month-day hour:minute.
     */
    public static String formatShortDateTime(long creat_time) {
        java.util.Date date = new java.util.Date(creat_time);
        formatter = new SimpleDateFormat("MM-dd HH:mm");
        return formatter.format(date);
    }


    /**
     * 格式化时间为 yyyy-MM-dd
     *
     * @param creat_time 毫秒时间戳
     */
    public static String formatDate(long creat_time) {
        java.util.Date date = new java.util.Date(creat_time);

        formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }


    /**
     * 格式化时间为 yyyy-MM
     *
     * @param creat_time 毫秒时间戳
     */
    public static String formatYearMonth(long creat_time) {
        java.util.Date date = new java.util.Date(creat_time);

        formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(date);
    }


    /**
     * Accepts any pattern; Locale.CHINA decides how locale-dependent fields, such as month or
     * weekday names, are spelled.
     */
    public static String formatWithPattern(long creat_time, String pattern) {
        Date date = new java.util.Date(creat_time);
        formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        return formatter.format(date);
    }


    /**
     * 去掉时间戳中的时分秒，返回当天日期的毫秒值
     *
     * @param millis 毫秒时间戳
     */
    public static long toDayMillis(Long millis) {
        long day = 0;
        // millis is unboxed here, so a null argument throws NullPointerException.
        java.util.Date date = new java.util.Date(millis);
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to a day string and parsing it back drops the time of day, so a timestamp at
        // 15:42 becomes the millis of 00:00 local time on the same date.
        String today = formatter.format(date);
        day = parseToMillis(today, "yyy-MM-dd");
        return day;
    }


    /**
     * 字符串的日期格式的计算 pattern "yyyy-MM-dd"
     */
    public static long parseToMillis(String dateStr, String pattern) {
        formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        // Fallback value: if parsing fails, the current time is returned after the stack trace is
        // printed.
        java.util.Date date = new java.util.Date();
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    // 转换时间格式
    public static String convertDateFormat(String sDate, String pattern0, String pattern1) {
        // If sDate does not match pattern0, this stays the current time, so the result is now
        // rendered in pattern1.
        Date date = new Date();
        SimpleDateFormat sdf0 = new SimpleDateFormat(pattern0);
        try {
            date = sdf0.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern1);
        return sdf1.format(date);
    }


    /**
     * Uses a new Date on every call, unlike the no-argument getters that read the stored calendar.
     */
    public String formatNow(String pattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Instance counterpart of formatWithPattern, with the pattern as the first argument.
     */
    public String formatMillis(String pattern, long cur) {
        Date date = new Date(cur);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }


    /**
     * 根据输入的格式解析字符串获得日期值
     *
     * @param sDate
     * @param formatString
     * @return
     * @throws Exception
     */
    public Date parseDate(String sDate, String formatString) throws Exception {
        // Any failure, including a bad pattern that makes the constructor throw
        // IllegalArgumentException, is rethrown as a plain Exception with the original as its
        // cause.
        try {
            // 日期处理
            SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.CHINA);
            return sdf.parse(sDate);
        } catch (ParseException pe) {
            throw new Exception(pe);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }


    /**
     * 根据参数重新格式化日期
     *
     * @param sDate
     * @param stringFormat
     * @param reStringFormat
     * @return
     * @throws Exception
     */
    public String reformatDate(String sDate, String stringFormat, String reStringFormat) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat(stringFormat, Locale.CHINA);

        SimpleDateFormat resdf = new SimpleDateFormat(reStringFormat, Locale.CHINA);

        // A parse error propagates as ParseException under the declared Exception.
        Date date = dateFormat.parse(sDate);
        sDate = resdf.format(date);
        return sDate;

    }


    /**
     * 获取当前年份
     *
     * @return
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取指定时间的年份
     *
     * @return
     */
    public int getYear(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取当前月份 month从0开始
     *
     * @return
     */
    public int getMonth() {
        // The month is 0-based: January is 0 and December is 11, so add one for display.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 获取指定时间的月份 month从0开始
     *
     * @return
     */
    public int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 获取当前时间 DAY_OF_MONTH
     */
    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取指定时间 DAY_OF_MONTH
     */
    public int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * @param sDate  yyyy-MM-dd
     * @param format
     * @return
     * @throws Exception
     */
    public int getDayOfMonth(String sDate, String format) throws Exception {
        // An unparsable sDate throws ParseException; the day is read from a Locale.CHINA calendar.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = dateFormat.parse(sDate);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回当前日期的星期id（星期一到星期六为1-6，星期日为7）
     *
     * @return
     */
    public static final int getCurrentWeekdayIndex() {
        int ddd_week_id = 0;// 当前周的天数id
        Calendar mycalendar = Calendar.getInstance();
        int weekid = mycalendar.get(Calendar.WEEK_OF_MONTH);
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so Sunday is mapped to 7 and every
        // other day is shifted down by one: Monday 2 becomes 1 and Saturday 7 becomes 6.
        int day = mycalendar.get(Calendar.DAY_OF_WEEK);
        if (day == 1) {
            weekid = weekid - 1;
            ddd_week_id = 7;
        } else {
            ddd_week_id = day - 1;
        }
        return ddd_week_id;
    }

    /**
     * 返回日期中的星期的id（从0开始）
     *
     * @param dateStr
     * @return
     * @throws Exception
     */
    public static int getWeekdayIndex(String dateStr) throws Exception {
        // Parse failures throw. The result runs from Sunday 0 and Monday 1 to Saturday 6, so it
        // can index weekdayNames directly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = dateFormat.parse(dateStr);
        Calendar mycalendar = Calendar.getInstance();
        mycalendar.setTime(date);
        int day = mycalendar.get(Calendar.DAY_OF_WEEK);
        if (day == 1) {
            return 0;
        } else {
            return mycalendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
    }

    /**
     * 返回当月的最大天数
     *
     * @param year
     * @param month 从1开始
     * @return
     */
    public int getMaxDayOfMonth(int year, int month) {
        // The calendar starts at the current moment and only its year and month are replaced. The
        // 1-based month argument is converted to Calendar's 0-based form, so February passed as 2
        // becomes MONTH 1 and gives 28 or 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前星期（1表示星期日，7表示星期六）
     *
     * @return
     */
    public int getWeekday() {
        // Reads the stored calendar: 1 for Sunday through 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public String getWeekdayName() {
        // Sunday's value 1 minus one lands on index 0, "星期日".
        return weekdayNames[getWeekday() - 1];
    }

    /**
     * Expects a 0-based index with Sunday as 0, such as getWeekdayIndex returns; values outside
     * 0–6 throw ArrayIndexOutOfBoundsException.
     */
    public String getWeekdayName(int dayOfWeek) {
        return weekdayNames[dayOfWeek];
    }

    /**
     * 获取指定时间的星期
     *
     * @return
     */
    public int getWeekday(Date date) {
        // Same 1-for-Sunday numbering as getWeekday(), but for the given date.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * @param sDate
     * @param reStringFormat
     * @return
     * @throws Exception
     */
    public int getWeekday(String sDate, String reStringFormat) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat(reStringFormat, Locale.CHINA);
        Date date = dateFormat.parse(sDate);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }


    /**
     * 日期变换
     *
     * @param dateStr 给定时间
     * @param field   年、月、日等
     * @param value   时间增加多少
     * @param pattern 返回时间格式pattern
     * @return 返回时间格式pattern
     * @throws Exception
     */
    public String addToDate(String dateStr, int field, int value, String pattern) throws Exception {
        // The same pattern both parses the input and formats the output, so the result keeps the
        // input's shape. field is a Calendar constant; a date on the 31st of January with
        // Calendar.MONTH and 1 gives the last day of February, because add clamps the day to the
        // new month's length.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date1 = null;
        try {
            date1 = formatter.parse(dateStr);
            calendar.setTime(date1);

            calendar.add(field, value);
        } catch (ParseException pe) {
            throw new Exception(pe);
        }

        return formatter.format(calendar.getTime());
    }

    /**
     * 日期变换，同时返回变换后的 DAY_OF_MONTH
     *
     * @param sDate
     * @param field
     * @param value
     * @param formatString
     * @return
     * @throws Exception
     */
    public Object[] addToDateWithDay(String sDate, int field, int value, String formatString) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.CHINA);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date1 = null;
        int day = 0;
        try {
            date1 = formatter.parse(sDate);
            calendar.setTime(date1);

            calendar.add(field, value);
            // Read after the shift, so this is the day of the moved date.
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException pe) {
            throw new Exception(pe);
        }

        // Element 0 holds the formatted String and element 1 holds the day as an Integer.
        return new Object[]{formatter.format(calendar.getTime()), day};
    }


    /**
     * 计算两个时间之间的天数
     *
     * @param before
     * @param after
     * @return
     */
    public static long daysBetween(String before, String after) {
        long day = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date;
        java.util.Date mydate;
        try {
            date = df.parse(before);
            mydate = df.parse(after);
            // The difference in whole days is truncated toward zero. Dates three days apart give
            // 3, or -3 when given in reverse; a parse failure leaves 0.
            day = (mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 计算给定时间距当前时间的天数
     *
     * @param time 给定日期
     * @return 给定日期距当前时间的天数
     */
    public static long daysSinceDate(String time) {
        long day = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date;
        java.util.Date mydate;
        try {
            date = df.parse(time);
            mydate = df.parse(getCurrentDate());
            // Today minus the given date, so past dates are positive and future dates negative.
            day = (mydate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }


    /**
     * 将时间戳格式化为相对当前的描述（今天显示时分，昨天显示“昨天 时分”，其余显示天数或日期）
     *
     * @param sourceDate
     * @return
     */
    public static String formatRelativeTime(long sourceDate) {
        String result = "";
        // Only year, month and day of month choose the branch; the source's hour and minute build
        // the time text.
        Calendar today = Calendar.getInstance();
        int toyear = today.get(Calendar.YEAR);
        int tomonth = today.get(Calendar.MONTH) + 1;
        int todayofmonth = today.get(Calendar.DAY_OF_MONTH);
        int todayofhour = today.get(Calendar.HOUR_OF_DAY);
        int todayofminute = today.get(Calendar.MINUTE);
        int todayofsecond = today.get(Calendar.SECOND);
        int todaydayofweek = today.get(Calendar.DAY_OF_WEEK);
        todaydayofweek = todaydayofweek - 1;
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(sourceDate);
        int otheryear = otherDay.get(Calendar.YEAR);
        int othermonth = otherDay.get(Calendar.MONTH) + 1;
        int otherofdayofmonth = otherDay.get(Calendar.DAY_OF_MONTH);
        int otherofhour = otherDay.get(Calendar.HOUR_OF_DAY);
        int otherofminute = otherDay.get(Calendar.MINUTE);
        int otherofsecond = otherDay.get(Calendar.SECOND);
        int otherdayofweek = otherDay.get(Calendar.DAY_OF_WEEK);
        otherdayofweek = otherdayofweek - 1;


        // 同年 同月 同日
        if (toyear == otheryear && tomonth == othermonth
                && todayofmonth == otherofdayofmonth) {
            String tempTimeofHour = "";
            String tempTimeofMinute = "";

            // Zero-pads the hour and the minute, so 9:05 becomes "09:05".
            if (otherofhour < 10) {
                tempTimeofHour = "0" + otherofhour + ":";
            } else {
                tempTimeofHour = otherofhour + ":";
            }

            if (otherofminute < 10) {
                tempTimeofMinute = "0" + otherofminute;
            } else {
                tempTimeofMinute = otherofminute + "";
            }
            result = tempTimeofHour + tempTimeofMinute;
        } else if (toyear == otheryear && tomonth == othermonth
                && todayofmonth == otherofdayofmonth + 1) {
            String tempTimeofHour = "";
            String tempTimeofMinute = "";
            if (otherofhour < 10) {
                tempTimeofHour = "0" + otherofhour + ":";
            } else {
                tempTimeofHour = otherofhour + ":";
            }

            if (otherofminute < 10) {
                tempTimeofMinute = "0" + otherofminute;
            } else {
                tempTimeofMinute = otherofminute + "";
            }
            result = "昨天 " + tempTimeofHour + tempTimeofMinute;
        } else if (toyear == otheryear && tomonth == othermonth
                && todayofmonth > otherofdayofmonth + 6) {
            result = (todayofmonth - otherofdayofmonth) + "天前";
        } else {
            // Unpadded year-month-day, so month 3 and day 7 print as "-3-7" after the year. This
            // also covers other months, other years and later times.
            result = otheryear + "-" + othermonth + "-" + otherofdayofmonth;
        }


        return result;
    }

    /**
     * 计算年龄
     *
     * @param date
     * @return
     */
    public static String getAgeYears(long date) {
        String age = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date beginDate2 = null;
        // Formatting and then parsing strips the time of day from the birth timestamp.
        String sDate = formatDate(date);
        try {
            beginDate2 = sdf.parse(sDate);
            long elapsed = sdf.parse(getCurrentDate()).getTime()
                    - beginDate2.getTime();
            // Adds one so the start day counts. A birth exactly 3650 days ago gives 3651 days,
            // which is 10.00 years and age "10".
            long days = elapsed / (24 * 60 * 60 * 1000) + 1;
            DecimalFormat df = new DecimalFormat("#.00");
            // The "#.00" pattern rounds to two decimals before the integer part is taken, and
            // prints values below one with no leading digit, so 0.50 comes out as ".50".
            String yearsText = df.format(days / 365f);
            String[] strings = yearsText.split("\\.");
            String str = strings[0].replace("", "");
            // An empty integer part, which comes from a value below one year, becomes "0". A parse
            // failure leaves the result as an empty string.
            if (str.length() < 1) {
                age = "0";
            } else {
                age = strings[0];
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return age;
    }

    /**
     * 计算两个时间之间的分钟
     *
     * @param date1
     * @param date2
     * @return
     */
    public static String minutesBetween(String date1, String date2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long minutes = 0;
        Date date = null;
        Date mydate = null;
        try {
            date = myFormatter.parse(date1);
            mydate = myFormatter.parse(date2);
            // date1 minus date2, truncated to whole minutes: 10:30:00 against 10:00:00 gives "30",
            // and reversed gives "-30". Unparsable input gives "0".
            minutes = (date.getTime() - mydate.getTime()) / (60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(minutes);
    }

    /**
     * 取本月第一天
     *
     * @return
     */
    public static String getFirstDayOfMonth() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Adding zero months keeps the current month; only the day changes, to 1.
        cal.add(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return myFormat.format(cal.getTime());

    }


    /**
     * 月份增加(返回当前月第一天)
     *
     * @param currentDate 给定的日期
     * @param forMat0     给定日期的格式
     * @param forMat1     返回日期的格式
     * @param n           月份数，负数为前几个月，正整数为后几个月
     */
    public static String addMonthsFirstDay(String currentDate, String forMat0, String forMat1, int n) {
        SimpleDateFormat myFormat = new SimpleDateFormat(forMat1, Locale.CHINA);
        formatter = new SimpleDateFormat(forMat0, Locale.CHINA);
        java.util.Date date = new java.util.Date();
        try {
            // On a parse failure the current time stays in date, so the shift starts from today.
            date = formatter.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Months are shifted before the day is set, so day 1 belongs to the target month: n = -1
        // from mid-March gives 1 February, in forMat1.
        cal.add(Calendar.MONTH, n);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return myFormat.format(cal.getTime());

    }

    /**
     * 月份增加(返回当前月第最后一天)
     *
     * @param currentDate 给定的日期
     * @param forMat0     给定日期的格式
     * @param forMat1     返回日期的格式
     * @param n           月份数，负数为前几个月，正整数为后几个月
     */
    public static String addMonthsLastDay(String currentDate, String forMat0, String forMat1, int n) {
        SimpleDateFormat myFormat = new SimpleDateFormat(forMat1, Locale.CHINA);
        formatter = new SimpleDateFormat(forMat0, Locale.CHINA);
        java.util.Date date = new java.util.Date();
        try {
            date = formatter.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, n);

        // The day is set after the month shift, so getActualMaximum measures the target month. The
        // 31st of January with n = 1 is first clamped to the end of February and then stays there.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return myFormat.format(cal.getTime());

    }


    /**
     * 取本月最后一天
     *
     * @return
     */
    public static String getLastDayOfMonth() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // getActualMaximum gives 28–31 according to the current month and year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return myFormat.format(cal.getTime());

    }

    /**
     * 取昨天
     *
     * @return
     */
    public static String getYesterday() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar.DATE is the day of month; subtracting one rolls back across month and year
        // ends.
        cal.add(Calendar.DATE, -1);
        return myFormat.format(cal.getTime());
    }

    /**
     * 前一天，传入日期按 forMat0 解析，结果按 forMat1 格式化
     *
     * @param currentDate
     * @return
     */
    public static String getPreviousDay(String currentDate, String forMat0, String forMat1) {
        SimpleDateFormat myFormat = new SimpleDateFormat(forMat1, Locale.CHINA);
        formatter = new SimpleDateFormat(forMat0, Locale.CHINA);
        java.util.Date date = new java.util.Date();
        try {
            date = formatter.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Same fallback to now on a parse failure as getNextDay; the result is in forMat1.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return myFormat.format(cal.getTime());
    }

    /**
     * 后一天，传入日期按 forMat0 解析，结果按 forMat1 格式化
     *
     * @param currentDate
     * @return
     */
    public static String getNextDay(String currentDate, String forMat0, String forMat1) {
        SimpleDateFormat myFormat = new SimpleDateFormat(forMat1, Locale.CHINA);
        formatter = new SimpleDateFormat(forMat0, Locale.CHINA);
        java.util.Date date = new java.util.Date();
        try {
            date = formatter.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding one rolls forward across month and year ends, so the last day of December gives
        // the 1st of January.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return myFormat.format(cal.getTime());
    }


    /**
     * 取当前周第一天
     *
     * @return
     */
    public static String getThisWeekMonday() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        // Resolves Monday within the week that contains today, as defined by the calendar's
        // default-locale week.
        myCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 这个日历的一个星期第一天是从星期天开始的，但是我们一般的惯例是以星期一作为第一天。所以，我们需要设置一下。

        return myFormat.format(myCalendar.getTime());


    }

    /**
     * 取当前周最后一天
     *
     * @return
     */
    public static String getNextWeekSunday() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        // Moves forward one week first, then to the Sunday of that week.
        myCalendar.add(Calendar.WEEK_OF_MONTH, 1);
        myCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return myFormat.format(myCalendar.getTime());
    }

    /**
     * 取上周第一天
     *
     * @return
     */
    public static String getLastWeekMonday() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        // Moves back one week first, then to the Monday of that week.
        myCalendar.add(Calendar.WEEK_OF_MONTH, -1);
        myCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return myFormat.format(myCalendar.getTime());
    }

    /**
     * 取本周的星期日
     *
     * @return
     */
    public static String getThisWeekSunday() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        // Adding zero weeks changes nothing; only DAY_OF_WEEK is set.
        myCalendar.add(Calendar.WEEK_OF_MONTH, 0);
        myCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return myFormat.format(myCalendar.getTime());


    }


    /**
     * 取上个月第一天
     *
     * @return
     */
    public static String getLastMonthFirstDay() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        // The month is shifted before day 1 is set, so in March this gives 1 February.
        myCalendar.add(Calendar.MONTH, -1);
        myCalendar.set(Calendar.DAY_OF_MONTH, 1);
        return myFormat.format(myCalendar.getTime());
    }

    /**
     * 取上个月最后一天
     *
     * @return
     */
    public static String getLastMonthLastDay() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.add(Calendar.MONTH, -1);
        // getActualMaximum is read after the shift, so in March this gives 28 or 29 February.
        myCalendar.set(Calendar.DAY_OF_MONTH, myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        return myFormat.format(myCalendar.getTime());
    }


    /**
     * 根据出生日期，计算星座
     *
     * @param birth 生日的毫秒时间戳
     * @return 星座
     */
    public static String getConstellation(long birth) {
        // DateFormat.format accepts a Number and treats the long as epoch milliseconds.
        String sBirth = new SimpleDateFormat("yyyy-MM-dd").format(birth);
        String[] sBirthdayArr = sBirth.split("-");
        // 13 entries with Capricorn at both ends: a late-December date reaches index 12 and an
        // early-January date reaches index 0.
        String[] constellationArr = {"魔羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        // The cut-off day per month, at index month-1: days up to and including it belong to the
        // previous sign.
        int[] constellationEdgeDay = {20, 18, 20, 20, 20, 21, 22, 22, 22, 22, 21, 21};
        int month = Integer.valueOf(sBirthdayArr[1]);
        int day = Integer.valueOf(sBirthdayArr[2]);
        // The 15th of March gives 15 ≤ 20, offset -1 and index 2, "双鱼座". The 25th of December
        // gives 25 > 21 and index 12. The 10th of January gives index 0. Both of the last two are
        // "魔羯座".
        int offset = day <= constellationEdgeDay[month - 1] ? -1 : 0;
        int index = (month + offset) >= 0 ? (month + offset) : (constellationArr.length - 1);
        return constellationArr[index];
    }


    /**
     * 计算两个时间的天时分差
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 天时分差
     */
    public static String getTimeDifferenceText(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            // Either text empty returns "0分钟" without parsing.
            return "0分钟";
        }
        String time = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date1;
        java.util.Date date2;
        long diff = 0;
        try {
            date1 = df.parse(endTime); //先解析结束时间，再解析开始时间，求时间差

            date2 = df.parse(startTime);
            // If either parse fails, diff stays 0 and the result is "1分钟".
            diff = date1.getTime() - date2.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Splits diff into whole days, then the remaining hours, minutes and seconds: 90,061,000
        // ms is 1 day, 1 hour, 1 minute and 1 second, giving "1天1小时1分钟".
        long day = diff / (24 * 60 * 60 * 1000);//计算差多少天
        long hour = (diff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);//计算差多少小时
        long min = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);//计算差多少分钟
        long sec = (((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / 1000;//计算差多少秒
        // Leading zero units are dropped, and anything under one minute, including zero, reads as
        // "1分钟".
        if (day != 0) {
            time = day + "天" + hour + "小时" + min + "分钟";
        } else {
            if (hour != 0) {
                time = hour + "小时" + min + "分钟";
            } else {
                if (min != 0) {
                    time = min + "分钟";
                } else {
                    time = "1分钟";
                }
            }

        }
        return time;
    }


    /**
     * 解析时间文本，返回时间对象
     *
     * @param format
     * @param dateString
     * @return
     */
    public static final Date parseDate2(String format, String dateString) {
        Date date = null;
        // An empty format or text, or a parse failure, gives the current time, so the result is
        // never null.
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(dateString)) {
            date = new Date();
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
        }
        return date;
    }


    /**
     * 格式化“0000-0-0”类型的字符串
     *
     * @param dateString 需要格式化的时间文本
     * @return yyyy-MM-dd
     */
    public static final String normalizeDate(String dateString) {
        // Parsing accepts single-digit months and days, so text with month 1 and day 5 comes out
        // as "-01-05" after the year. Unparsable text gives today's date.
        Date date = parseDate2("yyyy-MM-dd", dateString);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


    /**
     * 格式化时间为 MM-dd HH:mm 格式
     *
     * @param dateString 需要格式化的时间文本
     */
    public static final String formatShortDateTime(String dateString) {
        // Unparsable text formats the current time instead.
        java.util.Date date = parseDate2("yyyy-MM-dd HH:mm:ss", dateString);
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        return formatter.format(date);
    }


}
