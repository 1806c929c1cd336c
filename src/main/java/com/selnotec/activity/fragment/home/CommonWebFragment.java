/*
 * Loads the url from the EXTRA_HTML intent extra into a WebView under a title bar with a back
 * button.
 */
package com.selnotec.activity.fragment.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

/**
 * The shared web page: loads the url its caller passes as EXTRA_HTML.
 */
public class CommonWebFragment extends ActionBarFragment {

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_common_web;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.common_web));
		WebView webView = (WebView) findViewById(R.id.web_view);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(mActivity.getIntent().getStringExtra("com.qianseit.westore.EXTRA_HTML"));
	}
}
