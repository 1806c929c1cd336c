/*
 * Shows a horizontal strip of flash-sale time slots loaded from the server, with a ViewPager page
 * for each slot, and keeps the two in step. The "timelist" response is copied into a single list
 * that backs both the strip adapter and the pager adapter, so strip index i always matches page i.
 * mPosition holds the selected index. Both listeners write it, and the strip adapter reads it to
 * decide which slot button is checked. Tapping a slot moves the pager, and swiping a page
 * re-highlights and scrolls the strip.
 */
package com.selnotec.activity.fragment.home;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.HorizontalListView;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：限时秒杀
 */
public class SecondKillFragment extends ActionBarFragment {

    private HorizontalListView lvTime;
    private ViewPager viewPager;
    /**
     * Index of the selected time slot. It starts at the first slot and is updated by both the
     * strip tap handler and the page-change handler.
     */
    private int mPosition = 0;
    private TimeAdapter adapter;
    private Point screenSize;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_second_kill;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForBoth("秒杀", 0, "提醒", new ActionBarView.onRightImageButtonClickListener() {
            @Override
            public void onClick() {
                startActivity(AgentActivity.intentForFragment(mContext, 308));
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        lvTime = (HorizontalListView) findViewById(R.id.lv_time_list);
    }

    @Override
    public void initLists(Bundle savedInstanceState) {

        // A tap stores the index, animates the pager to the matching page and rebinds the strip so
        // the check moves. It then scrolls the strip by item width times index, so with 200px
        // items, tapping index 3 scrolls to 600.
        lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mPosition = position;
                viewPager.setCurrentItem(position, true);
                adapter.notifyDataSetChanged();
                lvTime.scrollTo(view.getWidth() * position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager may change page from a swipe rather than a tap, so the selection and
                // highlight are updated here as well.
                mPosition = position;
                adapter.notifyDataSetChanged();
                // getChildAt can return null for this index, and the scroll is then skipped.
                // Otherwise the offset uses that view's width, which assumes every slot item is
                // equally wide.
                View view = lvTime.getChildAt(position);
                if (view != null) {
                    lvTime.scrollTo(view.getWidth() * position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        screenSize = Run.getScreenSize(mActivity.getWindowManager());
        ProgressDialog.openDialog(mActivity);
        getKillTimeList();
    }

    /**
     * Fetches the time slots. On success it builds both adapters from the "timelist" array, and on
     * failure it leaves the views untouched.
     */
    private void getKillTimeList(){
        HttpUtil.getSecKillTimeList(new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                if (isSuccess) {
                    try {
                        JSONArray jArray = resultObject.getJSONArray("timelist");
                        List<JSONObject> list = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            list.add(jArray.getJSONObject(i));
                        }

                        // The strip adapter is created only on the first successful response. The
                        // pager adapter, however, is replaced on every successful call.
                        if(adapter == null){
                            adapter = new TimeAdapter(mContext,list);
                            lvTime.setAdapter(adapter);
                        }
                        // A child fragment manager is used because the pages are fragments nested
                        // inside this fragment.
                        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(),list));
                    }catch (Exception e){

                    }
                }
            }
        });
    }


    /**
     * Renders each time slot as a radio button whose text is the slot time with its status label
     * on a second line.
     */
    private class TimeAdapter extends BaseListAdapter<JSONObject> {

        public TimeAdapter(Context context, List<JSONObject> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sec_kill_time, null);
            }
            try {

                RadioButton radioButton = ViewHolder.get(convertView, R.id.rb_kill_1);

                JSONObject json = getList().get(position);
                String status = json.optString("status");
                // Status codes "1", "0" and "2" are replaced by display labels. Any other value is
                // shown unchanged, and a missing status shows as an empty string.
                if (TextUtils.equals("1",status)){
                    status = "抢购中";
                }else if (TextUtils.equals("0",status)){
                    status = "即将开始";
                }else if (TextUtils.equals("2",status)){
                    status = "已结束";
                }
                radioButton.setText(json.optString("time") + "\n" + status);

                // The checked state is recomputed from mPosition on every bind, which is why
                // callers run notifyDataSetChanged after changing the selection.
                if (mPosition == position) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * Creates one SecKillChildFragment per time slot on demand, passing that slot's JSON to it as
     * a string argument.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<JSONObject> list;
        public MyPagerAdapter(FragmentManager fm,List<JSONObject> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            SecKillChildFragment fragment = new SecKillChildFragment();
            Bundle bundle = new Bundle();
            // The child fragment receives the slot serialized as text under this key and must
            // parse it back itself.
            bundle.putString("com.qianseit.westore.EXTRA_VALUE",list.get(arg0).toString());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the slot count, so the pager and the strip have the same
            // length.
            return list.size();
        }

    }




}
