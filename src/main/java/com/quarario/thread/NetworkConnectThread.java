package com.quarario.thread;

import android.os.Handler;

import com.quarario.bean.ResultBean;
import com.quarario.utils.NetworkConnectService;

/**
 * POSTs json to url and posts the answer to the handler: what with the body on success, -2 with
 * the body on an error status, -1 when no answer came.
 */
public class NetworkConnectThread extends Thread {

	private Handler handler;

	private String url;

	private String json;

	private int what;

	public NetworkConnectThread(Handler handler, String url, String json, int what) {
		this.handler = handler;
		this.url = url;
		this.json = json;
		this.what = what;
	}

	@Override
	public void run() {
		send(handler, new NetworkConnectService().NetworkConnect(url, json), what);
	}

	static void send(Handler handler, ResultBean bean, int what) {
		int code = bean.getCode();
		if (code == -1) {
			handler.sendEmptyMessage(-1);
		} else {
			handler.obtainMessage(code / 100 == 2 ? what : -2, bean.getResult()).sendToTarget();
		}
	}

}
