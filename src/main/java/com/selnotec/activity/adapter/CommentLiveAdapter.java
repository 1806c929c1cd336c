/*
 * Shows a list of Comment records as reply rows (avatar, nickname, level, time and emoji-rendered
 * content) and lets the signed-in member delete their own comments. A long press on a row whose
 * member id equals the application's getUserId_2 value calls initDialog, which opens a two-entry
 * list dialog. Picking the first entry calls doDelete, which sends the comment id to
 * HttpUtil.deleteReply. On success, the row at the position captured when the press happened is
 * removed from the adapter list.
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
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.Comment;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.ImageLoadHelper;
import com.ydh6.sports.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CommentLiveAdapter extends BaseListAdapter<Comment> {
  /**
   * Menu entries for the delete dialog, built once in the constructor. Index 0 triggers deletion
   * and index 1 only closes the dialog.
   */
  private ArrayList<DialogMenuItem> testItems = new ArrayList<>();

  public CommentLiveAdapter(Context context, List<Comment> list) {
    super(context, list);
    testItems.add(new DialogMenuItem("删除", 0));
    testItems.add(new DialogMenuItem("取消", 0));
  }

  @Override
  public View bindView(final int position, View convertView, ViewGroup parent) {

    // Row-level click and long-click listeners are registered only when a fresh row is inflated,
    // not on every bind.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.item_card_reply, null);
      setOnInViewClickListener(R.id.convertView, mListener);
      setOnLongInViewClickListener(R.id.convertView, mListener);
    }
    Comment info = getList().get(position);
    ImageView ivHead = ViewHolder.get(convertView, R.id.iv_item_card_reply);
    TextView tvNickName = ViewHolder.get(convertView,R.id.tv_item_card_reply_answer);
    TextView tvTime = ViewHolder.get(convertView,R.id.tv_item_card_reply_time);
    TextView tvReplyContent = ViewHolder.get(convertView,R.id.tv_item_card_reply_content);
    TextView tvLevel = ViewHolder.get(convertView,R.id.tv_level);
    TextView tvFloor = ViewHolder.get(convertView,R.id.tv_item_card_reply_floor);
    RelativeLayout relUserReply = ViewHolder.get(convertView,R.id.rel_reply);

    // Member fields are read without null checks, so every Comment must carry a member object.
    mImageLoader.displayImage(info.getMember().getHeadphoto(), ivHead, ImageLoadHelper.setOptions(2));
    tvNickName.setText(decoderToUTF_8(info.getMember().getNickname()));
    tvLevel.setText("LV" + info.getMember().getLevel());

    setOnInViewClickListener(R.id.iv_item_card_reply, mListener);
    setOnInViewClickListener(R.id.tv_item_card_reply_answer, mListener);

    // createDate holds epoch milliseconds as a string, formatted in the device time zone. An empty
    // string shows a fixed placeholder instead. A non-empty value that is not a number makes
    // Long.parseLong throw NumberFormatException.
    if (!TextUtils.equals(info.getCreateDate(), "")) {
      long createTime = Long.parseLong(info.getCreateDate());
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      String time = format.format(new Date(createTime));
      tvTime.setText(time);
    } else {
      tvTime.setText("刚刚");
    }
    // 未有回复用户信息

    tvReplyContent.setText(SmileUtils.getSmiledText(mContext,
            decoderToUTF_8(info.getContent())));
    // Hidden on every bind, so a recycled row never shows a reply block left over from earlier
    // use.
    relUserReply.setVisibility(View.GONE);
    return convertView;
  }

  /**
   * Shared by all rows. values is cast to the row's Comment. Only long presses on the row by the
   * comment's own author do anything; avatar and nickname clicks fall through to the default
   * branch.
   */
  private BaseListAdapter.onInternalClickListener mListener = new BaseListAdapter.onInternalClickListener() {
    @Override
    public void OnClickListener(View parentV, View v, Integer position, Object values, boolean isLongClick) {
      Comment info = (Comment) values;
      switch (v.getId()) {
        case R.id.convertView:
          if (isLongClick && TextUtils.equals(info.getMember().getId(), BaseApplication.getInstance().getUserId_2())) {
            Run.vibrate(mContext, 50);
            initDialog(info.getId(), position);
          }
          break;

        default:
          break;
      }
    }
  };

  /**
   * topicId is the comment's own id from the listener, and pos is its list position at the time of
   * the long press.
   */
  private void initDialog(final String topicId, final int pos) {

    NormalListDialog dialog = new NormalListDialog(
            mContext, testItems);
    dialog.title("请选择")
            .showAnim(new BounceTopEnter())
            .dismissAnim(new SlideBottomExit()).show();
    dialog.layoutAnimation(null);

    dialog.setOnOperItemClickL(new OnOperItemClickL() {
      @Override
      public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entry 0 is delete. Any choice, including delete, closes the dialog straight away without
        // waiting for the server.
        if (position == 0) {
          doDelete(topicId, pos);
        }
        dialog.dismiss();
      }
    });
  }

  /**
   * The server message is toasted whether or not deletion succeeded. Only a successful reply
   * removes the row, using the position captured earlier.
   */
  private void doDelete(String replyId, final int position) {
    HttpUtil.deleteReply(replyId, new JsonCallBack() {
      @Override
      public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
        ShowToast(msg);
        if (isSuccess) {
          remove(position);
        }
      }
    });
  }

}
