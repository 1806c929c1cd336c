/*
 * Shows the signed-in user's profile and starts the editing flows for it. ui reads the
 * application-wide UserInfo on every onStart, so a change saved on an editor screen shows up on
 * return. Each text row opens fragment 322 with the field's string resource id under the title
 * extra. The avatar goes through three steps: an image picker started for
 * REQUEST_CODE_PICKER_AVATAR, the system crop activity for CROP_IMAGES writing into saveFile, then
 * doUpFile, which uploads the image, shows it and records the new head photo path.
 */
package com.selnotec.activity.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.UserInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PhotoUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPerMsgFragment extends ActionBarFragment{

	/**
	 * The two request codes are told apart in onActivityResult; any other code counts as a failed
	 * upload.
	 */
	private static final int REQUEST_CODE_PICKER_AVATAR = 0x22;
	private static final int CROP_IMAGES = 0x13;
	
	private RelativeLayout relHead;
	private RelativeLayout relNickName;
	private RelativeLayout relGender;
	private RelativeLayout relLive;
	private LinearLayout llSign;
	private ImageView ivHead;
	private TextView tvNickname;
	private TextView tvAddress;
	private TextView tvGender;
	private TextView tvSign;
	private UserInfo userInfo;
	/**
	 * Holds the crop target between cropImage and the CROP_IMAGES result; it is cleared on each
	 * new pick.
	 */
	private File saveFile;
	private LinearLayout parentView;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_edit_per_msg;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("我的个人信息");
		parentView = (LinearLayout) findViewById(R.id.parent_view);
		relHead = (RelativeLayout) findViewById(R.id.rel_head_view, true);
		relNickName = (RelativeLayout) findViewById(R.id.rel_nickname, true);
		relGender = (RelativeLayout) findViewById(R.id.rel_gender, true);
		relLive = (RelativeLayout) findViewById(R.id.rel_live, true);
		llSign = (LinearLayout) findViewById(R.id.ll_sign, true);
		
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		ivHead = (ImageView) findViewById(R.id.iv_head);
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Run on every start, not only once, so values changed on the editor screens are shown
		// again when this screen comes back.
		ui(0, null);
	}
	
	@Override
	public void ui(int what, Message msg) {
		userInfo = BaseApplication.getInstance().mUserInfo;
		if(userInfo!=null){
			tvNickname.setText(userInfo.getNickname());
			tvAddress.setText(userInfo.getAddress());
			// Gender "0" shows 男; any other value shows 女.
			if(userInfo.getGender().equals("0")){
				tvGender.setText("男");
			}else{
				tvGender.setText("女");
			}
			try {
				// A null signature shows a prompt; otherwise the stored text is URL-decoded as
				// UTF-8, so "a%20b" or "a+b" both show as "a b".
				tvSign.setText(userInfo.getSign()==null?"您还没有设置个性签名,赶快来设置吧!":URLDecoder.decode(userInfo.getSign(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mImageLoader.displayImage(userInfo.getHeadphoto(), ivHead);
		}
	}
	

	@Override
	public void onClick(View v) {
		if(v == relHead){
			// select_count_mode 0 is passed to the picker; its result is read back as the
			// "select_result" string list.
			startActivityForResult(AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), REQUEST_CODE_PICKER_AVATAR);
		}else if(v == relGender){
			startActivity(AgentActivity.intentForFragment(mActivity, 322).putExtra("com.qianseit.westore.EXTRA_TITLE", R.string.sex));
		}else if(v == relLive){
			startActivity(AgentActivity.intentForFragment(mActivity, 322).putExtra("com.qianseit.westore.EXTRA_TITLE", R.string.address_live));
		}else if(v== relNickName){
			startActivity(AgentActivity.intentForFragment(mActivity, 322).putExtra("com.qianseit.westore.EXTRA_TITLE", R.string.nickname));
		}else if(v == llSign){
			startActivity(AgentActivity.intentForFragment(mActivity, 322).putExtra("com.qianseit.westore.EXTRA_TITLE", R.string.personalized_signature));
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker usually returns null data, which goes past this branch to the final
		// else and shows the failure toast.
		if(requestCode == REQUEST_CODE_PICKER_AVATAR && data !=null ){
			saveFile = null;
			List<String> pathList = data.getStringArrayListExtra("select_result");
			// Only the first selected path is cropped.
			if(pathList.size()>0){
				saveFile = cropImage(pathList.get(0));
			}else{
				showToast("上传失败");
			}
		}else if(requestCode == CROP_IMAGES){
			// A cancelled crop leaves nothing to upload.
			if(saveFile!=null && resultCode == Activity.RESULT_OK){
				doUpFile(saveFile.getPath());
			}
		}else{
			showToast("上传失败");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param path
	 */
	private File cropImage(String path) {
		//创建一个空文件用来存储裁剪后的图片
		File cropImage = PhotoUtil.newPhotoFile(null);
		Uri newUri = FileProvider.getUriForFile(mActivity,"com.ydh6.sports.fileprovider", cropImage);
		File    file = new File(path);
		Uri fileUri = FileProvider.getUriForFile(mActivity,"com.ydh6.sports.fileprovider", file);
		final Intent intent = new Intent("com.android.camera.action.CROP");//裁剪的intent
		intent.setDataAndType(fileUri, "image/*");
		List<ResolveInfo> resInfoList = mActivity.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			mActivity.grantUriPermission(packageName, newUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mActivity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_IMAGES);
		return cropImage;
	}
	
	/**
	 * header is a local file path. The image goes in the multipart field imageFile with query
	 * parameter type "1".
	 */
	private void doUpFile(String header){
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type","1");
		params.addBodyParameter("imageFile",new File(header));
		HttpUtil.upFile(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject result) {
				try {
					// The new path is read from the first entry of "imagelist". It is shown only
					// when isSuccess is true but stored in the user info whenever parsing works; a
					// missing array or entry throws and nothing changes.
					JSONArray json = result.getJSONArray("imagelist");
					JSONObject userJson = json.getJSONObject(0);
					if(isSuccess){
						mImageLoader.displayImage(userJson.optString("imagepath"), ivHead);
					}
					BaseApplication.getInstance().mUserInfo.setHeadphoto(userJson.optString("imagepath"));
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	

}
