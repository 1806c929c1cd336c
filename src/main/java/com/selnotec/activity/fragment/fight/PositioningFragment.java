/*
 * A screen showing the positioning layout; its only setup beyond the base class is an action bar
 * titled 定位, set through initActionBarForLeft.
 */
package com.selnotec.activity.fragment.fight;

import android.os.Bundle;

import com.selnotec.activity.base.ActionBarFragment;
import com.ydh6.sports.R;

public class PositioningFragment extends ActionBarFragment {

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_positioning;
    }
    
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        initActionBarForLeft("定位");
    }

}
