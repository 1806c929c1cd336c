/*
 * Holds the five main screens as fragments in one container and switches between them from a radio
 * group whose button ids in TAB_IDS line up index-for-index with the tabs array. After a state
 * restore it reuses the fragments the manager re-created, found by their "tab"+index tags, instead
 * of stacking new copies. The cart tab reports its count through a callback, and onResume rereads
 * the saved count, so the badge follows changes made both here and elsewhere. The static
 * home-block singletons are cleared when the activity is destroyed.
 */
package com.selnotec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MainTabViewFive;
import com.selnotec.activity.custom.MainTabViewFour;
import com.selnotec.activity.custom.MainTabViewOne;
import com.selnotec.activity.custom.MainTabViewSix;
import com.selnotec.activity.custom.MainTabViewThree;
import com.selnotec.activity.custom.MainTabViewTwo;
import com.selnotec.activity.fragment.BBSNewFragment;
import com.selnotec.activity.fragment.HomeFragment;
import com.selnotec.activity.fragment.MineFragment;
import com.selnotec.activity.fragment.ShoppingCarFragment;
import com.selnotec.activity.fragment.SortTabFragment;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

/**
 * The launcher: five tabs (home, categories, community, cart, mine) in one container. A tab is
 * added on its first selection and later only shown and hidden; selecting an added tab calls its
 * refresh method, since the tabs skip their own reload while hidden.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Position i here must match position i in tabs; onCheckedChanged turns a button id into an
	 * index through this order.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_sort, R.id.tab_bbs,
			R.id.tab_cart, R.id.tab_mine };

	private final Fragment[] tabs = { new HomeFragment(), new SortTabFragment(),
			new BBSNewFragment(), new ShoppingCarFragment(), new MineFragment() };
	/**
	 * Index of the visible tab, or -1 before the first selection, so select has nothing to hide
	 * then.
	 */
	private int current = -1;
	private TextView tvCartBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager has already re-added the old fragments, so new
		// instances from the field initializer would be added on top. The restored ones replace
		// them, and the one not hidden becomes current.
		if (savedInstanceState != null) {
			for (int i = 0; i < tabs.length; i++) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (restored != null) {
					tabs[i] = restored;
					if (!restored.isHidden()) {
						current = i;
					}
				}
			}
		}
		// BaseActivity runs initViews inside this call, so the restore above must come first, or
		// initViews would cast and wire the discarded cart fragment.
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initViews() {
		tvCartBadge = (TextView) findViewById(R.id.tv_cart_badge);
		((ShoppingCarFragment) tabs[3]).setOnCallBackResult(new ICallbackResult() {
			@Override
			public void OnBackResult(Object result) {
				showCartCount(String.valueOf(result));
			}
		});
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tabs);
		group.setOnCheckedChangeListener(this);
		// Triggers onCheckedChanged and so select(0), which shows home even when a different tab
		// was current before a restore.
		group.check(R.id.tab_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens (a product page, log-out) write the count while this one is away.
		showCartCount(Run.loadOptionString(this, "shopcart_count", "0"));
	}

	private void showCartCount(String count) {
		tvCartBadge.setText(count);
		// Only the exact string "0" hides the badge; any other text, including an empty string,
		// leaves it shown.
		tvCartBadge.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				select(i);
			}
		}
	}

	public void select(int index) {
		// Re-selecting the current tab does nothing and so does not refresh it.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(tabs[current]);
		}
		boolean added = tabs[index].isAdded();
		if (added) {
			ft.show(tabs[index]);
		} else {
			// The tag is what onCreate looks up after a restore.
			ft.add(R.id.main_container, tabs[index], "tab" + index);
		}
		// Committed at once so isAdded is true for this tab right after, and a later selection
		// takes the show-and-refresh branch.
		ft.commitNowAllowingStateLoss();
		current = index;
		// A tab just added loads itself; only a tab shown again is told to reload. Home, index 0,
		// has no refresh in the switch below.
		if (added) {
			refresh(index);
		}
	}

	private void refresh(int index) {
		switch (index) {
		case 1:
			((SortTabFragment) tabs[1]).refreshDatas();
			break;
		case 2:
			((BBSNewFragment) tabs[2]).doReFreshView();
			break;
		case 3:
			((ShoppingCarFragment) tabs[3]).doRefreshView();
			break;
		case 4:
			((MineFragment) tabs[4]).doRefreshView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The home blocks are static singletons bound to this activity.
		MainTabViewOne.instance = null;
		MainTabViewTwo.instance = null;
		MainTabViewThree.instance = null;
		MainTabViewFour.instance = null;
		MainTabViewFive.instance = null;
		MainTabViewSix.instance = null;
	}
}
