// Plain stand-in for the WeChat SDK (cannot be had here): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
