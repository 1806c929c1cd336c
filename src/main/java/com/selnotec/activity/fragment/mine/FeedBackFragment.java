/*
 * Feedback form: the submit button checks that the trimmed content is not empty, then posts it
 * through addFeedBack. The server message is always shown, and the screen closes only on success.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class FeedBackFragment extends ActionBarFragment{

	private Button btnSubmit;
	private EditText etContact;
	private EditText etContent;
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_feed_back;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft(getString(R.string.feed_back));
		btnSubmit = (Button) findViewById(R.id.btn_submit, true);
		etContact = (EditText) findViewById(R.id.et_contact);
		etContent = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {
		if( v == btnSubmit){
			// Whitespace-only content counts as empty, so "   " shows the toast and no request is
			// made.
			if(TextUtils.isEmpty(etContent.getText().toString().trim())){
				showToast("内容不能为空哦");
			}else{
				doFeedBack();
			}
		}else{
			super.onClick(v);
		}
	}
	
	private void doFeedBack(){
		RequestParams params = new RequestParams();
		// Only the content is sent; etContact is never read.
		params.addQueryStringParameter("content",etContent.getText().toString().trim());
		 HttpUtil.addFeedBack(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				showToast(msg);
				if(isSuccess){
					mActivity.finish();
				}
			}
		});
	}

}
