/*
 * Builds the second pull-to-next page of a goods detail screen, with three tabs: the HTML
 * introduction, the HTML specification and the review list. onBindView looks up the views and
 * inflates a review-filter header. onResumeView configures both WebViews and selects the
 * introduction tab, and setUserVisibleHint loads the HTML and review count once. The review list
 * and its header are built the first time the review tab is chosen. Tapping a filter in that
 * header opens a separate review page for that filter.
 */
package com.selnotec.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.mingle.pulltonextlayout.PullToNextView;
import com.mingle.pulltonextlayout.model.PullToNextModel;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.CommentAdapter;
import com.selnotec.activity.base.Run;
import com.ydh6.sports.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PtnGoodsDetailMore extends PullToNextModel implements
		OnClickListener, OnCheckedChangeListener{
	private WebView webViewDetail, webViewSpec;
	private GoodsDetailInfo goodsInfo;
	private Activity mActivity;
	private RadioGroup tabBar1;
	/**
	 * Makes setUserVisibleHint load the pages only on its first call.
	 */
	private boolean isFirstVisiable = true;
	private boolean isFirstInComment = true;
	private ListView lvComment;
	private RadioButton rbComment;

	private RadioGroup rgComment;
	private CommentAdapter adapter;

	/**
	 * Wraps the introduction so every image inside it is scaled to the page width.
	 */
	private String styleHead = "<style>#foo img{width:100%;}</style> <div id='foo' style='width:100%;'>";
	private String styleBottom = "</div>";
	private View commentView;

	public PtnGoodsDetailMore(Activity mActivity, GoodsDetailInfo goods) {
		goodsInfo = goods;
		this.mActivity = mActivity;
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.item_goods_detail_more;
	}

	@Override
	public void onBindView(int position, View convertView, PullToNextView view) {
		tabBar1 = (RadioGroup) findViewById(R.id.goods_tab_bar_bottom);
		webViewDetail = (WebView) findViewById(R.id.webview_detail);
		webViewSpec = (WebView) findViewById(R.id.webview_spec);
		lvComment = (ListView) findViewById(R.id.lv_comment);
		rbComment = (RadioButton) findViewById(R.id.rb_goods_spec_comment);

		// Header for the review list; inflated here but added to the list only on the first visit
		// to the review tab.
		commentView = View.inflate(mContext, R.layout.item_comments_view, null);
		rgComment = (RadioGroup) commentView.findViewById(R.id.rg_coment);
		
		// Pull-up texts are blank because no page follows this one; pulling down leads back to the
		// goods home page.
		view.getPromptEntity().setReleaseToNextPtn("");
		view.getPromptEntity().setPullUpToNextPtn("");
		view.getPromptEntity().setReleaseToPreviousPtn("放手返回商品首页");
		view.getPromptEntity().setPullDownToPreviousPtn("下拉返回商品首页");
		rgComment.setOnCheckedChangeListener(checkCommentListener);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResumeView(int position, View convertView, PullToNextView view) {
		// A wide viewport with overview mode lays the page out at full width and zooms out to fit
		// the screen; the detail page also skips the cache on each load.
		webViewDetail.getSettings().setUseWideViewPort(true);
		webViewDetail.getSettings().setLoadWithOverviewMode(true);
		webViewDetail.getSettings().setJavaScriptEnabled(true);
		webViewDetail.getSettings().setBlockNetworkImage(false);
		webViewDetail.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);

		webViewSpec.getSettings().setUseWideViewPort(true);
		webViewSpec.getSettings().setLoadWithOverviewMode(true);

		tabBar1.setOnCheckedChangeListener(this);
		// Checking the first tab after the listener is set runs onCheckedChanged, so only the
		// introduction is visible at start.
		tabBar1.check(R.id.rb_goods_spec_specification);

		// On Android 5.0 and later, the detail page may load insecure sub-resources inside a
		// secure page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webViewDetail.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// A certificate error cancels the request that hit it.
		webViewDetail.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			};
		});
	}

	/**
	 * Loads both pages once and needs goodsInfo to be non-null. Only the specification is
	 * URL-decoded; the introduction goes between styleHead and styleBottom as it is.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isFirstVisiable) {
			webViewDetail.loadDataWithBaseURL(null, Run.buildString(styleHead,
					goodsInfo.getIntroduction(), styleBottom), "text/html",
					"utf-8", null);
			webViewSpec.loadDataWithBaseURL(null,
					decoderToUTF_8(goodsInfo.getSpecs()), "text/html", "utf-8",
					null);
			// 评论
			if (TextUtils.isEmpty(goodsInfo.getTotalreview())) {
				rbComment.setText("评论(0)");
			} else {
				rbComment.setText("评论(" + goodsInfo.getTotalreview() + ")");
			}
			isFirstVisiable = false;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Shows exactly one of the three panes for the chosen tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_goods_spec_specification:
			webViewDetail.setVisibility(View.VISIBLE);
			webViewSpec.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
			break;
		case R.id.rb_goods_spec:
			webViewDetail.setVisibility(View.GONE);
			webViewSpec.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.GONE);
			break;
		case R.id.rb_goods_spec_comment:
			webViewDetail.setVisibility(View.GONE);
			webViewSpec.setVisibility(View.GONE);
			lvComment.setVisibility(View.VISIBLE);
			// adapter stays null until the first review-tab visit, so the header is added and the
			// list built only once. The header goes in before setAdapter because older Android
			// versions reject addHeaderView after it.
			if (adapter == null) {
				initCommentView();
				lvComment.addHeaderView(commentView);
				// With no replies, the empty-state text takes the place of the filter buttons.
				if (goodsInfo.getReplyInfos().size() <= 0) {
					findViewById(R.id.tv_no_comments).setVisibility(
							View.VISIBLE);
					rgComment.setVisibility(View.GONE);
				} else {
					findViewById(R.id.tv_no_comments).setVisibility(View.GONE);
					rgComment.setVisibility(View.VISIBLE);
				}
				adapter = new CommentAdapter(mContext, goodsInfo
						.getReplyInfos(), "goods");
				lvComment.setAdapter(adapter);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the review page for this goods item, with a commentType code per button: rb_good 1,
	 * rb_mediu 2, rb_bad 3, rb_image 4.
	 */
	private OnCheckedChangeListener checkCommentListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Intent intent = AgentActivity.intentForFragment(mContext, 340);
			intent.putExtra("typeSource", "0");
			intent.putExtra("goods", goodsInfo);
			switch (checkedId) {
			case R.id.rb_all:
				// rbAll.setChecked in initCommentView fires this listener once; the flag swallows
				// that first call so the comment list does not open on its own. Later taps on
				// "all" send type "0" (all comments).
				if (!isFirstInComment) {
					intent.putExtra("commentType", "0");
					mActivity.startActivity(intent);
				} else {
					isFirstInComment = false;
				}
				break;
			case R.id.rb_good:
				intent.putExtra("commentType", "1");
				mActivity.startActivity(intent);
				break;
			case R.id.rb_mediu:
				intent.putExtra("commentType", "2");
				mActivity.startActivity(intent);
				break;
			case R.id.rb_bad:
				intent.putExtra("commentType", "3");
				mActivity.startActivity(intent);
				break;
			case R.id.rb_image:
				intent.putExtra("commentType", "4");
				mActivity.startActivity(intent);
				break;
			default:
				break;
			}
			// Clearing leaves no button checked, so the same filter can be tapped again.
			// clearCheck calls this listener once more with NO_ID, which matches no case and skips
			// this block, ending the chain.
			if (checkedId != View.NO_ID) {
				group.clearCheck();
			}
		}
	};

	/**
	 * Labels each filter with its count from goodsInfo; the image filter always shows 0.
	 */
	private void initCommentView() {
		RadioButton rbAll = (RadioButton) commentView.findViewById(R.id.rb_all);
		RadioButton rbGood = (RadioButton) commentView
				.findViewById(R.id.rb_good);
		RadioButton rbMid = (RadioButton) commentView.findViewById(R.id.rb_mediu);
		RadioButton rbBad = (RadioButton) commentView.findViewById(R.id.rb_bad);
		RadioButton rbImage = (RadioButton) commentView
				.findViewById(R.id.rb_image);

		rbAll.setText(mActivity.getString(R.string.all_comments,
				Run.isEmpty(goodsInfo.getTotalreview(), "0")));
		rbGood.setText(mActivity.getString(R.string.positive_comment,
				Run.isEmpty(goodsInfo.getPositive(), "0")));
		rbMid.setText(mActivity.getString(R.string.normal_comment,
				Run.isEmpty(goodsInfo.getModerate(), "0")));
		rbBad.setText(mActivity.getString(R.string.negative_comment,
				Run.isEmpty(goodsInfo.getNegative(), "0")));
		rbImage.setText(mActivity.getString(R.string.with_picture, "0"));
		rbAll.setChecked(true);
	}

	/**
	 * Same URL decoding as on the first page: %XX bytes are read as UTF-8 and "+" as a space.
	 */
	private String decoderToUTF_8(String content) {
		try {
			content = URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}
}
