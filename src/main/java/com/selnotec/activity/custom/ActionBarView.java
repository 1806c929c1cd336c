/*
 * Builds a title bar inside this LinearLayout by inflating a fixed header layout whose left,
 * middle and right containers and title text are looked up once at construction. init(HeaderStyle)
 * empties the side containers and inflates an image-button layout into the left, the right or both
 * sides. The setTitleAnd... methods then fill in the title, images and click callbacks, so they
 * only affect buttons that init has already created. Clicks on a button's wrapper layout go to
 * whichever listener field is set when the click happens.
 */
package com.selnotec.activity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ydh6.sports.R;

/**
 * 自定义头部视图
 * 
 */

public class ActionBarView extends LinearLayout {
	/** 头部默认视图 */
	private View mHeader;

	/** 左面视图容器 */
	private LinearLayout mLayoutLeftContainer;

	/** 中间视图容器 */
	private LinearLayout mLayoutMiddleContainer;

	/** 右面视图容器 */
	private LinearLayout mLayoutRightContainer;

	/** 默认标题 */
	private TextView mHtvSubTitle;

	/** 左面按钮的layout */
	private LinearLayout mLayoutLeftImageButtonLayout;

	/** 左面imageButton */
	private ImageButton mLeftImageButton;

	/** 右面按钮的layout */
	private LinearLayout mLayoutRightImageButtonLayout;

	/** 有右面imageButton的Button */
	private TextView mRightButton;

	/** 右面imageButton */
	private ImageButton mRightImageButton;

	/**
	 * Kept from construction so init can inflate the side-button layouts later with the same
	 * context.
	 */
	private LayoutInflater mInflater;

	// 头部视图的中左右三个不同样式
	public enum HeaderStyle {
		/** 默认头部样式，有一个标题 */
		DEFAULT_TITLE,

		/** 有一个标题并且左面有一个imageButton */
		TITLE_LIFT_IMAGEBUTTON,

		/** 有一个标题并且右面有一个imageButton */
		TITLE_RIGHT_IMAGEBUTTON,

		/** 有一个标题并且左右两边都有imageButton */
		TITLE_DOUBLE_IMAGEBUTTON
	}

	public ActionBarView(Context context) {
		super(context);
		// In a layout editor preview nothing is inflated and every view field stays null, so
		// methods that touch the views cannot be used there.
		if (!isInEditMode()) {
			initDoActionBar(context);
		}
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initDoActionBar(context);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initDoActionBar(Context context) {
		mInflater = LayoutInflater.from(context);
		// Inflated with no root, so the XML root's layout attributes are not applied and addView
		// gives it this layout's default params; mHeader is the scope that findViewByHeaderId
		// searches.
		mHeader = mInflater.inflate(R.layout.action_bar, null);
		addView(mHeader);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mLayoutLeftContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_leftview_container);
		mLayoutMiddleContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_middleview_container);
		mLayoutRightContainer = (LinearLayout) findViewByHeaderId(R.id.header_layout_rightview_container);
		mHtvSubTitle = (TextView) findViewByHeaderId(R.id.header_htv_subtitle);
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param hStyle
	 *            header样式
	 */
	public void init(HeaderStyle hStyle) {
		// Every style first clears both side containers, so calling init again replaces the
		// buttons instead of adding a second set; TITLE_DOUBLE_IMAGEBUTTON inflates the left
		// button, then the right. A null style throws NullPointerException from the enum switch.
		switch (hStyle) {
		case DEFAULT_TITLE:
			showDefaultTitle();
			break;
		case TITLE_LIFT_IMAGEBUTTON:
			showDefaultTitle();
			titleLeftImageButton();
			break;
		case TITLE_RIGHT_IMAGEBUTTON:
			showDefaultTitle();
			titleRightImageButton();
			break;
		case TITLE_DOUBLE_IMAGEBUTTON:
			showDefaultTitle();
			titleLeftImageButton();
			titleRightImageButton();
			break;
		}
	}

	/**
	 * 显示默认标题
	 */
	private void showDefaultTitle() {
		mLayoutLeftContainer.removeAllViews();
		mLayoutRightContainer.removeAllViews();
	}

	/**
	 * 显示左面的imageButton
	 */
	private void titleLeftImageButton() {
		View mleftImageButtonView = mInflater.inflate(R.layout.action_bar_left_imagebutton, null);
		mLayoutLeftContainer.addView(mleftImageButtonView);
		// Both side layouts use the same child ids; the lookups do not collide because each one is
		// scoped to its own inflated view, not to the whole header.
		mLayoutLeftImageButtonLayout = (LinearLayout) mleftImageButtonView.findViewById(R.id.header_layout_imagebuttonlayout);
		mLeftImageButton = (ImageButton) mleftImageButtonView.findViewById(R.id.header_ib_imagebutton);

		// The click target is the wrapper layout, not the ImageButton itself. The listener field
		// is read at click time, so setOnLeftImageButtonClickListener may be called before or
		// after init, and a null listener makes the click do nothing.
		mLayoutLeftImageButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftImageButtonClickListener != null) {
					mLeftImageButtonClickListener.onClick();
				}
			}
		});
	}

	/**
	 * 显示右面的imageButton
	 */
	private void titleRightImageButton() {
		View mRightImageButtonView = mInflater.inflate(R.layout.action_bar_right_button, null);
		mLayoutRightContainer.addView(mRightImageButtonView);
		mLayoutRightImageButtonLayout = (LinearLayout) mRightImageButtonView.findViewById(R.id.header_layout_imagebuttonlayout);
		mRightButton = (TextView) mRightImageButtonView.findViewById(R.id.header_ib_button);
		mRightImageButton = (ImageButton) mRightImageButtonView.findViewById(R.id.header_ib_imagebutton);

		mLayoutRightImageButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightImageButtonClickListener != null) {
					mRightImageButtonClickListener.onClick();
				}
			}
		});
	}

	/**
	 * 获得左视图容器
	 * 
	 * @return
	 */
	public LinearLayout getLeftContainer() {
		// Clearing here removes any button added by init, so the caller gets an empty container to
		// fill, while fields such as mLeftImageButton still point at the removed views.
		mLayoutLeftContainer.removeAllViews();
		return mLayoutLeftContainer;
	}

	/**
	 * 获得右视图容器
	 * 
	 * @return
	 */
	public LinearLayout getRightContainer() {
		mLayoutRightContainer.removeAllViews();
		// Made visible again because setTitleAndLeftImageButton sets this container INVISIBLE.
		mLayoutRightContainer.setVisibility(View.VISIBLE);
		return mLayoutRightContainer;
	}

	/**
	 * 设置默认标题
	 * 
	 * @param title
	 */
	public void setDefaultTitle(CharSequence title) {
		// A null title hides the view with GONE, so it also gives up its space; any non-null text
		// shows it.
		if (title != null) {
			mHtvSubTitle.setText(title);
			mHtvSubTitle.setVisibility(View.VISIBLE);
		} else {
			mHtvSubTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置默认标题和右面按钮
	 * 
	 * @param title
	 *            默认标题
	 * @param resid
	 *            非信息类按钮图片
	 * @param text
	 *            按钮的字
	 * @param onRightImageButtonClickListener
	 *            点击监听
	 */
	public void setTitleAndRightButton(CharSequence title, int resid, String text, onRightImageButtonClickListener onRightImageButtonClickListener) {
		setDefaultTitle(title);
		mLayoutRightContainer.setVisibility(View.VISIBLE);
		// If init never added a right button, only the title and the container's visibility
		// change, and the listener is not stored. Text or image views hidden here are not made
		// visible again by a later call.
		if (mRightButton != null) {
			if (text != null) {
				mRightButton.setText(text);
			} else {
				mRightButton.setText("");
				mRightButton.setVisibility(View.GONE);
			}
			// A resid of 0 or below hides the image instead of setting it; for example, resid 0
			// with non-null text leaves only the text showing.
			if (resid > 0) {
				mRightImageButton.setImageResource(resid);
			} else {
				mRightImageButton.setVisibility(View.GONE);
			}
			setOnRightImageButtonClickListener(onRightImageButtonClickListener);
		}
	}

	/**
	 * 设置标题和左面图片按钮
	 * 
	 * @param title
	 *            标题
	 * @param resid
	 *            图片资源id
	 * @param onLeftImageButtonClickListener
	 *            左面图片按钮的点击事件
	 */
	public void setTitleAndLeftImageButton(CharSequence title, int resid, onLeftImageButtonClickListener onLeftImageButtonClickListener) {
		setDefaultTitle(title);
		// This needs both a left button from init and a resid above 0; if either is missing, the
		// listener is not stored either.
		if (mLeftImageButton != null && resid > 0) {
			mLeftImageButton.setImageResource(resid);
			setOnLeftImageButtonClickListener(onLeftImageButtonClickListener);
		}
		// INVISIBLE hides the right container but keeps its space in the row, unlike GONE.
		mLayoutRightContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * 通过id查找已经包含的头部视图所在的子节点的视图
	 * 
	 * @param id
	 * @return View
	 */
	public View findViewByHeaderId(int id) {
		// Searches only the inflated header; in edit mode mHeader is null, so this throws.
		return mHeader.findViewById(id);
	}

	/**
	 * 右面imageButton的点击事件的接口
	 */
	public interface onRightImageButtonClickListener {
		/**
		 * 监听中的点击事件
		 */
		public void onClick();
	}

	/**
	 * 左面的imageButton点击事件的接口
	 */
	public interface onLeftImageButtonClickListener {
		/**
		 * 监听中的点击事件
		 */
		public void onClick();
	}

	/** 右面的imageButton的点击事件变量 */
	private onRightImageButtonClickListener mRightImageButtonClickListener;

	/** 左面的imageButton的点击事件变量 */
	private onLeftImageButtonClickListener mLeftImageButtonClickListener;

	/**
	 * 设置右面imageButton的点击事件
	 * 
	 * @param onRightImageButtonClickListener
	 */
	public void setOnRightImageButtonClickListener(onRightImageButtonClickListener onRightImageButtonClickListener) {
		mRightImageButtonClickListener = onRightImageButtonClickListener;
	}

	/**
	 * 设置左面imageButton的点击事件
	 * 
	 * @param onLeftImageButtonClickListener
	 */
	public void setOnLeftImageButtonClickListener(onLeftImageButtonClickListener onLeftImageButtonClickListener) {
		mLeftImageButtonClickListener = onLeftImageButtonClickListener;
	}

}
