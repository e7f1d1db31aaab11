// Plain stand-in for the Baidu location SDK (cannot be had here): receives a location result.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
