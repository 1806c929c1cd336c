/*
 * Drives a shop-opening application form: when a user id is stored, it asks the server for the
 * account's status and, if that status is not "0", overlays a message view on the form. Tapping
 * either ID-card image opens a picker, then the system crop activity, and the cropped file goes
 * into imgMap under the key held in type and is shown in the matching ImageView. The code button
 * fetches an SMS code, keeps the returned code in verifyCode and runs a 60-second countdown
 * through mHandler. Submit validates the fields, posts the text fields, then uploads each stored
 * image against the returned contid and finishes the activity once every upload reports success.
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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.FileUtil;
import com.selnotec.util.PhotoUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开店申请
 */
public class OpenShopFragment extends ActionBarFragment {

    private static final int CHOOSE_IMAGES = 291;
    private static final int CROP_IMAGES = 292;

    private JSONObject myMsgJson;
    /**
     * Key of the image being picked, "ivIdCardFront" or "ivIdCardBack"; set on click and read
     * again when the crop returns, to pick the map entry and the view to update.
     */
    private String type;
    /**
     * Cropped files by type key; picking the same side again replaces its entry, so a complete
     * form holds exactly two entries, one per side.
     */
    private Map<String, File> imgMap = new HashMap<>();
    /**
     * Uploads still waiting for a successful reply; set to imgMap.size() before the requests go
     * out and decremented in each success callback.
     */
    private int upFileCount;
    private ImageView ivIdCardFront;
    private ImageView ivIdCardBack;
    private EditText etAddress;
    private EditText etPhone;
    private EditText etVcode;
    private Button btnGetVCode;
    private Button btnSubmit;
    /**
     * Crop output file, created before the crop starts and stored in imgMap only if the crop
     * returns RESULT_OK.
     */
    private File preFile;
    private Point screenSize;

    /**
     * SMS code from the last successful code request; submit compares the typed code against it.
     */
    private String verifyCode;
    /**
     * Time in milliseconds when the last code reply arrived; the countdown measures its 60 seconds
     * from here.
     */
    private long countdown_time = 0;
    /**
     * Latest countdown tick, kept so onDestroy can remove it from mHandler.
     */
    private Runnable runnable;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_open_shop;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft(getString(R.string.open_sotre));
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        // Without a stored user id the login screen is opened and the form views are not looked
        // up.
        if(BaseApplication.getInstance().getUserId_2() == null){
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        }else{
            doGetMyInfoMsg();
            initView();
        }
    }

    private void initView(){
        // The two images and both buttons are looked up with the extra true argument, unlike the
        // text fields, and these are the views onClick reacts to.
        ivIdCardFront=(ImageView)findViewById(R.id.iv_id_card_front,true);
        ivIdCardBack=(ImageView)findViewById(R.id.iv_id_card_back,true);
        etAddress=(EditText) findViewById(R.id.et_address);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVcode = (EditText) findViewById(R.id.et_vcode);
        btnGetVCode = (Button)findViewById(R.id.btn_getvcode, true);
        btnSubmit=(Button)findViewById(R.id.btn_submit, true);
        // Its width sets the preview height in refresh.
        screenSize = Run.getScreenSize(mActivity.getWindowManager());

    }

    private View checkView;
    /**
     * Inflates the status layout, sets the given text and adds it through addShowView.
     */
    private void initCheckView(String msg){
        checkView = mInflater.inflate(R.layout.checking_view, null);
        TextView tvMsg = (TextView)checkView.findViewById(R.id.tv_check);
        tvMsg.setText(msg);
        addShowView(checkView);
    }

    private void doCheck(){
        ProgressDialog.openDialog(mActivity, false);
        HttpUtil.checkValidate("1", new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try{
                    if(isSuccess){
                        final String status = resultObject.optString("status", "2");
                        if(TextUtils.equals("0", status)){//未验证
                            initView();
                        }else if(TextUtils.equals("1", status)){//未通过
                            initCheckView(resultObject.optString("message"));
                        }else if(TextUtils.equals("2", status)){//审核中
                            initCheckView("正在审核中...");
                        }
                    }
                }catch(Exception e){

                }
            }
        });
    }

    private void doGetMyInfoMsg(){

        // Any status other than "0", including a missing one, which defaults to "2", shows the
        // "alert" text; a failed reply or a thrown exception leaves the form as it is.
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getMyInfo(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                try{
                    if(isSuccess){
                        String status = resultObject.optString("status", "2");
                        if(!TextUtils.equals("0",status)){
                            initCheckView(resultObject.optString("alert"));
                        }
                    }
                }catch(Exception e){

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both images open the same picker with select_count_mode 0; only type tells their results
        // apart.
        if (v==ivIdCardFront){
            type = "ivIdCardFront";
            startActivityForResult(AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), CHOOSE_IMAGES);
        }
        else if (v==ivIdCardBack){
            type = "ivIdCardBack";
            startActivityForResult(AgentActivity.intentForFragment(mContext, 337).putExtra("select_count_mode", 0), CHOOSE_IMAGES);
        } else if(v == btnGetVCode){
            // The code is requested only for a number that Run.isPhoneNumber accepts.
            if (Run.isPhoneNumber(etPhone.getText().toString().trim())) {
                getVcode(etPhone.getText().toString().trim());
            } else {
                showToast("请输入正确的手机号码");
            }
        }else if (v==btnSubmit){
            // The upload starts only when vertifyEmptyMessage returns null.
            String msg = vertifyEmptyMessage();
            if(msg != null){
                showToast(msg);
            }else{
                doUploadMessage();
            }
        }

        // super.onClick runs for every click after the handling above.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==CHOOSE_IMAGES && resultCode==Activity.RESULT_OK){
            // Only the first selected path is cropped.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            preFile = PhotoUtil.newPhotoFile(null);
            //调用系统剪裁
            Uri newUri = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", preFile);
            // Both the source image and the output file are passed as content URIs from the app's
            // FileProvider.
            Uri dataUrl = FileProvider.getUriForFile(mActivity, "com.ydh6.sports.fileprovider", new File(pathList.get(0)));
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(dataUrl, "image/*");
            // Each activity that can handle the crop intent gets read and write access to both
            // URIs, as it reads the source and writes the output.
            List<ResolveInfo> resolvedIntentActivities = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, newUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.grantUriPermission(packageName, dataUrl, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            // aspectX,aspectY 是宽高的比例
            intent.putExtra("aspectX", 17);
            // The 17:11 ratio matches the 340x220 output (340/20 = 17, 220/20 = 11) and the height
            // formula in refresh.
            intent.putExtra("aspectY", 11);
            //设置要保存的路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
            // outputX,outputY 是剪切的图片的宽高
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 220);
            // With return-data false the crop is written to the EXTRA_OUTPUT file instead of
            // coming back in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, CROP_IMAGES);
        }
        else if(requestCode == CROP_IMAGES && resultCode == Activity.RESULT_OK){
            // A cancelled pick or crop falls through to super and leaves imgMap unchanged.
            imgMap.put(type,preFile);
            refresh(preFile);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refresh(File file) {

        // Keeps the 17:11 ratio against screen width; a 1080 px wide screen gives 1080*11/17 =
        // 698, the integer division dropping the fraction.
        int H=screenSize.x*11/17;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,H);
        params.leftMargin= PixelUtil.dp2px(10);
        params.rightMargin=PixelUtil.dp2px(10);
        params.topMargin=PixelUtil.dp2px(10);

        // Only the view that type names is updated; any other value leaves both images as they
        // were.
        if (TextUtils.equals(type,"ivIdCardFront")){
            ivIdCardFront.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            ivIdCardFront.setScaleType(ImageView.ScaleType.FIT_XY);
            ivIdCardFront.setLayoutParams(params);

        }else if (TextUtils.equals(type,"ivIdCardBack")){
            ivIdCardBack.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            ivIdCardBack.setScaleType(ImageView.ScaleType.FIT_XY);
            ivIdCardBack.setLayoutParams(params);
        }
    }

    /**
     * Sends type "1" with the trimmed phone, code and address; on success the returned contid
     * links the image uploads to this submission, on failure the server message is shown.
     */
    private void doUploadMessage(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type","1");
        params.addQueryStringParameter("mobile", etPhone.getText().toString().trim());
        params.addQueryStringParameter("smscode", etVcode.getText().toString().trim());
        params.addQueryStringParameter("address", etAddress.getText().toString().trim());

        HttpUtil.uploadValidate(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    upFile(resultObject.optString("contid"));
                    Log.i("contentid", resultObject.optString("contid"));
                }else{
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Each image goes out as its own request with type "6", the contentid and the file in the
     * imageFile body field.
     */
    private void upFile(final String contentid){
        upFileCount = imgMap.size();
        Iterator<String> iterator = imgMap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("type", "6");
            params.addQueryStringParameter("contentid", contentid);
            params.addBodyParameter("imageFile", imgMap.get(key));
            HttpUtil.upFile(params, new JsonCallBack() {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if (isSuccess) {
                        upFileCount--;
                        // Only when the count reaches zero, after every upload reported success,
                        // is the toast shown and the activity closed; an upload reply without
                        // success keeps the count above zero and the screen open.
                        if(upFileCount == 0){
                            showToast("提交成功");
                            mActivity.finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ui(int what, Message msg) {
        try {
            verifyCode = ((JSONObject) msg.obj).getJSONObject("result").optString("smscode");
        } catch (Exception e) {}
    }

    private void getVcode(String mobile) {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getVCode(mobile, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The countdown starts on any reply, success or not, so a failed request also
                // locks the button for 60 seconds.
                countdown_time = System.currentTimeMillis();
                enableVreifyCodeButton();
                if (isSuccess) {
                    Message message = new Message();
                    message.obj = resultObject;
                    ui(0, message);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void enableVreifyCodeButton() {
        // Remaining seconds are 60 minus whole seconds elapsed; 2500 ms after the reply gives 60 -
        // 2 = 58.
        long remainTime = 60 - (System.currentTimeMillis() - countdown_time) / 1000;
        if (remainTime <= 0) {
            btnGetVCode.setEnabled(true);
            btnGetVCode.setText(getString(R.string.login_get_vcode));
        } else {
            btnGetVCode.setEnabled(false);
            btnGetVCode.setText(getString(R.string.login_get_vcode_count_down, remainTime));
            // While time remains the method reposts itself every second; each tick replaces
            // runnable so onDestroy can remove the pending one.
            runnable=new Runnable() {
                @Override
                public void run() {
                    enableVreifyCodeButton();
                }
            };
            mHandler.postDelayed(runnable, 1000L);
        }
    }

    /**
     * Checks run in order and the first failure's message is returned: address, phone, typed code,
     * exactly two images, a received code, then a match with the typed code; null means all
     * passed.
     */
    private String vertifyEmptyMessage(){
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())){
            return "联系地址不能为空";
        }
        else if (TextUtils.isEmpty(etPhone.getText().toString().trim())){
            return "联系电话不能为空";
        }
        else if (TextUtils.isEmpty(etVcode.getText().toString().trim())) {
            return "验证码不能为空";
        }
        else if (imgMap.size() != 2){
            return "您的上传图片还没完善,请完善!";
        }
        else if(TextUtils.isEmpty(verifyCode)){
            // No code was received from the server, and the text shown is the same as for an empty
            // typed code.
            return "验证码不能为空";
        }
        else if(!TextUtils.equals(verifyCode, etVcode.getText().toString().trim())){
            return "验证码错误";
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the Photo folder under FileUtil.getAppPath().
        FileUtil.delete(new File(FileUtil.getAppPath() + "/Photo"));
        // Removing the pending tick stops the countdown from touching the button after
        // destruction.
        mHandler.removeCallbacks(runnable);
        mHandler.removeMessages(0);
    }
}
