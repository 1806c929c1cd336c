/*
 * Edits one profile field (nickname, gender, home address or signature), chosen by a string
 * resource id passed in the launching intent. initDatas maps that id to a type and title, and ui
 * hides the sections that do not belong to that field. The save button calls doEdit, which sends
 * only that field to updataUser. On success, saveUser rebuilds UserInfo from the response, stores
 * it in the application and the activity closes. For the address field a location client fills in
 * the current place until the user opens the address picker.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.dialog.AddressChooseDialog;
import com.selnotec.bean.MyLocationClient;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONObject;

public class EditFragment extends ActionBarFragment{

	/**
	 * The value of type that decides which section ui leaves visible and which parameter doEdit
	 * sends.
	 */
	private static final int TYPE_NICKNAME = 0;
	private static final int TYPE_GENDER = 1;
	private static final int TYPE_LIVE = 2;
	private static final int TYPE_SIGN = 3;
	
	private RelativeLayout relMan;
	private RelativeLayout relGirl;
	private CheckBox cbMan;
	private CheckBox cbGirl;
	private EditText etMsg;
	private LinearLayout llLive;
	private TextView tvAddress;
	private String title;
	private int type;
	private TextView tvTip;
	private AddressChooseDialog addressDialog;
	private MyLocationClient locationClient;
	
	
	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_edit;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// These views are fetched with true; they are the same ones onClick compares against, so
		// they must be fetched that way to react to taps.
		relMan = (RelativeLayout) findViewById(R.id.rel_man, true);
		relGirl = (RelativeLayout) findViewById(R.id.rel_girl, true);
		cbMan = (CheckBox) findViewById(R.id.iv_select_man);
		cbGirl = (CheckBox) findViewById(R.id.iv_select_girl);
		llLive = (LinearLayout) findViewById(R.id.ll_live, true);
		etMsg = (EditText) findViewById(R.id.et_edit);
		tvAddress = (TextView) findViewById(R.id.tv_city);
		tvTip = (TextView) findViewById(R.id.tv_tip);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// The extra holds a string resource id such as R.string.sex. If it matches none of the
		// four ids, title stays null, ui is never called and type keeps its default 0, so saving
		// sends the nickname.
		int value = mActivity.getIntent().getIntExtra("com.qianseit.westore.EXTRA_TITLE",0);
		if(value == R.string.sex){
			title = getString(R.string.sex);
			type = TYPE_GENDER;
			ui(type, null);
		}else if(value == R.string.address_live){
			// Only the address field creates a location client; each fix writes province, city and
			// district joined with no separator into tvAddress.
			locationClient = new MyLocationClient(mContext, new MyLocationClient.MyLocationListener() {
				@Override
				public void location(BDLocation location) {
					tvAddress.setText(location.getProvince()+location.getCity()+location.getDistrict());
				}
			});
			title = getString(R.string.address_live);
			type = TYPE_LIVE;
			ui(type, null);
		}else if(value == R.string.nickname){
			title = getString(R.string.nickname);
			type = TYPE_NICKNAME;
			ui(type, null);
		}else if(value == R.string.personalized_signature){
			title = getString(R.string.personalized_signature);
			type = TYPE_SIGN;
			ui(type, null);
		}
		// The save button is wired here for every field; doEdit reads whichever inputs match type.
		initActionBarForBoth(title, 0, "保存", new ActionBarView.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				doEdit();
			}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		if(v == relMan){
			cbMan.setChecked(true);
			cbGirl.setChecked(false);
		}else if(v == relGirl){
			cbMan.setChecked(false);
			cbGirl.setChecked(true);
		}else if(v == llLive){
			// llLive is visible only in the address mode, the one mode that creates
			// locationClient. Stopping it keeps a later fix from overwriting the address the user
			// is about to pick.
			locationClient.stopLocation();
			// The dialog is built once and reused, and its result replaces the text in tvAddress.
			if(addressDialog == null){
				addressDialog = new AddressChooseDialog(mActivity);
				addressDialog.setOnCityBackResult(new AddressChooseDialog.OnCitylistBackResult() {
					@Override
					public void result(String province, String city, String area) {
						tvAddress.setText(Run.isEmpty(province, "")+Run.isEmpty(city, "")+Run.isEmpty(area, ""));
					}
				});
			}
			addressDialog.show();
		}else{
			super.onClick(v);
		}
		
	}
	
	@Override
	public void ui(int what, Message msg) {
		switch (what) {
		case TYPE_GENDER:
			etMsg.setVisibility(View.GONE);
			llLive.setVisibility(View.GONE);
			break;
		case TYPE_LIVE:
			relGirl.setVisibility(View.GONE);
			relMan.setVisibility(View.GONE);
			etMsg.setVisibility(View.GONE);
			break;
		case TYPE_NICKNAME:
			relGirl.setVisibility(View.GONE);
			relMan.setVisibility(View.GONE);
			llLive.setVisibility(View.GONE);
			tvTip.setText("昵称不能超过10个汉字字符或20个英文字母,支持中英文,数字,下划线.");
			// setMaxEms limits the field's width in ems; the length rule for the user is given in
			// the tip text.
			etMsg.setMaxEms(20);
			break;
		case TYPE_SIGN:
			relGirl.setVisibility(View.GONE);
			relMan.setVisibility(View.GONE);
			llLive.setVisibility(View.GONE);
			tvTip.setText("请输入您的个性签名,限制140字");
			etMsg.setMaxEms(140);
			break;
		default:
			break;
		}
	}
	
	private void doEdit(){
		RequestParams params = new  RequestParams();
		if(type == TYPE_NICKNAME){
			params.addQueryStringParameter("nickname", etMsg.getText().toString().trim());
		}else if(type == TYPE_GENDER){
			// The girl box is tested first, so it wins if both are checked; if neither is checked
			// no gender parameter is sent.
			if(cbGirl.isChecked()){
				params.addQueryStringParameter("gender", "1");
			}else if(cbMan.isChecked()){
				params.addQueryStringParameter("gender", "0");
			}
		}else if(type == TYPE_LIVE){
			// The address is sent exactly as shown in tvAddress, whether it came from the location
			// fix or from the dialog.
			params.addQueryStringParameter("address", tvAddress.getText().toString());
		}else if(type == TYPE_SIGN){
			params.addQueryStringParameter("sign", etMsg.getText().toString().trim());
		}
		HttpUtil.updataUser(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				// On failure the screen stays open with the input kept, so the user can try again.
				if(isSuccess){
					saveUser(result);
					mActivity.finish();
				}
			}
		});
	}
	
	/**
	 * Expects the updated user under "result". A missing field becomes "" through optString; a
	 * missing "result" object throws, the exception is swallowed and the stored user stays as it
	 * was.
	 */
	private void saveUser(JSONObject result){
		try {
			JSONObject userJson = result.getJSONObject("result");
			String userid = userJson.optString("userid");
			String username = userJson.optString("username");
			String email = userJson.optString("email");
			String name = userJson.optString("name");
			String nickname = userJson.optString("nickname");
			String mobile = userJson.optString("mobile");
			String point = userJson.optString("point");
			String gender = userJson.optString("gender");
			String level = userJson.optString("level");
			String address = userJson.optString("address");
			String sign = userJson.optString("sign");
			String headphoto = userJson.optString("headphoto");
			String role = userJson.optString("role");
			UserInfo user = new UserInfo(userid,username,email,name,nickname,mobile,point,gender,level,address,sign,headphoto,role);
			BaseApplication.getInstance().setUserInfo(user);
		} catch (Exception e) {
		}
	}
}
