/*
 * Runs the live-streamer application form: name, address, phone, SMS code, an optional invite
 * code, and photos of both sides of an ID card. Tapping a card image opens an image picker. The
 * chosen file goes to a system crop activity that writes a 17:11 JPEG into preFile, which is
 * stored in imgMap under the side named by type and shown in place. On submit, the text fields are
 * validated and sent. The contentId from the reply is used to upload every stored image, and the
 * screen closes once all uploads succeed. The code button follows a 60-second countdown driven by
 * mHandler.
 */
package com.selnotec.activity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.FileUtil;
import com.selnotec.util.PhotoUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请主播
 */

public class ApplyLiveFragment extends ActionBarFragment {
	private ImageView iv_id_card_front, iv_id_card_back;
	private EditText et_username,et_phone,et_vcode,et_address,et_invite;
	private Button btn_getvcode, btn_submit;
	/**
	 * Screen size in pixels; refresh uses its width to size the card previews.
	 */
	private Point screenSize;

	/**
	 * Request code for the image picker; the crop activity uses the next one, so onActivityResult
	 * can tell the two results apart.
	 */
	private static final int CHOOSE_IMAGES = 291;
	private static final int CROP_IMAGES = 292;

	/**
	 * Keyed by "ivIdCardFront" or "ivIdCardBack", so picking a side again replaces its file; the
	 * size reaches 2 only when both sides are cropped.
	 */
	private Map<String, File> imgMap = new HashMap<String, File>();

	/**
	 * smscode from the last successful code request; while it is empty, submission is refused.
	 */
	private String verifyCode;
	private long countdown_time = 0;
	private Runnable runnable;

	/**
	 * Side the current pick and crop are for; it is set on tap and read when the crop returns and
	 * in refresh.
	 */
	private String type;

	/**
	 * Output file of the current crop; the same File object is stored in imgMap.
	 */
	private File preFile;

	/**
	 * Number of uploads still waiting for a successful reply.
	 */
	private int upFileCount;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_apply_live;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("申请主播");
		screenSize = Run.getScreenSize(mActivity.getWindowManager());
		iv_id_card_front = (ImageView) findViewById(R.id.iv_id_card_front);
		iv_id_card_back = (ImageView) findViewById(R.id.iv_id_card_back);
		et_username = (EditText) findViewById(R.id.et_username);
		et_invite = (EditText) findViewById(R.id.et_invite);
		et_address = (EditText) findViewById(R.id.et_address);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		btn_getvcode = (Button) findViewById(R.id.btn_getvcode);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_getvcode.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_id_card_back.setOnClickListener(this);
		iv_id_card_front.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == btn_getvcode) {
			if (Run.isPhoneNumber(et_phone.getText().toString().trim())) {
				getVcode(et_phone.getText().toString().trim());
			} else {
				showToast("请输入正确的手机号码");
			}
		} else if (v == btn_submit) {
			// vertifyEmptyMessage does not throw; the catch covers the checked exception
			// doUploadMessage declares for URL encoding.
			try {
				String msg=vertifyEmptyMessage();
				if (msg!=null){
					showToast(msg);
				}else {
					doUploadMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == iv_id_card_front) {
			type = "ivIdCardFront";
			// 337: image picker fragment, single selection mode
			startActivityForResult(
					AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), CHOOSE_IMAGES);
		} else if (v == iv_id_card_back) {
			type = "ivIdCardBack";
			startActivityForResult(
					AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), CHOOSE_IMAGES);
		}
	}

	/**
	 * Returns the first failing rule, with checks in this order: required text, both images
	 * present, a code was received, and the code matches. null means the form is valid.
	 */
	private String vertifyEmptyMessage() {
		if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
			return  "姓名不能为空";
		} else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
			return  "联系地址不能为空";
		} else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
			return  "电话不能为空";
		} else if (TextUtils.isEmpty(et_vcode.getText().toString().trim())) {
			return "验证码不能为空";
		} else if (imgMap.size() != 2) {
			return  "您上传图片还没完善,请完善!";
		} else if(TextUtils.isEmpty(verifyCode)){
			return  "验证码不能为空";
		} else if (!TextUtils.equals(verifyCode, et_vcode.getText().toString().trim())){
			return  "验证码错误";
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_IMAGES && resultCode == Activity.RESULT_OK) {
			// Only the first selected path is used.
			List<String> result = data.getStringArrayListExtra("select_result");

			// Each pick gets a new output file, so an earlier crop file is never overwritten.
			preFile = PhotoUtil.newPhotoFile(null);
			Uri preUri = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", preFile);
			Uri sourceUri = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", new File(result.get(0)));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(sourceUri, "image/*");
			// Each app able to handle the crop intent is granted read and write access to both
			// content URIs, so it can read the source and write the output.
			List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				mActivity.grantUriPermission(packageName, preUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mActivity.grantUriPermission(packageName, sourceUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 17);
			intent.putExtra("aspectY", 11);
			intent.putExtra("output", preUri);
			// 340 by 220 keeps the 17:11 ratio: 340/20 = 17 and 220/20 = 11.
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 220);
			// The cropped image is written to the output URI instead of coming back inside the
			// result intent.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
			intent.putExtra("noFaceDetection", true);// 取消人脸识别
			startActivityForResult(intent, CROP_IMAGES);
		} else if (requestCode == CROP_IMAGES && resultCode == Activity.RESULT_OK) {
			// The file is stored only when the crop succeeds, so a cancelled crop leaves imgMap
			// unchanged for that side.
			imgMap.put(type, preFile);
			refresh(preFile);
		} else {
			// Every other result, including a cancelled pick or crop, goes to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void refresh(File file) {
		// Keeps the 17:11 crop ratio at full screen width; a width of 1080 gives 11880/17 = 698
		// after integer division.
		int height = screenSize.x * 11 / 17;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.leftMargin = PixelUtil.dp2px(10);
		params.rightMargin = PixelUtil.dp2px(10);
		params.topMargin=PixelUtil.dp2px(10);
		if (TextUtils.equals(type, "ivIdCardFront")) {
			iv_id_card_front.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			iv_id_card_front.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_id_card_front.setLayoutParams(params);
		} else if (TextUtils.equals(type, "ivIdCardBack")) {
			iv_id_card_back.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			iv_id_card_back.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_id_card_back.setLayoutParams(params);
		}
	}

	private void doUploadMessage() throws Exception {
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		// The invite code is optional and added only when the field has text; the raw text is
		// checked but the trimmed text is sent.
		if (!TextUtils.isEmpty(et_invite.getText())){
			params.addQueryStringParameter("inviteCode", et_invite.getText().toString().trim());
		}
		params.addQueryStringParameter("mobile", et_phone.getText().toString().trim());
		params.addQueryStringParameter("smscode", et_vcode.getText().toString().trim());
		// Only address and name are URL-encoded as UTF-8; phone and code are sent as typed.
		params.addQueryStringParameter("address", URLEncoder.encode(et_address.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("name", URLEncoder.encode(et_username.getText().toString().trim(), "utf-8"));
		HttpUtil.anchormanApply(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject){
				if(isSuccess){
					// contentId ties each image upload to this application.
					upFile(resultObject.optString("contentId"));
					Log.i("contentid",resultObject.optString("contentId"));
				} else {
					showToast(msg);
				}
			}
		});
	}

	private void upFile(final String contentid) {
		// The counter is set to the map size before any request is sent; each successful upload
		// lowers it, and the last one closes the dialog, shows the toast and finishes. A failed
		// upload does not lower it, so the screen stays open.
		upFileCount = imgMap.size();
		for (String key : imgMap.keySet()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", "8");
			params.addQueryStringParameter("contentid", contentid);
			params.addBodyParameter("imageFile", imgMap.get(key));
			HttpUtil.uploadImage(params, new JsonCallBack() {
				@Override
				public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
					if (isSuccess) {
						upFileCount--;
						if (upFileCount == 0){
							ProgressDialog.closeDialog();
							showToast("提交成功");
							mActivity.finish();
						}
					}
				}
			});
		}
	}

	private void getVcode(String phoneNum) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getVCode(phoneNum, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// The countdown starts on any reply, successful or not.
				countdown_time = System.currentTimeMillis();
				enableVreifyCodeButton();

				if (isSuccess) {
					Message message = new Message();
					message.obj = resultObject;
					call(0, message);
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Reads result.smscode from the reply; if the structure is missing, the exception is ignored
	 * and the previous verifyCode stays.
	 */
	@Override
	public void ui(int what, Message msg) {
		try {
			verifyCode = ((JSONObject) msg.obj).getJSONObject("result").optString("smscode");
		} catch (Exception e) {
		}
	}

	/**
	 * Recomputes the whole seconds left from countdown_time and reposts itself every 1000 ms; for
	 * example, 30,500 ms in, 30500/1000 = 30 and 30 remain, and at 60 seconds the button is
	 * enabled again.
	 */
	private void enableVreifyCodeButton() {
		long uptimeMillis = System.currentTimeMillis() - countdown_time;

		long countdown_sec = 60 - uptimeMillis / 1000;
		if (countdown_sec <= 0) {
			btn_getvcode.setEnabled(true);
			btn_getvcode.setText(getString(R.string.login_get_vcode));
		} else {
			btn_getvcode.setEnabled(false);
			btn_getvcode.setText(getString(R.string.login_get_vcode_count_down, countdown_sec));
			runnable = new Runnable() {
				@Override
				public void run() {
					enableVreifyCodeButton();
				}
			};
			mHandler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Photo directory under the app path is deleted before the handler cleanup and does
		// not depend on it.
		FileUtil.delete(new File(FileUtil.getAppPath()+ "/Photo"));
		// runnable is null if no countdown ever started; then neither the callbacks nor messages
		// with what 0 are removed.
		if(runnable!=null){
			mHandler.removeCallbacks(runnable);
			mHandler.removeMessages(0);
		}
	}
}
