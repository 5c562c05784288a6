package com.alibaba.mtl.log.sign;

/**
 * Signs the MD5 of a request's fields for the log server.
 */
public interface IRequestAuth {
	String getAppkey();

	String getSign(String signStr);
}
