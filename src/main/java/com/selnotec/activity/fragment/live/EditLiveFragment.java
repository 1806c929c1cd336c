/*
 * Edits an existing live entry. It fills the form from the LiveBean passed in the arguments, loads
 * the category list for a choice dialog, and lets the user pick a new cover, which goes through an
 * image picker and then a crop screen. On submit the fields are checked and the text changes are
 * sent. After that request succeeds, the new cover in preFile is uploaded before the activity
 * closes; with no new cover the activity closes at once. preFile and categoryId are the state
 * shared by the result handlers, the dialog and the submit path.
 */
package com.selnotec.activity.fragment.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.CategoryLive;
import com.selnotec.bean.LiveBean;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PhotoUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class EditLiveFragment extends ActionBarFragment {
	private static final int CHOOSE_IMAGES = 0x123;
	private static final int CROP_IMAGES = 0x124;
	private ImageView iv_image;
	private Button btn_submit;
	private EditText et_title, et_content;
	private Point screenSize;
	private File preFile;
	private TextView category;
	private String categoryId;
	/**
	 * Stays null until the category list has loaded, so tapping the category row does nothing
	 * before then.
	 */
	private AlertDialog.Builder categoryBuilder;
	private View create_view;
	private List<CategoryLive> categoryLives;
	private LiveBean liveBean;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_edit_live;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("创建直播");
		create_view = findViewById(R.id.create_view);
		category = (TextView) findViewById(R.id.category);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_image.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		category.setOnClickListener(this);
		screenSize = Run.getScreenSize(mActivity.getWindowManager());
		liveBean = (LiveBean) getArguments().getSerializable("com.qianseit.westore.EXTRA_DATA");
		// The cover box keeps a 16:9 shape from the screen width, so a 1080 px wide screen gives
		// 1080 * 9 / 16 = 607 px after integer division.
		int height = screenSize.x * 9 / 16;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.leftMargin = PixelUtil.dp2px(10);
		params.rightMargin = PixelUtil.dp2px(10);
		params.topMargin = PixelUtil.dp2px(10);
		iv_image.setLayoutParams(params);
		// When no bean is passed, the form starts empty and categoryId stays null until a category
		// is chosen.
		if(liveBean != null) {
			categoryId = liveBean.getCategory().getId();
			category.setText("直播类别：" + liveBean.getCategory().getName());
			et_title.setText(liveBean.getTitle());
			et_content.setText(liveBean.getContent());
			mImageLoader.displayImage(liveBean.getCover(), iv_image);
		}
		getCategoryList();
	}

	@Override
	public void onClick(View v) {
		if (v == iv_image) {
			// The picker's chosen paths come back to onActivityResult under CHOOSE_IMAGES, in the
			// "select_result" list.
			startActivityForResult(AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), CHOOSE_IMAGES);
		} else if (v == btn_submit) {
			String msg = vertifyEmptyMessage();
			if (msg == null) {
				try {
					doUploadMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showToast(msg);
			}
		} else if (v == category) {
			if (categoryBuilder != null) {
				categoryBuilder.show();
			}
		}
	}

	/**
	 * Checks run in order and the first failure's message is returned; null means all fields pass.
	 */
	private String vertifyEmptyMessage() {
		String varifyMessage = null;
		if (TextUtils.isEmpty(categoryId)) {
			return "请选择直播分类";
		} else if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
			return "标题不能为空";
		} else if (et_title.getText().toString().length() < 4) {
			return "标题不能少于4个字";
		} else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			return "描述不能为空";
		}
		return varifyMessage;
	}

	private void doUploadMessage() throws Exception{
		ProgressDialog.openDialog(mActivity);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("categoryId", categoryId);
		params.addQueryStringParameter("pushUrl", "www.baidu.com");
		params.addQueryStringParameter("playUrl", "www.baidu.com");
		// Title and description are trimmed and URL-encoded as UTF-8 before being added as query
		// parameters.
		params.addQueryStringParameter("title", URLEncoder.encode(et_title.getText().toString().trim(), "utf-8"));
		params.addQueryStringParameter("content", URLEncoder.encode(et_content.getText().toString().trim(), "utf-8"));
		HttpUtil.editLive(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess){
					// A cover is uploaded only after the text edit succeeds, so the activity
					// closes on whichever request comes last.
					if(preFile != null) {
						upFile(liveBean.getId());
					} else{
						showToast("修改成功");
						mActivity.finish();
					}
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Sends preFile as the multipart "imageFile" body for the given content id. The activity
	 * closes only on success; a failed upload leaves the screen open with no message.
	 */
	private void upFile(String contentid){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "9");
		params.addQueryStringParameter("contentid", contentid);
		params.addBodyParameter("imageFile", preFile);
		HttpUtil.uploadImage(params, new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess) {
					showToast("修改成功");
					mActivity.finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_IMAGES && resultCode == Activity.RESULT_OK) {
			List<String> pathList = data.getStringArrayListExtra("select_result");
			// preFile is replaced before cropping, and cleared again if the crop is cancelled.
			preFile = PhotoUtil.newPhotoFile(null);
			// Both files are exposed as content URIs through the app's FileProvider: the new empty
			// file receives the crop output, and the first picked path is the crop source.
			Uri newUri = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", preFile);
			Uri dataUrl = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", new File(pathList.get(0)));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(dataUrl, "image/*");
			// Content URIs need explicit grants, so read and write access is granted to every
			// activity that can handle the crop intent.
			List<ResolveInfo> resolvedIntentActivities = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
				String packageName = resolvedIntentInfo.activityInfo.packageName;
				mActivity.grantUriPermission(packageName, newUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mActivity.grantUriPermission(packageName, dataUrl, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			// The 17:11 aspect matches the 340 x 220 output size, since 340 / 20 = 17 and 220 / 20
			// = 11.
			intent.putExtra("aspectX", 17);
			intent.putExtra("aspectY", 11);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 220);
			// The crop is written to the EXTRA_OUTPUT URI instead of being returned as a bitmap in
			// the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CROP_IMAGES);
		} else if (requestCode == CROP_IMAGES && resultCode == Activity.RESULT_OK) {
			// On success the cropped file is shown; it stays in preFile until submit uploads it.
			refresh(preFile);
		} else if (requestCode == CROP_IMAGES) {
			// A cancelled crop leaves no new cover to upload.
			preFile = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Decodes the whole file into a bitmap and stretches it to fill the fixed 16:9 box.
	 */
	private void refresh(File path) {
		iv_image.setImageBitmap(BitmapFactory.decodeFile(path.getPath()));
		iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void getCategoryList() {
		HttpUtil.getLiveCategoryList( new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if(isSuccess) {
					// The names array keeps the server's order, so the dialog index "which" maps
					// straight back into categoryLives.
					categoryLives = new Gson().fromJson(resultObject.optString("liveCategoryList"), new TypeToken<List<CategoryLive>>() {
					}.getType());
					String[] strings = new String[categoryLives.size()];
					for(int i=0; i<categoryLives.size(); i++){
						strings[i] = categoryLives.get(i).getName();
					}
					// An initial checked index of -1 means no item is preselected, even when the
					// form came with a category.
					categoryBuilder = new AlertDialog.Builder(mActivity).setTitle("直播分类").setSingleChoiceItems(strings, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CategoryLive categoryLive = categoryLives.get(which);
							categoryId = categoryLive.getId();
							category.setText("直播类别：" + categoryLive.getName());
						}
					});;
				}
			}
		});
	}
}
