/*
 * Shows a titled grid of recommended items, each with an image, a price and a name, taken from the
 * category whose type is "5" in a JSON payload. getInstance reuses one static instance while the
 * same Activity asks for it. initView binds the grid and the title. initDatas parses the
 * category's contentlist into infos and gives that same list to RecommendAdapter, then hides the
 * whole view when no items were found. The grid's click listener reads infos by the clicked
 * position, so rows and clicks line up.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseCustomView;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.MainTabInfo;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义控件
 */
public class MainTabViewSix extends BaseCustomView {
    private GridView gridView;
    public static MainTabViewSix instance;
    /**
     * Null until a matching category parses. It keeps its previous value when a later call finds
     * no match or throws.
     */
    private List<MainTabInfo> infos;
    private Point screenSize;
    private TextView tvName;

    public MainTabViewSix(Activity context) {
        super(context);
    }

    @Override
    protected int initLayoutID() {
        return R.layout.item_maintab_viewgroup_6;
    }

    @Override
    public void initView() {
        gridView = (GridView) findViewById(R.id.gv_single_rec);
        tvName = (TextView) findViewById(R.id.tv_name);
    }
    
    /**
     * Lazy singleton; rebuilt when a different Activity is passed.
     */
    public static MainTabViewSix getInstance(Activity context) {
        if (instance == null || instance.mActivity != context) {
            instance = new MainTabViewSix(context);
        }
        return instance;
    }

    @Override
    public void initDatas(JSONObject json) {
        screenSize = Run.getScreenSize(mActivity.getWindowManager());

        try {
            JSONArray jsonArray = json.getJSONArray("categorylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Entries without a type read as an empty string and never match. The break keeps
                // only the first matching category.
                if (TextUtils.equals("5",jsonObject.optString("type"))) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MainTabInfo>>() {}.getType();
                    infos = gson.fromJson(jsonObject.optString("contentlist"), type);
                    tvName.setText(jsonObject.optString("name"));
                    RecommendAdapter adapter = new RecommendAdapter(mActivity, infos);
                    gridView.setAdapter(adapter);
                    break;
                }

            }
        } catch (Exception e) {

        }
        // Reached even when parsing threw, for example when categorylist is missing, so the view
        // hides unless earlier data remains in infos.
        if (infos == null || infos.size() == 0) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initList() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainTabInfo info = infos.get(position);
                // The item's own type and object id choose what opens, so one grid can lead to
                // different kinds of target.
                intentToType(info.getType(), info.getObjectid());
            }
        });
    }

    private class RecommendAdapter extends BaseListAdapter<MainTabInfo> {

        public RecommendAdapter(Context mContext, List<MainTabInfo> mList) {
            super(mContext, mList);
        }

        @Override
        public View bindView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_single_recommend_view, null);
            }
            ImageView imageView1 = ViewHolder.get(view, R.id.imageview1);
            TextView tv_price = ViewHolder.get(view, R.id.tv_price);
            TextView tv_title = ViewHolder.get(view, R.id.tv_title);

            MainTabInfo info = getList().get(position);
            // Square cells half the screen wide: a 1080-pixel screen gives 540x540, and a 720
            // screen gives 360x360.
            int itemWidth = mScreenSize.x/2 ;
            imageView1.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
            // Unlike the other tab views, this image is loaded without an ImageLoadHelper options
            // argument.
            mImageLoader.displayImage(info.getImagepath(), imageView1);
            // The price is placed into the money_common_2 string resource through the outer view's
            // Activity, so the format comes from resources rather than code.
            tv_price.setText(MainTabViewSix.this.mActivity.getResources().getString(R.string.money_common_2, info.getPrice()));
            tv_title.setText(info.getName());
            return view;
        }
    }

}
