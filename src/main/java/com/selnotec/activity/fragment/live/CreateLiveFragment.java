/*
 * Runs a screen that either shows the user's existing live room or a form to create one, depending
 * on what the live-detail request returns. Each resume calls getLiveDetail; a parsed "live" object
 * fills the room card and requests capture permissions, while a failed request or missing "live"
 * key loads categories and shows the create form. Creating works in steps: pick an image, crop it
 * into preFile, check the fields, create the live entry, then upload the cover under the returned
 * content id. Tapping the room view registers a play URL with the server and then opens
 * RecorderActivity with the matching push URL.
 */
package com.selnotec.activity.fragment.live;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.letv.recorder.util.MD5Utls;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.activity.lecloud.RecorderActivity;
import com.selnotec.bean.CategoryLive;
import com.selnotec.bean.LiveBean;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PhotoUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveFragment extends ActionBarFragment {
    /**
     * Stays null until getLiveDetail parses one; this code makes live_view visible only after
     * that, and its click handler reads the id from here.
     */
    private LiveBean liveBean;

    private TextView tv_category;
    private TextView tv_content;
    private TextView tv_status;
    private TextView tv_people_count;
    private ImageView image;
    private View create_view;
    private View live_view;

    /**
     * Null until the category list loads, so taps on the category field do nothing before then.
     */
    private AlertDialog.Builder categoryBuilder;
    /**
     * Kept in the same order as the names shown in the dialog, so a dialog index selects the
     * matching category.
     */
    private List<CategoryLive> categoryLives;
    private TextView category;
    private EditText et_title;
    private EditText et_content;
    private ImageView iv_image;
    private Button btn_submit;

    private static final int CHOOSE_IMAGES = 291;
    private static final int CROP_IMAGES = 292;

    /**
     * Cropped cover file: assigned when cropping starts, reset to null if the crop is cancelled,
     * and checked by validation before submit.
     */
    private File preFile;
    private Point screenSize;

    /**
     * Set only by choosing an item in the category dialog; an empty value blocks submission.
     */
    private String categoryId;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_create_live;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("创建直播");
        image = findViewById(R.id.image);
        tv_category = findViewById(R.id.tv_category);
        tv_content = findViewById(R.id.tv_content);
        tv_status = findViewById(R.id.tv_status);
        tv_people_count = findViewById(R.id.tv_people_count);
        create_view = findViewById(R.id.create_view);
        live_view = findViewById(R.id.live_view);

        category = findViewById(R.id.category);
        et_title = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);
        iv_image = findViewById(R.id.iv_image);
        btn_submit = findViewById(R.id.btn_submit);

        iv_image.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        category.setOnClickListener(this);

        live_view.setOnClickListener(this);

        // Its width is used later to size the cover preview to the crop's 17:11 ratio.
        screenSize = Run.getScreenSize(mActivity.getWindowManager());
    }

    @Override
    public void onResume() {
        // Runs again on every return to this screen, including after the picker and crop
        // activities, so the detail request and its progress dialog repeat each time.
        super.onResume();
        getLiveDetail();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_image) {
            // The picker's chosen paths come back in onActivityResult under CHOOSE_IMAGES.
            startActivityForResult(AgentActivity.intentForFragment(mContext, 337)
                    .putExtra("select_count_mode", 0), CHOOSE_IMAGES);

        } else if (v == btn_submit) {
            // A null message means every field passed; otherwise only the first problem is shown.
            final String msg = vertifyEmptyMessage();
            if (msg == null) {
                try {
                    doUploadMessage();
                } catch (Exception e) {
                    // Reached when URL-encoding the title or content throws inside
                    // doUploadMessage.
                    e.printStackTrace();
                }
            } else {
                showToast(msg);
            }
        } else if (v == category) {
            if (categoryBuilder != null)
                categoryBuilder.show();
        } else if (v == live_view) {
            // Both URLs are built in the same click so they share one timestamp and stream name.
            final String pushUrl = createStreamUrl(true);
            final String playUrl = createStreamUrl(false);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("playUrl", playUrl);
            params.addQueryStringParameter("liveId", liveBean.getId());
            HttpUtil.startLive(params, new JsonCallBack() {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    // The recorder opens only after the server accepts the play URL; the push URL
                    // it streams to is never sent to the server here.
                    if (isSuccess) {
                        Intent intent = new Intent(mActivity, RecorderActivity.class);
                        intent.putExtra("streamUrl", pushUrl);
                        intent.putExtra("liveId", liveBean.getId());
                        intent.putExtra("isVertical", true);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Builds an RTMP URL whose stream name is the current user id and whose tm is local time to
     * the second as 14 digits. A host containing "push" gets every occurrence replaced by "pull"
     * for the play URL; a host without it is left unchanged.
     */
    private String createStreamUrl(boolean isPush) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String tm = format.format(new Date());
        String streamName = BaseApplication.getInstance().getUserId_2();
        String domainName = getString(R.string.live_push_host);
        String appkey = "YOUR_APP_KEY";
        String sign = "";
        if (isPush)
            sign = MD5Utls.stringToMD5(streamName + tm + appkey);
        else {
            sign = MD5Utls.stringToMD5(streamName + tm + appkey + "lecloud");
            domainName = domainName.replaceAll("push", "pull");
        }
        // The push and pull URLs share the stream name and timestamp but differ in sign, and in
        // host when the host setting names a push host.
        // The sign is the MD5 of stream name + tm + appkey, and the pull sign also appends
        // "lecloud".
        return "rtmp://" + domainName + "/live/" + streamName + "?tm=" + tm + "&sign=" + sign;
    }

    /**
     * Asks for all four permissions together if any of camera, audio or storage is missing;
     * nothing is requested when all three are granted.
     */
    public void checkSelfPermission() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    /**
     * Checks run in order: category, blank title, title length, blank description, cover file. A
     * two-character title such as "ab" passes the blank check and stops at the length check.
     */
    private String vertifyEmptyMessage() {
        if (TextUtils.isEmpty(categoryId)) {
            return "请选择直播分类";
        } else if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
            return "标题不能为空";
        } else if (et_title.getText().toString().length() < 4) {
            return "标题不能少于4个字";
        } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            return "描述不能为空";
        } else if (preFile == null) {
            return "您上传图片还没完善,请完善!";
        }
        return null;
    }

    /**
     * Declares Exception because URLEncoder.encode with a named charset throws a checked
     * exception. Title and description are trimmed and UTF-8 encoded before being added as query
     * parameters.
     */
    private void doUploadMessage() throws Exception {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("categoryId", categoryId);
        params.addQueryStringParameter("pushUrl", "www.baidu.com");
        params.addQueryStringParameter("playUrl", "www.baidu.com");
        params.addQueryStringParameter("title", URLEncoder.encode(et_title.getText().toString().trim(), "utf-8"));
        params.addQueryStringParameter("content", URLEncoder.encode(et_content.getText().toString().trim(), "utf-8"));
        HttpUtil.createLive(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // A successful create hands its contentId to upFile, which attaches the cropped
                // cover to that entry.
                if (isSuccess) {
                    upFile(resultObject.optString("contentId"));
                    Log.i("contentid", resultObject.optString("contentId"));
                } else {
                    showToast(msg);
                }
            }
        });
    }


    /**
     * The progress dialog opened in doUploadMessage is closed on success, and then the activity
     * finishes.
     */
    private void upFile(String contentid) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "9");
        params.addQueryStringParameter("contentid", contentid);
        // Sent as a multipart body part, unlike the query string parameters above.
        params.addBodyParameter("imageFile", preFile);
        HttpUtil.uploadImage(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    ProgressDialog.closeDialog();
                    showToast("提交成功");
                    mActivity.finish();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_IMAGES && resultCode == Activity.RESULT_OK) {
            // Only the first selected path is used for cropping.
            final List<String> pathList = data.getStringArrayListExtra("select_result");
            //图片剪裁
            preFile = PhotoUtil.newPhotoFile(null);
            Uri newUri = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", preFile);
            Uri dataUrl = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", new File(pathList.get(0)));
            //调用系统裁剪页面
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(dataUrl, "image/*");
            // Content URIs from FileProvider are unreadable to other apps without explicit grants,
            // so every activity that can handle the crop intent gets read and write access to both
            // the source and the output URI.
            List<ResolveInfo> resolvedIntentActivities = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, newUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.grantUriPermission(packageName, dataUrl, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            // A 17:11 ratio matches the 340x220 output, which is 17x20 by 11x20.
            intent.putExtra("aspectX", 17);
            intent.putExtra("aspectY", 11);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 220);
            // With return-data false, the cropped image goes to the EXTRA_OUTPUT file rather than
            // coming back inside the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, CROP_IMAGES);
        } else if (requestCode == CROP_IMAGES && resultCode == Activity.RESULT_OK) {
            refresh(preFile);
        } else if (requestCode == CROP_IMAGES) {
            // A cancelled crop leaves no cover to upload.
            preFile = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    private void refresh(File file) {
        // Keeps the preview at the crop's 17:11 ratio using integer division; a 1080-pixel-wide
        // screen gives 1080*11/17 = 698.
        int height = screenSize.x * 11 / 17;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.leftMargin = PixelUtil.dp2px(10f);
        params.rightMargin = PixelUtil.dp2px(10f);
        params.topMargin = PixelUtil.dp2px(10f);
        // Decodes the whole file at full size; FIT_XY then stretches it to fill the computed box.
        iv_image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_image.setLayoutParams(params);
    }

    private void getLiveDetail() {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        HttpUtil.getLiveDetail(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        // getString throws JSONException when "live" is absent, and that exception
                        // switches the screen to the create form.
                        String live = resultObject.getString("live");
                        liveBean = new Gson().fromJson(live, LiveBean.class);
                        // The edit button is installed only once a live room exists, and it passes
                        // the parsed bean along to the next screen.
                        initActionBarForBoth("我的直播厅", R.drawable.icon_edit, null,
                                new ActionBarView.onRightImageButtonClickListener() {
                            @Override
                            public void onClick() {
                                if (liveBean != null) {
                                    startActivity(AgentActivity.intentForFragment(mActivity,
                                            384)
                                            .putExtra("com.qianseit.westore.EXTRA_DATA", liveBean));
                                }
                            }
                        });
                        mImageLoader.displayImage(liveBean.getCover(), image);
                        tv_content.setText(liveBean.getTitle());
                        // Status 0 shows the first label; every other value shows the second.
                        if (liveBean.getStatus() == 0)
                            tv_status.setText("直播中");
                        else
                            tv_status.setText("未直播");
                        tv_people_count.setText(liveBean.getLooks() + "人");
                        tv_category.setText(liveBean.getCategory().getName());

                        live_view.setVisibility(View.VISIBLE);
                        // Permissions for recording are asked for as soon as an existing room is
                        // shown, before the user taps to go live.
                        checkSelfPermission();
                    } catch (JSONException e) {
                        // Both the missing "live" case and the failed request load categories and
                        // reveal the create form.
                        getCategoryList();
                        live_view.setVisibility(View.GONE);
                        create_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    getCategoryList();
                    create_view.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void getCategoryList() {
        HttpUtil.getLiveCategoryList(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    categoryLives = new Gson().fromJson(resultObject.optString("liveCategoryList"),
                            new TypeToken<List<CategoryLive>>() {
                            }.getType());
                    // Names are copied in list order so dialog positions line up with
                    // categoryLives indices.
                    String[] strings = new String[categoryLives.size()];
                    for (int i = 0; i < categoryLives.size(); i++) {
                        strings[i] = categoryLives.get(i).getName();
                    }
                    categoryBuilder = new AlertDialog.Builder(mActivity)
                            .setTitle("直播分类")
                            .setSingleChoiceItems(strings, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking an item closes the dialog right away; the chosen id
                                    // goes to categoryId, which validation requires.
                                    dialog.dismiss();
                                    CategoryLive categoryLive = categoryLives.get(which);
                                    categoryId = categoryLive.getId();
                                    category.setText("直播类别：" + categoryLive.getName());
                                }
                            });
                }
            }
        });

    }
}
