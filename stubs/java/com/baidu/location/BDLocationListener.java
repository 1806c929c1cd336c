// Stand-in for the Baidu location SDK (not served): the members a location caller uses.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
