// Plain stand-in for the WeChat SDK (cannot be had here): WeChat's answer with its error code (0 ok, -1 failed, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
