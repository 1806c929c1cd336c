/*
 * Lists replies with avatar, nickname, level, floor, time and emoji-rendered content, plus an
 * optional block quoting a nested reply. One shared listener dispatches by widget id. The row and
 * the quote block open AgentActivity fragment 336 with the reply, while the avatar and name open
 * fragment 295. A long press on the signed-in user's own reply vibrates and offers a delete menu.
 * A confirmed delete calls the server and, on success, drops the row at the position captured when
 * the menu opened.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.SmileUtils;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.ReplyListInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicReplyAdapter extends BaseListAdapter<ReplyListInfo> {

    /**
     * Menu for the long-press dialog: entry 0 is 删除 (delete) and entry 1 is 取消 (cancel), and
     * onOperItemClick depends on that order.
     */
    private ArrayList<DialogMenuItem> testItems = new ArrayList<>();


    public TopicReplyAdapter(Context context, List<ReplyListInfo> list) {
        super(context, list);
        testItems.add(new DialogMenuItem("删除", 0));
        testItems.add(new DialogMenuItem("取消", 0));
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_card_reply, null);
            // The row's click and long-click handlers are registered only when the view is first
            // inflated, while the child handlers below are registered on every bind.
            setOnInViewClickListener(R.id.convertView, mListener);
            setOnLongInViewClickListener(R.id.convertView, mListener);

        }

        ReplyListInfo info = getList().get(position);
        ImageView ivHead = ViewHolder.get(convertView, R.id.iv_item_card_reply);
        TextView tvNickName = ViewHolder.get(convertView, R.id.tv_item_card_reply_answer);
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_item_card_reply_time);
        TextView tvReplyContent = ViewHolder.get(convertView, R.id.tv_item_card_reply_content);
        TextView tvLevel = ViewHolder.get(convertView, R.id.tv_level);
        TextView tvFloor = ViewHolder.get(convertView, R.id.tv_item_card_reply_floor);
        RelativeLayout relUserReply = ViewHolder.get(convertView, R.id.rel_reply);

        mImageLoader.displayImage(info.getHeadphoto(), ivHead, ImageLoadHelper.setOptions(2));
        tvNickName.setText(decoderToUTF_8(info.getNickname()));
        tvFloor.setText(decoderToUTF_8(info.getFloor()));
        // The level gets an LV prefix, so 3 shows LV3.
        tvLevel.setText("LV" + info.getLevel());
        setOnInViewClickListener(R.id.iv_item_card_reply, mListener);
        setOnInViewClickListener(R.id.tv_item_card_reply_answer, mListener);

        // An empty datetime shows 刚刚 (just now); a null one does not equal "" and goes through
        // decoderToUTF_8 instead.
        if (!TextUtils.equals(info.getDatetime(),"")){
            tvTime.setText(decoderToUTF_8(info.getDatetime()));
        }else{
            tvTime.setText("刚刚");
        }

        // Content is decoded first, and SmileUtils then turns emoji codes in the decoded text into
        // images.
        tvReplyContent.setText(SmileUtils.getSmiledText(mContext,decoderToUTF_8(info.getContent())));

        // The quote block shows only when a nested reply exists with a non-empty id; otherwise it
        // is hidden, so a reused row never shows another reply's quote.
        if (info.getReplyListInfos() != null && !TextUtils.isEmpty(info.getReplyListInfos().getId())) {
            TextView tvUserName = ViewHolder.get(convertView, R.id.tv_item_card_reply_reply);
            TextView tvUserReply = ViewHolder.get(convertView, R.id.tv_item_card_reply_reply_content);
            ImageView ivOwner = ViewHolder.get(convertView, R.id.iv_item_card_reply_reply);
            tvUserName.setText(decoderToUTF_8(info.getReplyListInfos().getNickname()));
            tvUserReply.setText(decoderToUTF_8(info.getReplyListInfos().getContent()));

            // The owner icon appears when the quoted reply was written by the same user as this
            // reply.
            if (TextUtils.equals(info.getUserid(), info.getReplyListInfos().getUserid())) {
                ivOwner.setVisibility(View.VISIBLE);
            } else {
                ivOwner.setVisibility(View.GONE);
            }

            relUserReply.setVisibility(View.VISIBLE);
            setOnInViewClickListener(R.id.rel_reply, mListener);
        } else {
            relUserReply.setVisibility(View.GONE);
        }

        return convertView;
    }

    private onInternalClickListener mListener = new onInternalClickListener() {
        @Override
        public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
            // values is cast to the row's ReplyListInfo, and every case reads the reply from it;
            // position is used only to pick the row for deletion.
            final ReplyListInfo info = (ReplyListInfo) values;

            switch (v.getId()) {
                case R.id.convertView:
                    // A long press on someone else's reply is not blocked: it falls through to the
                    // same screen that a plain tap opens.
                    if (isLongClick && TextUtils.equals(info.getUserid(), BaseApplication.getInstance().getUserId_2())) {
                        Run.vibrate(mContext, 50L);
                        initDialog(info.getId(),position);
                    } else {
                        mContext.startActivity(AgentActivity.intentForFragment(mContext, 336).putExtra("com.qianseit.westore.EXTRA_DATA", info));
                    }
                    break;
                case R.id.iv_item_card_reply:
                    mContext.startActivity(AgentActivity.intentForFragment(mContext, 295).putExtra("com.qianseit.westore.EXTRA_VALUE", info));

                    break;
                case R.id.tv_item_card_reply_answer:
                    mContext.startActivity(AgentActivity.intentForFragment(mContext, 295).putExtra("com.qianseit.westore.EXTRA_VALUE", info));
                    break;
                case R.id.rel_reply:
                    /**
                     * 这个时候 ... 存入的是主评论的信息
                     */
                    mContext.startActivity(AgentActivity.intentForFragment(mContext, 336).putExtra("com.qianseit.westore.EXTRA_DATA", info));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * topicId carries the reply's id and is forwarded to doDelete as replyId; pos is the row to
     * drop if the server accepts.
     */
    private void initDialog(final String topicId,final int pos) {
        final NormalListDialog dialog = new NormalListDialog(mContext, testItems);
        dialog.title("请选择")//
                .showAnim(new BounceTopEnter())//
                .dismissAnim(new SlideBottomExit())//
                .show();

        dialog.layoutAnimation(null);
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only index 0 (删除) deletes; 取消 just dismisses.
                if (position == 0) {
                    doDelete(topicId,pos);
                }
                dialog.dismiss();
            }
        });
    }

    private void doDelete(String replyId, final int position) {
        HttpUtil.deleteReply(replyId, new JsonCallBack() {
            @Override
            public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
                ShowToast(msg);
                if (isSuccess) {
                    // The position was fixed when the menu opened, so the row removed is whichever
                    // row sits at that index now.
                    remove(position);
                }
            }
        });
    }
}
