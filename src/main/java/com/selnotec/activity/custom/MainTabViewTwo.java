/*
 * Shows a titled section of five images taken from a server JSON payload, sized from the screen
 * width, and opens the matching entry when an image is tapped. initView finds the title and the
 * five images and sets their sizes. initDatas, which writes into those views, picks the first
 * category of type "1", parses its content list with Gson into infos, sets the title and loads the
 * five image paths. onClick maps each image to the same index in infos. getInstance keeps one view
 * per Activity in a static field.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.base.BaseCustomView;
import com.selnotec.bean.MainTabInfo;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabViewTwo extends BaseCustomView {

    /**
     * Holds the view built for the last Activity passed to getInstance; a call with another
     * Activity replaces it.
     */
    public static MainTabViewTwo instance;
    /**
     * Null until initDatas parses a category; indexes 0 to 4 belong to imageview1 to imageview5.
     */
    private List<MainTabInfo> infos;
    private TextView tvName;
    private ImageView imageview1;
    private ImageView imageview2;
    private ImageView imageview3;
    private ImageView imageview4;
    private ImageView imageview5;

    public MainTabViewTwo(Activity context) {
        super(context);
    }

    @Override
    protected int initLayoutID() {
        return R.layout.item_maintab_viewgroup_2;
    }

    /**
     * Returns one shared instance built for the Activity passed in. A call with a different
     * Activity replaces the shared instance with a new view built for that Activity.
     */
    public static MainTabViewTwo getInstance(Activity context) {
        if (instance == null || instance.mActivity != context) {
            instance = new MainTabViewTwo(context);
        }
        return instance;
    }

    @Override
    public void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        imageview1 = (ImageView) findViewById(R.id.imageview1, true);
        imageview2 = (ImageView) findViewById(R.id.imageview2, true);
        imageview3 = (ImageView) findViewById(R.id.imageview3, true);
        imageview4 = (ImageView) findViewById(R.id.imageview4, true);
        imageview5 = (ImageView) findViewById(R.id.imageview5, true);
        // Multiplying before dividing keeps integer precision. On a 1080 px wide screen, left =
        // 540 and right = 540*400/540 = 400, so each of the top two images takes half the width at
        // a 540:400 ratio. On 720 px, left = 360 and right = 144000/540 = 266.
        int left = mScreenSize.x * 540 / 1080;
        int right = left * 400 / 540;
        imageview1.setLayoutParams(new LinearLayout.LayoutParams(left, right));
        imageview2.setLayoutParams(new LinearLayout.LayoutParams(left, right));
        // Each of the bottom three images takes 359/1077 of the width. On 1080 px, left =
        // 387720/1077 = 360 and right = 122400/359 = 340 after truncation.
        left = mScreenSize.x * 359 / 1077;
        right = left * 340 / 359;
        imageview3.setLayoutParams(new LinearLayout.LayoutParams(left, right));
        imageview4.setLayoutParams(new LinearLayout.LayoutParams(left, right));
        imageview5.setLayoutParams(new LinearLayout.LayoutParams(left, right));


    }

    @Override
    public void initDatas(JSONObject data) {
        try {
            // getJSONArray throws when "categorylist" is missing, and the catch below ends the
            // method with the views unchanged.
            JSONArray array = data.getJSONArray("categorylist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // TextUtils.equals also handles a missing "type", which optString reads as an
                // empty string. Only the first matching category is used; the return below stops
                // the loop.
                if (TextUtils.equals("1", object.optString("type"))) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<MainTabInfo>>() {
                    }.getType();
                    // "contentlist" is read as a string and parsed by Gson into a list of
                    // MainTabInfo.
                    infos = gson.fromJson(object.optString("contentlist"), listType);
                    tvName.setText(object.optString("name"));
                    // Needs at least five entries. With fewer, get throws, the catch ends the
                    // method, and images past the last present entry keep their earlier content.
                    mImageLoader.displayImage(infos.get(0).getImagepath(), imageview1, ImageLoadHelper.setOptions(2));
                    mImageLoader.displayImage(infos.get(1).getImagepath(), imageview2, ImageLoadHelper.setOptions(2));
                    mImageLoader.displayImage(infos.get(2).getImagepath(), imageview3, ImageLoadHelper.setOptions(2));
                    mImageLoader.displayImage(infos.get(3).getImagepath(), imageview4, ImageLoadHelper.setOptions(2));
                    mImageLoader.displayImage(infos.get(4).getImagepath(), imageview5, ImageLoadHelper.setOptions(2));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // This reads infos by the same index order used in initDatas. Clicking before data has
        // loaded, or on an image with no matching entry, does nothing.
        if (v == imageview1) {
            intentToInfo(infos, 0);
        } else if (v == imageview2) {
            intentToInfo(infos, 1);
        } else if (v == imageview3) {
            intentToInfo(infos, 2);
        } else if (v == imageview4) {
            intentToInfo(infos, 3);
        } else if (v == imageview5) {
            intentToInfo(infos, 4);
        }
    }
}
