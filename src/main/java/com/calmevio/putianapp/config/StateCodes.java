/*
 * Integer state codes; AppConfig takes NONE as its default code.
 */
package com.calmevio.putianapp.config;

public class StateCodes {
    static public int NONE = 0;   //无
    static public int READY = 1;   //准备中
}
