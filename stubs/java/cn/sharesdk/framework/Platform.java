// Stand-in for the ShareSDK share service (not served): only the members this app calls.
// A share is not sent anywhere: ShareSDK keeps the last one per platform.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One share target; share() hands the params to ShareSDK, which keeps them. */
public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/**
	 * The context is dropped in this stub; the real ShareSDK Platform keeps it.
	 */
	protected Platform(Context context) {
	}

	public abstract String getName();

	public void share(ShareParams params) {
		ShareSDK.shared(getName(), params);
	}

	/** What to share; toMap() gives every value that was set, by name ("title", "url", ...). */
	public static class ShareParams {
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Map<String, Object> toMap() {
			return values;
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}
	}
}
