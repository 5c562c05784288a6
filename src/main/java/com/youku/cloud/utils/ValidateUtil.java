/*
 * Null and emptiness checks overloaded by type. Java picks the overload from the argument's static
 * type, so a String held in an Object variable goes to isValid(Object) and gets only a null check.
 */
package com.youku.cloud.utils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校验null，空字符串还有空集合的问题
 */
public class ValidateUtil {
    /**
     * 字符串是否有效
     * 
     * @return 有效：不为null且去掉首尾空白后不为""：true,无效：为null或则去掉首尾空白后长度为0：false
     */
    public static boolean isValid(String s) {
        // trim removes characters up to ' ', so "  " is invalid.
        if (s == null || "".equals(s.trim()))
            return false;
        return true;
    }

    /**
     * 集合是否有效
     * 
     * @return 有效：不为null且size()!=0:true,无效：为null或则size()==0：false
     */
    public static boolean isValid(@SuppressWarnings("rawtypes") Collection s) {
        // An empty collection counts as invalid, as null does.
        if (s == null || s.isEmpty())
            return false;
        return true;
    }

    /**
     * 数组是否有效
     * 
     * @return 有效：不为null且length()!=0:true,无效：为null或则length()==0：false
     */
    public static boolean isValid(@SuppressWarnings("rawtypes") Object[] s) {
        if (s == null || s.length == 0)
            return false;
        return true;
    }

    /**
     * Integer是否有效
     * 
     * @return 有效：不为null:true,无效：为null：false
     */
    public static boolean isValid(Integer s) {
        if (s == null)
            return false;
        return true;
    }

    /**
     * Long是否有效
     * 
     * @return 有效：不为null:true,无效：为null：false
     */
    public static boolean isValid(Long s) {
        if (s == null)
            return false;
        return true;
    }

    /**
     * 对象是否有效
     * 
     * @return 有效：不为null:true,无效：为null：false
     */
    public static boolean isValid(Object s) {
        if (s == null)
            return false;
        return true;
    }

    /**
     * JSONArray是否有效
     * 
     * @return 有效：不为null且length()!=0:true,无效：为null或则length()==0：false
     */
    public static boolean isValid(JSONArray s) {
        // Emptiness is judged by length(), so [] and {} are invalid.
        if (s == null || s.length() == 0)
            return false;
        return true;
    }

    /**
     * JSONObject是否有效
     * 
     * @return 有效：不为null且length()!=0:true,无效：为null或则length()==0：false
     */
    public static boolean isValid(JSONObject s) {
        if (s == null || s.length() == 0)
            return false;
        return true;
    }
    /**
     * 判断字符串是否全部由数字组成
     *
     * @param str 传入的字符串
     * @return 全部为数字返回true,否则返回false
     */

    public static boolean isNum(String str){
        // Scans from the last character toward the first; reaching index -1 means every character
        // was a digit, so "" returns true, and "12a3" stops at 'a' and returns false. A null
        // argument throws NullPointerException, and Character.isDigit also accepts non-ASCII
        // digits.
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }
}
