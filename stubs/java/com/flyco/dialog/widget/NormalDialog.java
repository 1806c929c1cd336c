// Stand-in for the Flyco dialog library (not served): only the members this app calls.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Title, message and one to three buttons. Button i runs listener i from setOnBtnClickL; a button
 * without a listener just closes the dialog.
 */
public class NormalDialog extends BaseDialog<NormalDialog> {
	/** Title at the left, message left-aligned. */
	public static final int STYLE_ONE = 0;
	/** Title and message centred. */
	public static final int STYLE_TWO = 1;

	private String title = "温馨提示";
	private String content;
	private int style = STYLE_ONE;
	private float titleTextSize = 22;
	private int btnNum = 2;
	private String[] btnTexts = { "取消", "确定", "继续" };
	private int[] btnTextColors = { Color.parseColor("#383838"), Color.parseColor("#383838"),
			Color.parseColor("#383838") };
	private float[] btnTextSizes = { 15, 15, 15 };
	private OnBtnClickL[] btnListeners = new OnBtnClickL[3];

	public NormalDialog(Context context) {
		super(context);
		widthScale(0.88f);
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog style(int style) {
		this.style = style;
		return this;
	}

	public NormalDialog titleTextSize(float titleTextSize) {
		this.titleTextSize = titleTextSize;
		return this;
	}

	/**
	 * Counts outside 1 to 3 are clamped into that range in this stub, unlike the Flyco library,
	 * which throws an IllegalStateException for them.
	 */
	public NormalDialog btnNum(int btnNum) {
		this.btnNum = Math.max(1, Math.min(3, btnNum));
		return this;
	}

	/**
	 * Arguments past the third are silently ignored here and in the other varargs setters below,
	 * whereas the Flyco library throws an IllegalStateException when given none or more than
	 * three.
	 */
	public NormalDialog btnText(String... texts) {
		for (int i = 0; i < texts.length && i < 3; i++) {
			btnTexts[i] = texts[i];
		}
		return this;
	}

	public NormalDialog btnTextColor(int... colors) {
		for (int i = 0; i < colors.length && i < 3; i++) {
			btnTextColors[i] = colors[i];
		}
		return this;
	}

	public NormalDialog btnTextSize(float... sizes) {
		for (int i = 0; i < sizes.length && i < 3; i++) {
			btnTextSizes[i] = sizes[i];
		}
		return this;
	}

	public void setOnBtnClickL(OnBtnClickL... listeners) {
		for (int i = 0; i < listeners.length && i < 3; i++) {
			btnListeners[i] = listeners[i];
		}
	}

	@Override
	public View onCreateView() {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
		int gravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(titleTextSize);
		tvTitle.setTextColor(Color.parseColor("#383838"));
		tvTitle.setGravity(gravity);
		tvTitle.setPadding(pad, pad, pad, 0);
		root.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvContent = new TextView(context);
		tvContent.setText(content);
		tvContent.setTextSize(17);
		tvContent.setTextColor(Color.parseColor("#383838"));
		tvContent.setGravity(gravity);
		tvContent.setPadding(pad, pad, pad, pad);
		root.addView(tvContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < btnNum; i++) {
			final int index = i;
			TextView btn = new TextView(context);
			btn.setText(btnTexts[i]);
			btn.setTextColor(btnTextColors[i]);
			btn.setTextSize(btnTextSizes[i]);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(0, pad, 0, pad);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (btnListeners[index] != null) {
						btnListeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			buttons.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void setUiBeforShow() {
	}
}
