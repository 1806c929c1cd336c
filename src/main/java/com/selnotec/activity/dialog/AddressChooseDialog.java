/*
 * Shows a bottom dialog with three linked wheels for province, city and area, and reports the
 * picked names to a listener. onCreateView inflates the layout, walks the bundled city database
 * and gives each wheel a third of the screen width. setUiBeforShow then reads the wheels that
 * onCreateView found, so it must run after it. It builds a three-level AddressListInfo tree from a
 * JSON string resource, fills the wheels from the current selections and attaches the listeners.
 * Scrolling a wheel replaces the adapters of the wheels below it, and Submit passes the three
 * selected names to the listener.
 */
package com.selnotec.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.selnotec.activity.adapter.CityLisWheelAdapter;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.AddressListInfo;
import com.selnotec.db.MyDBHelper;
import com.selnotec.wheelview.OnWheelScrollListener;
import com.selnotec.wheelview.WheelView;
import com.ydh6.sports.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressChooseDialog extends BottomBaseDialog<AddressChooseDialog>
{

	private WheelView wvProvince;
	private WheelView wvCity;
	private WheelView wvArea;
	private Button btnSubmit;
	private Button btnCancel;
	private Map<String, ArrayList<AddressListInfo>> maps = new HashMap<String, ArrayList<AddressListInfo>>();
	public AddressChooseDialog(Context context)
	{
		super(context);
	}

	@Override
	public View onCreateView()
	{
		View view=View.inflate(context, R.layout.dialog_address_choose, null);
		getAreaFromCity();
		// The cast requires the dialog's context to be an Activity. For example, a 1080 px wide
		// screen gives each wheel 360 px.
		Point p = Run.getScreenSize(((Activity) context).getWindowManager());
		int width=p.x / 3;
		wvProvince = (WheelView) view.findViewById(R.id.wheel_province);
		wvCity = (WheelView) view.findViewById(R.id.wheel_city);
		wvArea = (WheelView) view.findViewById(R.id.wheel_area);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		wvProvince.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		wvCity.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		wvArea.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Cyclic wheels wrap around, so scrolling past the last entry returns to the first.
		wvArea.setCyclic(true);
		wvCity.setCyclic(true);
		wvProvince.setCyclic(true);
		wvArea.TEXT_SIZE=30;
		wvCity.TEXT_SIZE=30;
		wvProvince.TEXT_SIZE=30;
		return view;
	}

	@Override
	public void setUiBeforShow()
	{
		dimEnabled(false);
		ArrayList<AddressListInfo> values = getValues();
		// The adapter is kept in a field because the province scroll listener looks up the
		// selected province through it.
		provinceAdapter = new CityLisWheelAdapter(values);
		wvProvince.setAdapter(provinceAdapter);
		// Each wheel's list comes from the item currently selected in the wheel above it.
		AddressListInfo info = provinceAdapter.getInfos(wvProvince.getCurrentItem());
		wvCity.setAdapter(new CityLisWheelAdapter(info.getInfos()));
		info=((CityLisWheelAdapter)wvCity.getAdapter()).getInfos(wvCity.getCurrentItem());
		wvArea.setAdapter(new CityLisWheelAdapter(info.getInfos()));
		// Listeners are attached only after all three adapters exist, so the first finished scroll
		// always finds an adapter to read.
		addListener();
	}

	private void addListener()
	{
		wvProvince.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{

			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// When the province wheel settles, the city list is replaced with that province's
				// cities, and the area list with the areas of its first city.
				AddressListInfo info=provinceAdapter.getInfos(wvProvince.getCurrentItem());
				wvCity.setAdapter(new CityLisWheelAdapter(info.getInfos()));
				// This relies on the chosen province having at least one city, because get(0)
				// throws on an empty list.
				wvArea.setAdapter(new CityLisWheelAdapter(info.getInfos().get(0).getInfos()));
			}
		});
		wvCity.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// Only the area wheel is rebuilt here, so the province and city selections stay as
				// they are.
				AddressListInfo info=((CityLisWheelAdapter)wvCity.getAdapter()).getInfos(wvCity.getCurrentItem());
				wvArea.setAdapter(new CityLisWheelAdapter(info.getInfos()));
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// With no listener registered, Submit just closes the dialog.
				if(listener!=null)
				{
					String prov = wvProvince.getAdapter().getItem(wvProvince.getCurrentItem());
					prov=Run.isEmpty(prov, "");
					String city=wvCity.getAdapter().getItem(wvCity.getCurrentItem());
					city=Run.isEmpty(city, "");
					String area=wvArea.getAdapter().getItem(wvArea.getCurrentItem());
					area=Run.isEmpty(area, "");
					listener.result(prov, city, area);
				}
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
	}

	/**
	 * Assigned in setUiBeforShow and read by the province scroll listener.
	 */
	private CityLisWheelAdapter provinceAdapter;

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	/**
	 * Set through setOnCityBackResult and null until then.
	 */
	private OnCitylistBackResult listener;

	public interface OnCitylistBackResult
	{
		void result(String proInfo, String city, String area);
	}

	/**
	 * The JSON maps each province name to an object that maps each city name to an array of area
	 * names. For example, {"P":{"C":["A1","A2"]}} gives province P with city C holding areas A1
	 * and A2. If parsing fails, the stack trace is printed and the provinces built so far are
	 * still returned.
	 */
	private ArrayList<AddressListInfo> getValues()
	{
		ArrayList<AddressListInfo> txtList = new ArrayList<AddressListInfo>();
		String cityCount = context.getResources().getString(R.string.citys);
		try
		{
			JSONObject obj = new JSONObject(cityCount);
			Iterator<?> iterator = obj.keys();
			while (iterator.hasNext())
			{
				String head = iterator.next().toString();
				JSONObject obj1 = obj.getJSONObject(head);
				ArrayList<AddressListInfo> city_list = new ArrayList<AddressListInfo>();
				Iterator<?> iterator2 = obj1.keys();
				while (iterator2.hasNext())
				{
					String head1 = iterator2.next().toString();
					JSONArray jsonArray = obj1.getJSONArray(head1);
					ArrayList<AddressListInfo> area_list = new ArrayList<AddressListInfo>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						AddressListInfo areaInfo = new AddressListInfo(jsonArray
								.optString(i));
						area_list.add(areaInfo);
					}
					AddressListInfo cityInfo = new AddressListInfo(head1, area_list);
					city_list.add(cityInfo);
				}
				AddressListInfo proInfo = new AddressListInfo(head, city_list);
				txtList.add(proInfo);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The wheel adapter leaves out the last entry (the " " that AddressListInfo appends to
		// the city and area lists), so the province list ends with one as well.
		txtList.add(new AddressListInfo(" "));
		return txtList;
	}

	// Copies the bundled city database into place and walks its address table.
	private void getAreaFromCity()
	{
		// The helper gets this databases directory, the target database name and a second file
		// name.
		String is = "/data/data/com.ydh6.sports/databases/";
		MyDBHelper mhelp = new MyDBHelper(context, is, "city_data.db",
				"zhipin_data.sqlite");
		try
		{
			mhelp.createDataBase();
			SQLiteDatabase db = mhelp.getWritableDatabase();
			// Column index 3 of each row is read and not kept. Only the IOException from
			// createDataBase is caught, so a failing query propagates to onCreateView.
			Cursor cursor = db.rawQuery("select * from Address_Info", null);
			while (cursor.moveToNext())
			{
				cursor.getString(3);
			}
			cursor.close();
			db.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Must be set before the user presses Submit for the selection to be delivered.
	 */
	public void setOnCityBackResult(OnCitylistBackResult listener)
	{
		this.listener = listener;
	}
}
