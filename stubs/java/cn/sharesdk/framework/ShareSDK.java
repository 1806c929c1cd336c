// Stand-in for the ShareSDK share service (not served): only the members this app calls.
// A share is not sent anywhere: the last one per platform is kept for getLastShare.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform.ShareParams> lastShares = new HashMap<String, Platform.ShareParams>();

	/** The platform of that name, or null for a name this stand-in does not know. */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		return null;
	}

	static synchronized void shared(String platform, Platform.ShareParams params) {
		lastShares.put(platform, params);
	}

	/** The params of the last share to that platform, or null if there was none. */
	public static synchronized Platform.ShareParams getLastShare(String platform) {
		return lastShares.get(platform);
	}
}
