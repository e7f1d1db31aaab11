package com.quarario.utils;

/**
 * Payment flags shared between screens: WEIXIN_PAY_FLAG names the screen a WeChat payment was
 * started from (0 confirm order, 1 balance, 2 order tab, 3 my orders, 5 my orders paid);
 * APLIPAY_ZHI_FLAG is 1 after the balance changed (a top-up paid, or an order paid from the
 * balance), until MyFragment reloads the balance.
 */
public class Constants {

	public static int WEIXIN_PAY_FLAG;

	public static int APLIPAY_ZHI_FLAG;

}
