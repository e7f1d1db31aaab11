package com.quarario.thread;

import android.os.Handler;

import com.quarario.utils.NetworkConnectService;

/**
 * DELETEs url; answers as NetworkConnectThread does.
 */
public class NetworkConnectDeletThread extends Thread {

	private Handler handler;

	private String url;

	private int what;

	public NetworkConnectDeletThread(Handler handler, String url, int what) {
		this.handler = handler;
		this.url = url;
		this.what = what;
	}

	@Override
	public void run() {
		NetworkConnectThread.send(handler, new NetworkConnectService().NetworkConnectDelet(url), what);
	}

}
