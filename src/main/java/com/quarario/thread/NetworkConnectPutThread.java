package com.quarario.thread;

import android.os.Handler;

import com.quarario.utils.NetworkConnectService;

/**
 * PUTs json to url; answers as NetworkConnectThread does.
 */
public class NetworkConnectPutThread extends Thread {

	private Handler handler;

	private String url;

	private String json;

	private int what;

	public NetworkConnectPutThread(Handler handler, String url, String json, int what) {
		this.handler = handler;
		this.url = url;
		this.json = json;
		this.what = what;
	}

	@Override
	public void run() {
		NetworkConnectThread.send(handler, new NetworkConnectService().NetworkConnectPut(url, json), what);
	}

}
