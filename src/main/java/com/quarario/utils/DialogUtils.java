/*
 * Inflates two popup layouts, a confirm box and an order payment panel, and keeps their child
 * views in public static fields so callers can set text and listeners afterwards. It also shows a
 * given view in a dialog sized to the screen. Each obtain method overwrites its fields, so they
 * always point into the most recently inflated view. Callers inflate first, then wire the fields,
 * then pass the view to ShowDialog.
 */
package com.quarario.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarario.activity.R;

public class DialogUtils {
	public static View dialog_box;
	public static TextView dialog_title;
	public static TextView dialog_message;
	public static Button cancel_btn;
	
	public static Button confirm_btn;
	public static TextView line1;
	public static View obtainAcquiesceView(Activity activity){
		// Inflated with no parent, so the root layout params in the XML are not applied; the
		// window size set in ShowDialog governs instead.
		dialog_box = LayoutInflater.from(activity).inflate(R.layout.popup_frame_dialog, null);
		dialog_title = (TextView)dialog_box.findViewById(R.id.dialog_title);
		dialog_message = (TextView)dialog_box.findViewById(R.id.dialog_message);
		cancel_btn=(Button)dialog_box.findViewById(R.id.cancel_btn);
		line1=(TextView)dialog_box.findViewById(R.id.line1);
		confirm_btn=(Button)dialog_box.findViewById(R.id.confirm_btn);
		return dialog_box;
	}
	//订单支付
		/**
		 * 支付总价
		 */
		public static TextView pay_total_price;
		/**
		 * 华际币余额
		 */
		public static TextView pay_huaji_balce;
		/**
		 * 设置华际币密码
		 */
		public static TextView pay_huaji_setpassword;
		/**
		 * 华际币支付布局
		 */
		public static LinearLayout pay_layout_huaji;
		/**
		 * 微信支付布局
		 */
		public static LinearLayout pay_layout_wenxin;
		/**
		 * 支付宝布局
		 */
		public static LinearLayout pay_layout_zhi;
		/**
		 * 华际币支付方式选中状态
		 */
		public static ImageView pay_img_huaji;
		/**
		 * 微信支付方式选中状态
		 */
		public static ImageView pay_img_wenxin;
		/**
		 *支付宝支付方式选中状态
		 */
		public static ImageView pay_img_zhi;
		/**
		 *支付按钮
		 */
		public static Button pay_btn;
		
		/**
		 * 支付布局
		 */
		public static View obtainPayDialog(Context context){
			// As with the confirm box, every call makes a fresh view and repoints all ten payment
			// fields at it, so a view from an earlier call loses its static handles.
			View pay_view = LayoutInflater.from(context).inflate(R.layout.dialog_order_pay, null);
			pay_total_price=(TextView)pay_view.findViewById(R.id.pay_price);
			pay_huaji_balce=(TextView)pay_view.findViewById(R.id.hua_balace);
			pay_huaji_setpassword=(TextView)pay_view.findViewById(R.id.setpassword);
			pay_layout_huaji=(LinearLayout)pay_view.findViewById(R.id.pay_hua);
			pay_layout_wenxin=(LinearLayout)pay_view.findViewById(R.id.pay_wei);
			pay_layout_zhi=(LinearLayout)pay_view.findViewById(R.id.pay_zhi);
			pay_img_huaji=(ImageView)pay_view.findViewById(R.id.pay_hua_imag);
			pay_img_wenxin=(ImageView)pay_view.findViewById(R.id.pay_wei_imag);
			pay_img_zhi=(ImageView)pay_view.findViewById(R.id.pay_zhi_imag);
			pay_btn=(Button)pay_view.findViewById(R.id.btn_pay);    
			return pay_view;
		}
	public static Dialog ShowDialog(Activity activity,View views,boolean setCancelable){
		Dialog dialog=new AlertDialog.Builder(activity).create();
		dialog.setCancelable(setCancelable);
		// The window is sized and given its content only after show(), because AlertDialog
		// installs its own content while first showing and would replace views set earlier.
		dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    Window window = dialog.getWindow();
	    // Width is four fifths of the screen width in pixels using integer division, e.g. 1080 * 4
	    // / 5 = 864; height follows the content.
	    window.setLayout(width * 4 / 5, LayoutParams.WRAP_CONTENT);
	    window.setContentView(views);
	    return dialog;
	}
}
