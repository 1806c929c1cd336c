/*
 * Collects a bank card number, a phone number with its SMS code, and cropped photos of both sides
 * of an ID card, then submits them in two stages. Tapping an image button records the side in type
 * and opens an image picker; the picked file goes to the system crop action, and a successful crop
 * stores the output in imgMap under that side and shows it. Requesting a code starts a 60-second
 * button countdown and stores the code the server returns. Submitting checks the fields locally,
 * posts the text fields with uploadValidate, and only after that succeeds uploads each image,
 * finishing the activity when every upload has succeeded.
 */
package com.selnotec.activity.fragment.fight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交身份信息页面
 * 
 */
public class FightIdentityFragment extends ActionBarFragment {

    private ImageButton ibFront, ibBack;
    private Button btnVcode, btnSubmit;
    private EditText etBank, etPhone, etVcode;
    
    private Point screenSize;
    private String type;
    
    /**
     * Keyed by the value of type when the crop returns, so re-picking a side replaces its file;
     * submission requires exactly two entries.
     */
    private Map<String,File> imgMap=new HashMap<String,File>();
    
    /**
     * Request codes that let onActivityResult tell the picker result from the crop result.
     */
    private static final int CHOOSE_IMAGES = 291,CROP_IMAGES = 292;
    
    /**
     * Crop output for the pick in progress, created before the crop starts and read when it
     * returns OK.
     */
    private File preFile;
    
    /**
     * Code parsed from the server response; while it is null, the local check always reports a
     * wrong code.
     */
    private String verifyCode;
    
    /**
     * Uploads still pending; each successful upload callback decrements it.
     */
    private int upFileCount;

    
    /**
     * Time in milliseconds of the last code response; at 0 the countdown computes a negative
     * remainder, so the button stays enabled.
     */
    private long countdown_time = 0;
    /**
     * Last scheduled countdown tick, kept so onDestroy can cancel it.
     */
    private Runnable runnable;
    
    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_upload_identity;
    }
    
    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("上传身份证");
        ibFront = (ImageButton) findViewById(R.id.ib_fight_img_front, true);
        ibBack = (ImageButton) findViewById(R.id.ib_fight_img_back, true);
        
        etBank = (EditText) findViewById(R.id.et_bank_number);
        etPhone = (EditText) findViewById(R.id.et_phone_number);
        etVcode = (EditText) findViewById(R.id.et_vcode);
        btnVcode = (Button) findViewById(R.id.btn_getvcode, true);
        
        btnSubmit = (Button) findViewById(R.id.btn_upload_identity_submit,true);
        
        // Screen width later sizes the image previews in refresh.
        screenSize = Run.getScreenSize(mActivity.getWindowManager());
    }
    
    @Override
    public void onClick(View v) {
        // type must be set before the picker opens, because both result branches read it to choose
        // the slot.
        if(v==ibFront) {
            type = "ibFront";
            startActivityForResult(AgentActivity.intentForFragment(mContext, 337).
                putExtra("select_count_mode", 0), CHOOSE_IMAGES);
        }else if(v==ibBack) {
            type = "ibBack";
            startActivityForResult(AgentActivity.intentForFragment(mContext, 337).
                putExtra("select_count_mode", 0), CHOOSE_IMAGES);
        }else if(v==btnVcode){
            if (Run.isPhoneNumber(etPhone.getText().toString().trim())) {
                getVcode(etPhone.getText().toString().trim());
            } else {
                showToast("请输入正确的手机号码");
            }
        }else if(v==btnSubmit){
            // A null message means every check passed.
            String msg=vertifyEmptyMessage();
            if(msg==null){
                doUploadMessage();
            }else{
                showToast(msg);
            }
        }else{
            super.onClick(v);
        }
    }
    
    /**
     * Images are uploaded only after this text-field request reports success, so a rejected
     * validation sends no files.
     */
    private void doUploadMessage(){
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("type", "0");
        params.addQueryStringParameter("mobile",etPhone.getText().toString().trim());
        params.addQueryStringParameter("banknumber", etBank.getText().toString().trim());
        params.addQueryStringParameter("smscode", etVcode.getText().toString().trim());
        HttpUtil.uploadValidate(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if(isSuccess){
                    upFile();
                }else{
                    showToast(msg);
                }
            };
        });
    }
    
    private void upFile(){
        // The counter is set before any request starts, so no early callback can reach zero. With
        // two images it goes 2, 1, 0, and the second success finishes the activity; a failed
        // upload leaves it above zero and the screen open.
        upFileCount=imgMap.size();
        Iterator<String> iterator = imgMap.keySet().iterator();
        while(iterator.hasNext()){
            String key =iterator.next();
            RequestParams params=new RequestParams();
            params.addQueryStringParameter("type", "5");
            // Each request carries one file under "imageFile"; the map key itself is not sent.
            params.addBodyParameter("imageFile", imgMap.get(key));
            
            HttpUtil.upFile(params, new JsonCallBack() {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if(isSuccess){
                        upFileCount--;
                        if(upFileCount==0){//回调两次
                            showToast("提交成功");
                            mActivity.finish();
                        }
                    }else{
                        showToast(msg);
                    }
                }
            });
        }
        
    }

    // ============================================================================================获取验证码开始
    private void getVcode(String cellPhone) {
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getVCode(cellPhone, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                // The countdown starts on any response, so even a failed request locks the button
                // for 60 seconds.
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
        // Seconds are truncated: 12.5 s after the response gives 60 - 12 = 48. Each tick posts a
        // new runnable one second later until the remainder reaches 0.
        long timeleft = 60 - ((System.currentTimeMillis() - countdown_time) / 1000);
        if (timeleft <= 0) {
            btnVcode.setEnabled(true);
            btnVcode.setText(getString(R.string.login_get_vcode));
        } else {
            btnVcode.setEnabled(false);
            btnVcode.setText(getString(R.string.login_get_vcode_count_down, timeleft));

            runnable = new Runnable() {
                @Override
                public void run() {
                    enableVreifyCodeButton();
                }
            };
            mHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Expects a response shaped like {"result":{"smscode":...}}; a parse error is swallowed and
     * leaves verifyCode unchanged, and a missing smscode yields an empty string.
     */
    @Override
    public void ui(int what, Message msg) {
        try {
            JSONObject resultObject = (JSONObject) msg.obj;
            JSONObject object = resultObject.getJSONObject("result");
            verifyCode = object.optString("smscode");
        } catch (Exception e) {
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker opens in single-select mode, and only the first returned path is used.
        if(requestCode == CHOOSE_IMAGES && resultCode==Activity.RESULT_OK){
            List<String> paths=data.getStringArrayListExtra("select_result");
            preFile=PhotoUtil.newPhotoFile(null);
            Uri uri=Uri.fromFile(preFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            
            File imgFile=new File(paths.get(0));
            intent.setDataAndType(Uri.fromFile(imgFile),"image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("scale", true);
            // The 17:11 ratio matches the 340×220 output (340 / 17 × 11 = 220) and the preview
            // height in refresh.
            intent.putExtra("aspectX", 17);
            intent.putExtra("aspectY", 11);
            // output 是存放截取完成后的图片
            intent.putExtra("output", uri);

            // 输出图片大小
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 220);
            // With no returned data, the cropped image is read only from preFile.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent,CROP_IMAGES);
        }else if(requestCode == CROP_IMAGES && resultCode==Activity.RESULT_OK){
            // type still holds the side chosen before the picker opened.
            imgMap.put(type, preFile);
            refresh(preFile);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Checks run in order, and the first failure's message is returned. The phone number is only
     * checked for emptiness here; its format is checked when a code is requested.
     */
    private String vertifyEmptyMessage() {
        if (TextUtils.isEmpty(etBank.getText().toString().trim())) {
            return "银行卡不能为空";
        } else if (!Run.isBankCard(etBank.getText().toString().trim())) {
            return "请输入正确银行卡号";
        } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            return "手机号码不能为空";
        } else if (TextUtils.isEmpty(etVcode.getText().toString().trim())) {
            return "验证码不能为空";
        } else if (!TextUtils.equals(verifyCode, etVcode.getText().toString().trim())) {
            return "验证码错误";
        } else if (imgMap.size() != 2) {
            return "您的上传图片还没完善,请完善!";
        } else {
            return null;
        }
    }
    
    @SuppressWarnings("deprecation")
    private void refresh(File file){
        // Height follows the 17:11 crop ratio from the screen width; for example, 1080 px gives
        // 1080 × 11 / 17 = 698.
        int height=screenSize.x*11/17;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        params.leftMargin=PixelUtil.dp2px(10);
        params.rightMargin=PixelUtil.dp2px(10);
        params.topMargin=PixelUtil.dp2px(10);
        // A type other than the two button keys updates neither preview.
        if(TextUtils.equals(type, "ibFront")){
            ibFront.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            ibFront.setScaleType(ImageView.ScaleType.FIT_XY);
            ibFront.setLayoutParams(params);
        }else if(TextUtils.equals(type, "ibBack")){
            ibBack.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            ibBack.setScaleType(ImageView.ScaleType.FIT_XY);
            ibBack.setLayoutParams(params);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the Photo directory under the app path when the screen is destroyed.
        FileUtil.delete(new File(FileUtil.getAppPath()+"/Photo"));
        // Cancels the pending countdown tick so it no longer updates the button after the fragment
        // is gone.
        mHandler.removeCallbacks(runnable);
        mHandler.removeMessages(0);
    }
    
}
