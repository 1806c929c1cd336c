// Stand-in for the Baidu location SDK (not served): the members a location caller uses.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	public abstract void onReceiveLocation(BDLocation location);
}
