// Stand-in for the android-viewflow fork with auto flow (not served): only the members this app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewFlow, the current one filled. */
public class CircleFlowIndicator extends View {
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	/**
	 * XML attributes reach only View, so radius and colours stay fixed; android-viewflow's
	 * CircleFlowIndicator reads them from its attributes.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		inactive.setColor(0x88FFFFFF);
		active.setColor(Color.WHITE);
	}

	void setCount(int count) {
		if (this.count != count) {
			this.count = count;
			requestLayout();
		}
		invalidate();
	}

	void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = radius * 3;
		float left = (getWidth() - step * count) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, y, radius, i == current ? active : inactive);
		}
	}
}
