/*
 * Shows the server's hot-city names in a list. Picking one saves the name under "current_city" and
 * closes the activity. The request fills the same list object the ArrayAdapter was built on, so
 * notifyDataSetChanged shows the new rows.
 */
package com.selnotec.activity.fragment.fight;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: the hot cities from the server; the chosen name is saved under "current_city", which
 * FightFragment and FreeBuyFragment read again when they resume.
 */
public class CityListFragment extends ActionBarFragment {

	private ListView lvCity;
	/**
	 * Backing list shared with the ArrayAdapter; items added here appear after
	 * notifyDataSetChanged.
	 */
	private List<String> cities = new ArrayList<String>();

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_city_list;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("选择城市");
		lvCity = (ListView) findViewById(R.id.lv_city);
		lvCity.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, cities));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves the picked name and finishes the hosting activity, returning to the screen
				// that opened it.
				Run.savePrefs(mContext, "current_city", cities.get(position));
				mActivity.finish();
			}
		});
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		HttpUtil.getHotCityList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				// On failure, the server's message is shown and the list stays as it was.
				if (!isSuccess) {
					showToast(msg);
					return;
				}
				JSONArray array = resultObject.optJSONArray("citylist");
				// A missing "citylist" array adds nothing.
				for (int i = 0; array != null && i < array.length(); i++) {
					cities.add(array.optJSONObject(i).optString("name"));
				}
				((ArrayAdapter<?>) lvCity.getAdapter()).notifyDataSetChanged();
			}
		});
	}
}
