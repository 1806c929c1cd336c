/*
 * Lets a logged-in user compose a forum topic with a category, title, text, an optional place name
 * and photos, then publishes it. initDatas seeds the photo grid with an "add_image" placeholder,
 * sets up the publish button and fetches the category tree. Picked photos come back through
 * onActivityResult, are processed by PhotoUtil and reach ui() through mHandler. Publishing calls
 * addTopic, which creates the topic and, when photos exist, passes the returned topicId to upFile
 * for one upload per photo. The category dialogs set circleId, and the publish check requires it.
 */
package com.selnotec.activity.fragment.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.PickUpPhotoAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.MyLocationClient;
import com.selnotec.finals.Comm;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.FileUtil;
import com.selnotec.util.PhotoUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateTopicFragment extends ActionBarFragment {
    private GridView photoPicker;
    private EditText etTitle,etContent;
    private PickUpPhotoAdapter photoAdapter;
    /**
     * Handed to the photo adapter and seeded with the "add_image" placeholder, which ui() keeps as
     * the last entry.
     */
    private ArrayList<String> mSelectPath=new ArrayList<>();
    private TextView tvLocation,tvClear,tvCategory;
    /**
     * locationAddr is sent as area and defaults to "其他"; the clear button puts that default back.
     */
    private String locationAddr="其他",circleId,topicId,title;
    private Point mScreenSize;
    private List<ForumList> categoryList;
    private AlertDialog.Builder categoryBuilder;
    /**
     * Counts successful photo uploads in upFile; finishing is triggered when it equals the number
     * of photos.
     */
    private int count=0;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_card_create;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        photoPicker=(GridView) findViewById(R.id.gv_card_create_photo);
        etTitle=(EditText) findViewById(R.id.et_card_create_title);
        etContent=(EditText) findViewById(R.id.et_card_create_content);
        tvLocation=(TextView) findViewById(R.id.tv_location,true);
        tvClear=(TextView) findViewById(R.id.tv_clear,true);
        tvCategory=(TextView) findViewById(R.id.tv_category,true);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        mScreenSize = Run.getScreenSize(mActivity.getWindowManager());
        mSelectPath.add("add_image");
        photoAdapter=new PickUpPhotoAdapter(mActivity,mSelectPath);
        photoPicker.setAdapter(photoAdapter);

        initActionBarForBoth("创建帖子", 0, "发布", new ActionBarView.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                // Checks run in order: category, then title, then content. Only when all pass is
                // login checked, and a null user id opens LoginActivity instead of posting.
                if (circleId==null){
                    showToast("请选择分类");
                }else if (TextUtils.isEmpty(etTitle.getText().toString().trim())){
                    showToast("标题不能为空");
                }else if(TextUtils.isEmpty(etContent.getText().toString().trim())){
                    showToast("内容不能为空");
                }else {
                    if (BaseApplication.getInstance().getUserId_2()==null) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }else {
                        addTopic();
                    }
                }
            }
        });
        // Fetching categories up front lets the first tap on tvCategory open the dialog at once;
        // if the list is still null, a tap fetches it again instead.
        getAllCategory();
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
        photoPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转图片选择页面
                if (position==photoAdapter.getCount()-1){
                    startActivityForResult(AgentActivity.intentForFragment(mContext, 337)
                            .putExtra("com.qianseit.westore.EXTRA_VALUE",9-photoAdapter.getCount()),1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v==tvLocation){
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            doLocation();
        }else if (v==tvClear){
            tvClear.setVisibility(View.GONE);
            tvLocation.setText("定位当前位置");
            locationAddr="其他";
        }else if (v==tvCategory){
            if (categoryList==null){
                getAllCategory();
            }else {
                showCategoryDialog();
            }
        }
    }
    /**
     * An empty province counts as failure. The label then shows whatever locationAddr already
     * holds, a previous result or "其他", and the clear button still appears.
     */
    private void doLocation(){
        new MyLocationClient(mContext, new MyLocationClient.MyLocationListener() {
            @Override
            public void location(BDLocation location) {
                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                if (TextUtils.isEmpty(location.getProvince())){
                    showToast("定位失败!您没有开启定位服务");
                }else {
                    // City and district are joined with no separator.
                    locationAddr=location.getCity()+location.getDistrict();
                }
                tvLocation.setText(locationAddr);
                tvClear.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Receives the processed paths posted from onActivityResult. After they are added, the
     * placeholder is removed and added again, which moves it to the end of mSelectPath. The
     * progress dialog is closed even when no paths came back.
     */
    @Override
    public void ui(int what, Message msg) {
        ArrayList<String> filePaths=(ArrayList<String>) msg.obj;
        if (filePaths.size()>0) {
            photoAdapter.addAll(filePaths);
            if (mSelectPath.contains("add_image")){
                mSelectPath.remove("add_image");
                mSelectPath.add("add_image");
            }else {
                mSelectPath.add("add_image");
            }
        }
        ProgressDialog.closeDialog();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode== Activity.RESULT_OK){
            ArrayList<String>  pathList=data.getStringArrayListExtra("select_result");
            // This dialog stays open until ui() closes it after the processed paths arrive.
            ProgressDialog.openDialog(mActivity,false);
            PhotoUtil.fixPhotoList(mContext, pathList, new PhotoUtil.PhotoListFixCallbackListener() {
                @Override
                public void onFixed(ArrayList<String> filePaths) {
                    // Posting through mHandler routes the result to ui(); what is left at its
                    // default of 0.
                    Message msg=new Message();
                    msg.obj=filePaths;
                    mHandler.sendMessage(msg);
                }
            });
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Gson maps forumList onto ForumList and Circles by field name. A failed request closes the
     * screen, since a topic cannot be published without a category.
     */
    private void getAllCategory(){
        ProgressDialog.openDialog(mActivity);
        HttpUtil.getAllCategory(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess){
                    Gson gson=new Gson();
                    Type lt=new TypeToken<List<ForumList>>(){}.getType();
                    categoryList=gson.fromJson(resultObject.optString("forumList"),lt);
                }else {
                    mActivity.finish();
                }
            }
        });
    }
    /**
     * The first dialog lists forum titles; choosing one writes its title to tvCategory and
     * preselects its first circle as circleId. It then reuses the same builder to show that
     * forum's circles with the first checked. Picking a circle replaces circleId and appends
     * "/title", so forum A then circle b reads "A/b". Closing the second dialog without a pick
     * keeps the first circle.
     */
    private void showCategoryDialog(){
        String[] forums=new String[categoryList.size()];
        for (int i=0;i<categoryList.size();i++){
            forums[i]=categoryList.get(i).title;
        }
        categoryBuilder = new AlertDialog.Builder(mActivity)
                .setTitle("帖子分类")
                .setSingleChoiceItems(forums, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ForumList forumList=categoryList.get(which);
                        tvCategory.setText(forumList.title);
                        final List<Circles> circlesList=forumList.circles;
                        String[] circles=new String[circlesList.size()];
                        for (int i=0;i<circlesList.size();i++){
                            circles[i]=circlesList.get(i).title;
                        }
                        circleId=circlesList.get(0).id;
                        dialog.dismiss();
                        categoryBuilder.setSingleChoiceItems(circles, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Circles c=circlesList.get(which);
                                circleId=c.id;
                                tvCategory.append("/"+c.title);
                            }
                        });
                        categoryBuilder.show();
                    }
                });
        categoryBuilder.show();
    }
    /**
     * Sends the trimmed title and content with circleid and area. On success the new id is read
     * from result.id, and topicId becomes null if that is absent. More than one adapter entry
     * means at least one photo besides the placeholder, so the photos are uploaded; otherwise the
     * screen closes with the server message.
     */
    private void addTopic(){
        ProgressDialog.openDialog(mActivity);
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("circleid",circleId);
        params.addQueryStringParameter("title",etTitle.getText().toString().trim());
        params.addQueryStringParameter("content",etContent.getText().toString().trim());
        params.addQueryStringParameter("area",locationAddr);
        HttpUtil.addTopic(params, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess){
                    try {
                        topicId=resultObject.getJSONObject("result").getString("id");
                    }catch (Exception e){
                        topicId=null;
                    }
                    if (photoAdapter.getList().size()>1){
                        upFile();
                    }else {
                        showToast(msg);
                        mActivity.finish();
                    }
                }else {
                    showToast(msg);
                }
            }
        });
    }
    /**
     * Starts one upload per photo without waiting, each tagged with topicId and its index as
     * number. Each success callback increments count, and the one that reaches the photo count
     * closes the dialog and finishes; any failure finishes at once. With 3 photos, the third
     * success ends the screen.
     */
    private void upFile(){
        ProgressDialog.openDialog(mActivity);
        // the last entry is the "add_image" placeholder, not a photo
        for (int i=0;i<photoAdapter.getList().size()-1;i++){
            File file=new File(photoAdapter.getItem(i));
            RequestParams params=new RequestParams();
            params.addBodyParameter("type","2");
            params.addBodyParameter("imageFile",file);
            params.addBodyParameter("contentid",topicId);
            params.addBodyParameter("number",String.valueOf(i));
            HttpUtil.upFile(params, new JsonCallBack(false) {
                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if (isSuccess){
                        count++;
                        if (count==photoAdapter.getList().size()-1){
                            ProgressDialog.closeDialog();
                            showToast("发布成功");
                            mActivity.finish();
                        }
                    }else {
                        ProgressDialog.closeDialog();
                        showToast(msg);
                        mActivity.finish();
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the whole Comm.doImageSaveFolder directory when the fragment is destroyed.
        FileUtil.delete(new File(Comm.doImageSaveFolder));
    }

    /**
     * Gson targets for forumList, so the field names must match the JSON keys; each forum carries
     * its own list of circles.
     */
    private class ForumList{
        String id,title;
        List<Circles> circles;
    }
    private class Circles{
        String id,title;
    }
}
