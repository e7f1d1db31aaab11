package com.quarario.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemTime {

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getCurrentDateInt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/**
	 * "yyyy-MM-ddTHH:mm:ss" 或 "yyyy-MM-dd HH:mm:ss" 转为毫秒, 无法解析时返回0
	 */
	public static long timeSecondLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.replace('T', ' ')).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
