// Plain stand-in for the WeChat SDK (cannot be had here): the command type of a pay request.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
