/*
 * Shows a shop's detail page from the detail JSON passed in the arguments. initDatas parses it
 * once, and paserJsonObject fills the labels and keeps shopId, qCode and member for the click
 * handlers. Clicks open a chat with the shop member, dial the phone number shown, display the QR
 * code layer, or fetch the licence images and open them in an image viewer. Back closes the QR
 * layer before it leaves the page.
 */
package com.selnotec.activity.fragment.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.selnotec.activity.ImageSwitchActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.custom.ContentShare;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailFragment extends ActionBarFragment{

	private TextView tvName;
	private TextView tvAttention;
	private TextView tvProductScore;
	private TextView tvServiceScore;
	private TextView tvInvalidScore;
	private TextView tvPhone;
	private TextView tvDes;
	private TextView tvCropName;
	private TextView tvArea;
	private TextView tvOpenTime;
	private ImageView ivLogo;
	private ImageView ivQcode;
	private ContentShare share;
	private String qCode;

	/** 在线客服 */
	private String member;
	/**
	 * Used only to request the licence images.
	 */
	private String shopId;
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_store_spec;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("店铺详情");
		
		findViewById(R.id.iv_store_spec_logo, true);//店铺logo(未实现)
		ivLogo = (ImageView) findViewById(R.id.iv_store_spec_logo);
		tvName = (TextView) findViewById(R.id.tv_store_spec_name);//店铺名称
		tvAttention = (TextView) findViewById(R.id.tv_store_spec_attention);//关注人数
		tvProductScore = (TextView) findViewById(R.id.tv_store_spec_goods_score);//商品评分
		tvServiceScore = (TextView) findViewById(R.id.tv_store_spec_service_score);//服务评分
		tvInvalidScore = (TextView) findViewById(R.id.tv_store_spec_time_score);//时效评分
		tvPhone = (TextView) findViewById(R.id.tv_store_spec_phone);//联系电话
		tvDes = (TextView) findViewById(R.id.tv_store_spec_intro_content);//介绍
		tvCropName = (TextView) findViewById(R.id.tv_store_spec_com_name);//所属公司
		tvArea = (TextView) findViewById(R.id.tv_store_spec_location);
		tvOpenTime = (TextView) findViewById(R.id.tv_store_spec_open_time);
		ivQcode = (ImageView) findViewById(R.id.iv_qrcode);
		findViewById(R.id.tv_store_spec_check, true);//营业执照
		findViewById(R.id.iv_store_spec_code, true);//二维码
		findViewById(R.id.iv_store_spec_service_online,true);//在线客服
		findViewById(R.id.iv_store_spec_phone,true);//打电话
		
		share = new ContentShare(mActivity, View.inflate(mActivity, R.layout.fragment_store_spec, null));
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The string is the detail object the store page sent as JSON; if parsing fails, the
			// error is only logged and the labels stay unfilled.
			String result = bundle.getString("com.qianseit.westore.EXTRA_VALUE");
			try {
				JSONObject resultJsonObject = new JSONObject(result);
				paserJsonObject(resultJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void paserJsonObject(JSONObject result) {
		// optString gives "" for missing keys, so shopId and member are never null after parsing.
		shopId = result.optString("id");
		tvName.setText(getCutsomString(result.optString("name")));
		// Each part is decoded and then joined, so "12" and "人关注" give "12人关注".
		tvAttention.setText(getCutsomString(result.optString("follow"),"人关注"));
		tvProductScore.setText(getCutsomString(result.optString("productscore")));
		tvServiceScore.setText(getCutsomString(result.optString("servicescore")));
		tvInvalidScore.setText(getCutsomString(result.optString("invalidscore")));
		tvPhone.setText(getCutsomString(result.optString("phone")));
		tvDes.setText(getCutsomString(result.optString("describe")));
		tvCropName.setText(getCutsomString(result.optString("company")));
		tvArea.setText(getCutsomString(result.optString("area")));
		tvOpenTime.setText(getCutsomString(result.optString("datetime")));
		mImageLoader.displayImage(result.optString("imagepath"), ivLogo);
		// qrcode and member are kept as they arrive, without URL-decoding.
		qCode = result.optString("qrcode");
		member = result.optString("member");
	}
	
	/**
	 * Decodes each argument as UTF-8 and joins the results in order; with no arguments it returns
	 * "", and if any part fails to decode, the whole result is null.
	 */
	private String getCutsomString(String...data){
		String result = "";
		try {
			for(int i=0; i<data.length; i++){
				result += URLDecoder.decode(data[i], "UTF-8");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_store_spec_service_online:  // 在线客服(用户和店家的对话)
			// Same login check and chat extras as the store page; member is tested with isEmpty
			// because an absent value is "", not null.
			if(BaseApplication.getInstance().getUserId_2() == null){// 去登陆
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else{
				if(!TextUtils.isEmpty(member)){
					String[] member_id={member,BaseApplication.getInstance().getUserId_2()};
					startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", "ydh"+member).putExtra("memberId",member_id));
				}else{
					showToast("没有在线的客服!等会儿再来吧!");
				}
			}
			break;
		case R.id.iv_store_spec_phone:  // 打电话
			// The number is taken from the label, so it is the decoded phone; DIAL only fills in
			// the dialer and leaves the call to the user.
			if(!TextUtils.isEmpty(tvPhone.getText().toString())){
				Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:"+tvPhone.getText().toString()));
                startActivity(intent);
			}
			break;
		case R.id.iv_store_spec_code: // 二维码
			// The QR image loads only when asked for and appears in a layer that Back closes.
			if (!TextUtils.isEmpty(qCode)) {
				mImageLoader.displayImage(qCode, ivQcode);
				findViewById(R.id.fra_qcode).setVisibility(View.VISIBLE);
			} else {
				showToast("该店铺还没有二维码!");
			}
			break;
		case R.id.tv_store_spec_check:
			checkStore();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	 // 查看营业执照
	private void checkStore()  {
		// The "imagepath" of each image object goes into an array for the viewer; an empty array
		// and a failed response both end in the no-licence toast, while a JSON error is only
		// logged.
		HttpUtil.getCompanyLicense(shopId, new JsonCallBack() {
			
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						JSONArray array = resultObject.getJSONArray("images");
						String[] str = new String[array.length()];
						for (int i=0; i<array.length(); i++) {
							str[i] = array.getJSONObject(i).optString("imagepath");
						}
						if (str.length > 0) {
							startActivity(new Intent(mActivity, ImageSwitchActivity.class).putExtra("extra_image_url", str));
						}else {
							showToast("该店铺还没有营业执照哦!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					showToast("该店铺还没有营业执照哦!");
				}
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back hides a visible QR layer and counts as consumed; otherwise it goes to the base
			// class.
			if (findViewById(R.id.fra_qcode).getVisibility() == View.VISIBLE) {
				findViewById(R.id.fra_qcode).setVisibility(View.GONE);
			}else {
				consumed = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
}
