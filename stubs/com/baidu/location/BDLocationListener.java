/*
 * Stand-in for the Baidu location SDK's BDLocationListener (not served; see README, stubs/).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
