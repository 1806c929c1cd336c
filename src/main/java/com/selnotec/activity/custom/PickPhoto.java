/*
 * Shows a bottom popup menu with cancel, album and camera entries, and dims the Activity window
 * while it is open. popup shows the menu at the bottom of parent and sets the window alpha to 0.5.
 * The dismiss listener sets it back to 1.0, so closing the menu in any way restores full
 * brightness. Cancel only dismisses the menu.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ydh6.sports.R;

/**
 * Description:添加图片弹窗
 */
public class PickPhoto {

    private Activity activity;
    private View parent;
    private PopupWindow menu;
    private TextView cancel;
    private TextView fromAlbum;
    private TextView fromCamera;

    public PickPhoto(Activity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
        initWindow();
    }

    private void initWindow() {
        View menuView = View.inflate(activity, R.layout.popupwindow_add_image, null);
        menu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel = (TextView) menuView.findViewById(R.id.tv_popup_add_image_cancel);
        fromAlbum = (TextView) menuView.findViewById(R.id.tv_popup_add_image_album);
        fromCamera = (TextView) menuView.findViewById(R.id.tv_popup_add_image_camera);
        // Focusable plus outside-touchable lets a touch outside the menu or the back key close it.
        menu.setFocusable(true);
        menu.setOutsideTouchable(true);
        menu.setAnimationStyle(R.style.Animation);
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the window's current attributes and writes them back, so only alpha
                // changes and the other settings stay.
                WindowManager.LayoutParams attrs = activity.getWindow()
                        .getAttributes();
                attrs.alpha = 1.0f;
                activity.getWindow().setAttributes(attrs);
            }
        });
        addListener();
    }

    public void popup() {
        // Gravity.BOTTOM with zero offsets places the menu at the bottom edge of the window that
        // holds parent.
        menu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams attrs = activity.getWindow()
                .getAttributes();
        // 0.5 dims the whole Activity window behind the menu. The change takes effect only through
        // setAttributes on the next line.
        attrs.alpha = 0.5f;
        activity.getWindow().setAttributes(attrs);
    }

    private void addListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener restores full opacity, here as when the menu is closed by
                // touching outside or pressing back.
                if (menu.isShowing()) {
                    menu.dismiss();
                }
            }
        });
        fromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
