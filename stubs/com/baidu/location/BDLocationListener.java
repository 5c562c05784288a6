// Stand-in for the Baidu location SDK's BDLocationListener (not served): the callback a LocationClient reports to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
