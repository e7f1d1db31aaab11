// Plain stand-in for the Baidu location SDK (cannot be had here): start() reports the city named by the system
// property "location.city" (type 161) to the listeners on the main looper, or failure type 62 when it is not set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String city = System.getProperty("location.city");
			BDLocation location = city != null && city.length() > 0
					? new BDLocation(BDLocation.TypeNetWorkLocation, city)
					: new BDLocation(BDLocation.TypeCriteriaException, null);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
