/*
 * Lets the user review each product of an order passed in the arguments under EXTRA_DATA. Each row
 * shows the product's image, name and price. A row whose status is "0" shows a rating bar, a text
 * box and a submit button; any other status shows only the tv_commented marker. Submitting checks
 * that the text is not blank, then sends productid, score and content through HttpUtil.saveReview,
 * and on success flips the row's views. Picking photos starts another fragment for a result with
 * the remaining slot count. The returned paths are processed by PhotoUtil and passed through
 * mHandler to ui(), which adds them to photoAdapter. upFile uploads every photo in its own
 * request, counting successes in count.
 */
package com.selnotec.activity.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.PickUpPhotoAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.OrderListInfo;
import com.selnotec.bean.ProductListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.selnotec.util.PhotoUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentFragment extends ActionBarFragment {

    private ListView listView;

    private GridView gvPhoto;
    private PickUpPhotoAdapter photoAdapter;

    private OrderListInfo orderListInfo;

    private ArrayList<String> mSelectPath = new ArrayList<String>();

    /**
     * Number of successful uploads in upFile; the activity finishes when it equals the number of
     * photos.
     */
    private int count = 0;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.frag_comment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initActionBarForLeft("评价");
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initDatas(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderListInfo = (OrderListInfo) bundle.getSerializable("com.qianseit.westore.EXTRA_DATA");
        }
        // Without an order argument the list gets no adapter and stays empty.
        if (orderListInfo != null)
            listView.setAdapter(new MyAdapter(mActivity, orderListInfo.getProductListInfos()));
    }

    @Override
    public void initLists(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_take_photo:
                // EXTRA_VALUE carries how many more photos may be picked, out of at most 3. With 1
                // photo already added, 3 - 1 = 2. The request code is 1.
                startActivityForResult(AgentActivity.intentForFragment(
                        mContext, 337)
                        .putExtra("com.qianseit.westore.EXTRA_VALUE",
                                3 - photoAdapter.getCount()), 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void ui(int what, Message msg) {
        // msg.obj is expected to hold the path list sent from onFixed in onActivityResult; the
        // progress dialog opened before processing closes here.
        ArrayList<String> filePaths = (ArrayList<String>) msg.obj;
        if (filePaths.size() > 0)
            photoAdapter.addAll(filePaths);
        ProgressDialog.closeDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen file paths under "select_result".
            ArrayList<String> pathList = data
                    .getStringArrayListExtra("select_result");
            ProgressDialog.openDialog(mActivity, false);
            PhotoUtil.fixPhotoList(mContext, pathList, new PhotoUtil.PhotoListFixCallbackListener() {
                @Override
                public void onFixed(ArrayList<String> filePaths) {
                    // The processed paths go through mHandler, not straight into photoAdapter from
                    // the PhotoUtil callback.
                    Message msg = new Message();
                    msg.obj = filePaths;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class MyAdapter extends BaseListAdapter<ProductListInfo> {

        public MyAdapter(Context context, List<ProductListInfo> list) {
            super(context, list);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, but every visibility is set again below on each bind, so a reused
            // view does not keep another row's state.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_comment_product, null);
            ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
            TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);

            final ProductListInfo info = getList().get(position);
            mImageLoader.displayImage(info.getImagepath(), ivHead, ImageLoadHelper.setOptions(2));
            tvTitle.setText(info.getName());
            tvPrice.setText(CommentFragment.this.getString(R.string.money_common_2, info.getPrice()));
            // The listener receives the row view, the clicked view, the position and the row's
            // ProductListInfo as values.
            setOnInViewClickListener(R.id.btn_submit, listener);

            // A status equal to "0" shows the input controls and hides tv_commented; any other
            // value does the reverse.
            if (TextUtils.equals("0", info.getStatus())) {
                ViewHolder.get(convertView, R.id.btn_submit).setVisibility(View.VISIBLE);
                ViewHolder.get(convertView, R.id.rel_score).setVisibility(View.VISIBLE);
                ViewHolder.get(convertView, R.id.ll_content).setVisibility(View.VISIBLE);
                ViewHolder.get(convertView, R.id.tv_commented).setVisibility(View.GONE);
            } else {
                ViewHolder.get(convertView, R.id.btn_submit).setVisibility(View.GONE);
                ViewHolder.get(convertView, R.id.rel_score).setVisibility(View.GONE);
                ViewHolder.get(convertView, R.id.ll_content).setVisibility(View.GONE);
                ViewHolder.get(convertView, R.id.tv_commented).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private BaseListAdapter.onInternalClickListener listener = new onInternalClickListener() {

            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
                // Both views are looked up from parentV, the clicked row, so the text and rating
                // belong to the same product as the button.
                EditText etContent = ViewHolder.get(parentV, R.id.et_content);
                RatingBar ratingBar = ViewHolder.get(parentV, R.id.rating_fight_reply);

                switch (v.getId()) {
                    case R.id.btn_submit:
                        if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                            CommentFragment.this.showToast("评价内容不能为空哦");
                        } else {
                            View v1 = parentV.findViewById(R.id.tv_commented);
                            View v2 = parentV.findViewById(R.id.rel_score);
                            View v3 = parentV.findViewById(R.id.ll_content);
                            // The button, tv_commented, rel_score and ll_content are passed so
                            // doComment can flip them. The float rating becomes a string such as
                            // "4.0".
                            doComment(((ProductListInfo) values).getId(), etContent.getText().toString(), String.valueOf(ratingBar.getRating()), v, v1, v2, v3);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void doComment(String productid, String content, String score, final View... v) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productid", productid);
        // Every review is sent with the fixed source "0".
        params.addQueryStringParameter("source", "0");
        params.addQueryStringParameter("score", score);
        params.addQueryStringParameter("content", content);
        HttpUtil.saveReview(params, new JsonCallBack() {

            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                showToast(msg);
                if (isSuccess) {
                    // Swap the input views with the "commented" marker
                    for (int i = 0; i < v.length; i++) {
                        // Each view's visibility is inverted. The visible button, score and
                        // content views hide and the hidden tv_commented shows, matching the
                        // non-"0" case in bindView.
                        if (v[i].getVisibility() == View.VISIBLE) {
                            v[i].setVisibility(View.GONE);
                        } else
                            v[i].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void upFile() {
        ProgressDialog.openDialog(mActivity);
        // One request goes out per photo without waiting for the previous one, and number carries
        // the photo's index in the adapter.
        for (int i = 0; i < photoAdapter.getList().size(); i++) {
            File file = new File(photoAdapter.getItem(i));
            RequestParams params = new RequestParams();
            params.addBodyParameter("type", "7");
            params.addBodyParameter("imageFile", file);
            params.addBodyParameter("contentid", "");
            params.addBodyParameter("number", String.valueOf(i));
            HttpUtil.upFile(params, new JsonCallBack(false) {

                @Override
                public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                    if (isSuccess) {
                        count++;
                        // With 3 photos, the activity finishes on the third success in whatever
                        // order the replies arrive.
                        if (count == photoAdapter.getList().size()) {
                            ProgressDialog.closeDialog();
                            showToast("发布成功");
                            mActivity.finish();
                        }
                    } else {
                        // The first failed upload closes the dialog, shows the server message and
                        // finishes the activity, even while other uploads are still pending.
                        ProgressDialog.closeDialog();
                        showToast(msg);
                        mActivity.finish();
                    }
                }
            });
        }
    }
}
