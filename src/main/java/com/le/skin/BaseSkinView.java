/*
 * Inflates the skin layout into itself and wires up chat. The send button hands the input text to
 * OnChatListener, and the chat icon shows the input row. Subclasses deliver messages through the
 * protected liveMessageListener. The chat list's adapter and the top views are supplied from
 * outside.
 */
package com.le.skin;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.letv.recorder.letvrecorderskin.R;

/** The skin around the push: its layout (le_recorder_skin_view), the top container and the chat views. */
public abstract class BaseSkinView extends RelativeLayout {
	public interface OnChatListener {
		void onMsg(String msg);
	}

	public interface OnLiveMessageListener {
		void onMessage(Message msg);
	}

	protected OnLiveMessageListener liveMessageListener;
	private OnChatListener chatListener;
	private final EditText chatEdit;

	public BaseSkinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the layout's views become children of this view and
		// findViewById works right away.
		LayoutInflater.from(context).inflate(R.layout.le_recorder_skin_view, this, true);
		chatEdit = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.tv_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatListener != null) {
					// The text is sent as is, even when empty, and the input is not cleared after
					// sending.
					chatListener.onMsg(chatEdit.getText().toString());
				}
			}
		});
		findViewById(R.id.img_chat_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateChatView(true);
			}
		});
		// The chat input starts hidden and empty.
		updateChatView(false);
	}

	public void setOnLiveMessageListener(OnLiveMessageListener listener) {
		liveMessageListener = listener;
	}

	public void setOnChatListener(OnChatListener listener) {
		chatListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		((ListView) findViewById(R.id.chat_listView)).setAdapter(adapter);
	}

	/** Shows or hides the chat input; hiding clears it. */
	public void updateChatView(boolean show) {
		((View) chatEdit.getParent()).setVisibility(show ? VISIBLE : GONE);
		// Only hiding clears the text; showing keeps whatever is typed.
		if (!show) {
			chatEdit.setText("");
		}
	}

	public void addTopContainer(View container) {
		((ViewGroup) findViewById(R.id.top_container)).addView(container);
	}
}
