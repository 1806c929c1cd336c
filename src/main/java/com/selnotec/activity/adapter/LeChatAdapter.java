/*
 * Shows live-room chat messages held in memory: refresh appends each incoming EMMessage and
 * redraws the list. Each message's int attribute room_title selects the row kind. A value of 0
 * gives a normal "nick: text" line; any other value gives a welcome line with the nickname in
 * white. Nicknames come from the chat_room_nick attribute, with a fixed fallback when it is
 * absent.
 */
package com.selnotec.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ydh6.sports.R;

import java.util.ArrayList;
import java.util.List;

public class LeChatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private EMConversation conversation;
	private Context context;
	/**
	 * Starts empty and grows only through refresh; nothing in this adapter removes messages.
	 */
	private List<EMMessage> messages;

	public LeChatAdapter(Context context, String username) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		conversation = EMChatManager.getInstance().getConversation(username);
		messages = new ArrayList<EMMessage>();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	public void refresh(EMMessage message) {
		messages.add(message);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// A missing room_title attribute defaults to 0, so ordinary messages render as normal chat
		// lines.
		return messages.get(position).getIntAttribute("room_title", 0);
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts, so the list view keeps separate recycle pools for chat lines and
		// welcome lines.
		return 2;
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0. BaseAdapter reports unstable ids by default, so the list view does not
		// rely on them.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		// convertView is only reused for rows of the same view type, so the tag holds the holder
		// class this branch expects.
		if (getItemViewType(position) == 0) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_le_chat, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String chat_room_nick = message.getStringAttribute("chat_room_nick", "汇友");
			holder.tvName.setText(chat_room_nick + ": ");
			// The body is cast without a check, so type-0 messages must carry a TextMessageBody or
			// a ClassCastException is thrown.
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			holder.tvContent.setText(txtBody.getMessage());
		} else {
			ViewTypeHolder viewTypeHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_le_chat_type, null);
				viewTypeHolder = new ViewTypeHolder();
				viewTypeHolder.tvName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewTypeHolder);
			} else {
				viewTypeHolder = (ViewTypeHolder) convertView.getTag();
			}

			// Builds greeting text, nickname, then closing text. Only the nickname span is
			// coloured, from index 0 to its length.
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder("欢迎");
			String chat_room_nick = message.getStringAttribute("chat_room_nick", "汇友");
			SpannableStringBuilder ssb = new SpannableStringBuilder(chat_room_nick);
			ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stringBuilder.append(ssb);
			stringBuilder.append("来到本直播间");
			viewTypeHolder.tvName.setText(stringBuilder);
		}
		return convertView;
	}

	/**
	 * Cached in the row's tag so recycled chat rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView tvName;
		TextView tvContent;
	}

	public static class ViewTypeHolder {
		TextView tvName;
	}
}
