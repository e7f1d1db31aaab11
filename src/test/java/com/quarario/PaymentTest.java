package com.quarario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quarario.activity.MainActivity;
import com.quarario.activity.PayWeiXinActivity;
import com.quarario.activity.R;
import com.quarario.activity.wxapi.WXPayEntryActivity;
import com.quarario.adpter.MyOrderAdapter;
import com.quarario.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
	@Before
	public void setUp() { AppRun.begin(); MyOrderAdapter.method = "weixin"; MyOrderAdapter.password = ""; Constants.WEIXIN_PAY_FLAG = 0; }

	@After
	public void tearDown() { AppRun.end(); }

	static View row(MainActivity main, int i) {
		ListView lv = (ListView) main.findViewById(R.id.lv_order);
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = AppRun.launch();
		AppRun.signIn();
		main.findViewById(R.id.main_my).performClick();
		AppRun.settle();
		View r = row(main, 0);
		System.out.println("ROW " + AppRun.texts(r));
		r.findViewById(R.id.bt_pay).performClick();
		AppRun.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DLG " + AppRun.texts(d.getWindow().getDecorView()));
		AppRun.png(main, "paydlg");
		d.findViewById(R.id.pay_hua).performClick();
		d.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		Dialog p = ShadowDialog.getLatestDialog();
		System.out.println("PWD " + AppRun.texts(p.getWindow().getDecorView()));
		((EditText) p.findViewById(R.id.add_class)).setText("111111");
		p.findViewById(R.id.ok_btn).performClick();
		AppRun.settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		row(main, 0).findViewById(R.id.bt_pay).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.pay_hua).performClick();
		d.findViewById(R.id.btn_pay).performClick();
		p = ShadowDialog.getLatestDialog();
		((EditText) p.findViewById(R.id.add_class)).setText("654321");
		p.findViewById(R.id.ok_btn).performClick();
		AppRun.settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast()+ " n=" + ShadowToast.shownToastCount());
		ListView lv = (ListView) main.findViewById(R.id.lv_order);
		for (int i = 1; i < lv.getCount() - 1; i++) System.out.println("ROW" + i + AppRun.texts(lv.getAdapter().getView(i, null, lv)));
		System.out.println("AFTER " + lv.getCount() + " " + AppRun.texts(lv) + " title " + AppRun.texts(main.findViewById(R.id.myorder)));
		// alipay
		main.findViewById(R.id.myorder).performClick();
		ListView sel = (ListView) main.findViewById(R.id.listview);
		shadowOf(sel).performItemClick(1);
		AppRun.settle();
		System.out.println("UNPAID " + AppRun.texts(lv));
		for (int i = 1; i < lv.getCount() - 1; i++) System.out.println("ROW" + i + AppRun.texts(lv.getAdapter().getView(i, null, lv)));
		row(main, 0).findViewById(R.id.bt_pay).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.pay_zhi).performClick();
		d.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		row(main, 0).findViewById(R.id.bt_pay).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.pay_wei).performClick();
		d.findViewById(R.id.btn_pay).performClick();
		AppRun.settle();
		PayWeiXinActivity pw = AppRun.open(PayWeiXinActivity.class);
		Intent wx = shadowOf(AppRun.app()).getNextStartedActivity();
		System.out.println("WX " + wx + " " + wx.getExtras() + " flag " + Constants.WEIXIN_PAY_FLAG);
		WXPayEntryActivity we = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		System.out.println("WXT " + AppRun.texts(we.getWindow().getDecorView()));
		AppRun.png(we, "wx");
	}
}
