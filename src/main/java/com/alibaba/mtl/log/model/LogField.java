package com.alibaba.mtl.log.model;

/**
 * Keys of the device information map (DeviceUtil.getDeviceInfo).
 */
public enum LogField {
	APPVERSION, OS, UTDID
}
