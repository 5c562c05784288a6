/*
 * Collects app-wide constants as static fields. These cover integer codes for address selection,
 * address search and order descriptions, key strings, a page size, load-state codes, version
 * numbers and storage directories. The non-final fields are shared mutable state for the whole
 * process.
 */
package com.calmevio.putianapp.model;

public class ConstantBO {

	public static final int SELECT_ADDRESS = 0x10001;// 选择默认收货地址
	public static final int SELECT_ADDRESS_OK = 0x10002;// 选择默认收货地址 成功
	public static final String CURRENT_ADDR = "currentAddr";
	public static final String CURRENT_CITY = "currentCity";

	public static final int SEARCH_ADDRESS = 0x30001;// 搜索地址
	public static final int SEARCH_LOCATION = 0x30002;// 搜索地址

	public static final int ADD_ORDERDESC = 0x20001;//添加对配送的描述
	public static final int ADD_ORDERDESC_OK = 0x20002;//添加对配送的描述

	public static String VERSION_SP = "version_sp";
	/**
	 * This field is not final, so it and serverVersion can be overwritten by any code; both start
	 * at 0.
	 */
	public static int localVersion = 0; // 程序版本号
	public static int serverVersion = 0; // 服务器里的程序版本号

	public static String downloadDir = "calmevio/download/";
	public static String imageDir = "calmevio/image/";

	public static String DEFAULT_AUTO_PLAN = "系统自动生成";

	public static final String FINISH_AFTER_DO = "finishAfterDo";

	public static final String TAG = "tag";

	/**
	 * Page size of 10.
	 */
	public static final int PERPAGE = 10;

	// load data 状态 start
	public static final int LOAD_DATA_START = 1;
	public static final int LOAD_DATA_ING = 2;
	public static final int LOAD_DATA_SUCCESS = 3;
	public static final int LOAD_DATA_MORE_SUCCESS = 4;
	public static final int LOAD_NO_DATA = 5;
	public static final int LOAD_DATA_FAIL = 6;
	// load data 状态 end
	/** 对象中图片最大存储个数 **/
	public static final int TOP_IMAGEVIEW = 16;

	/**
	 * This is a second pair of mutable version fields, separate from localVersion and
	 * serverVersion: writing one pair leaves the other pair unchanged.
	 */
	public static int VERSION_LOCAL = 0; // 程序版本号
	public static int VERSION_SERVER = 0; // 服务器里的程序版本号

	public static String DIR_DOWNLOAD = "calmevio/download/";
	public static String DIR_IMAGE = "calmevio/image/";

	public static String UPGRADE_HTTPURL = "http://mobilestore.example/apk/mstore_latest.apk";

}
