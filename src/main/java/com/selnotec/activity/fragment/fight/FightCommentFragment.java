/*
 * Lets the user post a text review for a match passed in through the fragment arguments. initDatas
 * reads the FightListInfo, and the submit button requires non-empty text and a loaded match.
 * doComment then sends the review and closes the screen on success.
 */
package com.selnotec.activity.fragment.fight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.bean.FightListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class FightCommentFragment extends ActionBarFragment {

	private EditText etContent;
	private FightListInfo fightInfo;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_fight_comment;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("评价");
		etContent = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_submit, true);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The match arrives serialized under com.qianseit.westore.EXTRA_DATA; without it
			// fightInfo stays null and submit refuses to post.
			fightInfo = (FightListInfo) bundle
					.getSerializable("com.qianseit.westore.EXTRA_DATA");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
				showToast("输入的内容不能为空哦");
			}else if (fightInfo == null) {
				showToast("评论失败");
			}else {
				doComment();
			}
			break;

		default:
			break;
		}

	}

	private void doComment() {
		RequestParams params = new RequestParams();
		// The match id is sent as productid, with a fixed source of 1 and a score of 0.
		params.addQueryStringParameter("productid", fightInfo.getId());
		params.addQueryStringParameter("source", "1");
		params.addQueryStringParameter("score", "0");
		params.addQueryStringParameter("content", etContent.getText()
				.toString().trim());
		HttpUtil.saveReview(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				// On failure the screen stays open, so the text can be sent again.
				if (isSuccess) {
					showToast(msg);
					mActivity.finish();
				}
			}
		});
	}

}
