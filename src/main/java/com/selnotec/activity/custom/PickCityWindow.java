/*
 * Shows a full-screen drop-down grid of radio buttons listing a city's districts, read from a
 * SQLite database, and reports the picked name through onCityInfoListener. popup shows the window.
 * When the requested city differs from the one on display, it queries the districts, replaces
 * itemList and installs a fresh adapter. Checking an item calls cityBack, remembers its position
 * and dismisses the window. Every dismissal calls onClose. The header row opens another screen
 * through AgentActivity and closes the popup. setOnCityInfoListener must be called before any item
 * is checked, because the check handler calls the listener without a null test.
 */
package com.selnotec.activity.custom;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotec.activity.AgentActivity;
import com.selnotec.bean.CityListInfo;
import com.selnotec.db.MyDBHelper;
import com.ydh6.sports.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Description:选择城市弹窗
 */

public class PickCityWindow {

    private View parent;
    private View view;
    private Activity activity;
    private PopupWindow window;
    private RelativeLayout pick;
    private GridView districtPicker;
    /**
     * popup replaces this with a new adapter whenever a new district list is loaded, so the
     * selection starts over.
     */
    public DistrictAdapter adapter;
    private onCityInfoListener listener;
    /**
     * Starts empty and backs the adapter. setItemList replaces the reference; the list is not
     * copied.
     */
    private ArrayList<CityListInfo> itemList = new ArrayList<>();
    private TextView tvCity;

    public PickCityWindow(Activity activity, View parent) {
        this.activity = activity;
        this.parent = parent;
        initWindow();
    }

    private void initWindow() {
        view = View.inflate(activity, R.layout.popupwindow_pick_district, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pick = (RelativeLayout) view.findViewById(R.id.rl_activity_pick);
        districtPicker = (GridView) view.findViewById(R.id.gv_popup_select);
        tvCity = (TextView) view.findViewById(R.id.tv_popup_select_nowcity);
        adapter = new DistrictAdapter();
        districtPicker.setAdapter(adapter);
        // Focusable, outside-touchable and a background drawable together let an outside touch or
        // the back key dismiss the window.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        addListener();
    }

    private void addListener() {

        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another screen through AgentActivity.intentForFragment with code 313. The
                // dismiss that follows also triggers onClose.
                activity.startActivity(AgentActivity.intentForFragment(activity, 313));
                window.dismiss();
            }
        });

        // Runs for every way the window closes: an item pick, a header tap, an outside touch,
        // back, or dismiss().
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public interface onCityInfoListener {
        void onClose();

        void cityBack(String cityName);
    }

    public class DistrictAdapter extends BaseAdapter {

        /**
         * -1 means no pick yet; in that state getView shows row 0 as checked.
         */
        private int prePosition = -1;

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_select_district, null);
            }
            final RadioButton tv = (RadioButton) convertView.findViewById(R.id.tv_select_district);
            final CityListInfo beam = itemList.get(position);
            tv.setText(beam.getName());
            convertView.setPadding(10, 10, 10, 10);
            // Removing the old handler first keeps setChecked on a recycled view from firing the
            // handler of the row it showed before.
            tv.setOnCheckedChangeListener(null);
            // Example: with a fresh adapter (prePosition -1) row 0 is checked. After row 3 is
            // picked, prePosition is 3 and only row 3 is checked.
            if (position == 0 && prePosition == -1) {
                tv.setChecked(true);
            } else {
                if (position == prePosition) {
                    tv.setChecked(true);
                } else {
                    tv.setChecked(false);
                }
            }
            tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only becoming checked counts. notifyDataSetChanged redraws the grid so the
                    // previously checked row turns off.
                    if (isChecked) {
                        listener.cityBack(beam.getName());
                        prePosition = position;
                        notifyDataSetChanged();
                        window.dismiss();
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * 获取区
     */
    private ArrayList<CityListInfo> getAreaFromCity(String city) {
        // The helper is given the app's database folder, a database file name and an asset name;
        // createDataBase must run before the database is opened.
        String DATABASE_FILENAME = "city_data.db";
        String DATABASE_PATH = activity.getDatabasePath(DATABASE_FILENAME).getParent();
        String ASSETS_NAME = "zhipin_data.sqlite";
        MyDBHelper myDbHelper = new MyDBHelper(activity, DATABASE_PATH, DATABASE_FILENAME, ASSETS_NAME);
        ArrayList<CityListInfo> list = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor;
        String id = null;
        try {
            myDbHelper.createDataBase();
            db = myDbHelper.getWritableDatabase();
            // Wrapping the city in % matches any name containing it. The loop keeps column 0 of
            // the last matching row, so when several rows match, the last one wins. With no match,
            // id stays null and the list stays empty.
            cursor = db.rawQuery("select * from Address_Info where name like ?",
                    new String[]{"%" + city + "%"});
            while (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
            if (id != null) {
                // Child rows of the matched id are the districts. Column 0 is passed as the id and
                // column 2 as the name.
                Cursor pick = db.rawQuery("select * from Address_Info where parent_id=" + id, null);
                while (pick.moveToNext()) {

                    CityListInfo cityInfo = new CityListInfo(pick.getString(0), pick.getString(2));
                    list.add(cityInfo);
                }
            }
            cursor.close();
            db.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The extra first entry with id "-1" is added only when districts were found, so an empty
        // result stays empty.
        if (list.size() > 0) {
            list.add(0, new CityListInfo("-1", "全城"));
        }
        return list;
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * The query runs only when the displayed city text differs from area. Reopening with the same
     * city keeps the existing grid and its selection.
     */
    public void popup(View view, String area) {
        window.showAsDropDown(view);
        if (!TextUtils.equals(tvCity.getText().toString(), area)) {
            ArrayList<CityListInfo> arrayList = getAreaFromCity(area);
            if (arrayList != null && arrayList.size() > 0) {
                setItemList(arrayList);
                adapter = new DistrictAdapter();
                districtPicker.setAdapter(adapter);
            }
        }
        // Set even when no districts were found, so a later call with the same area skips the
        // query.
        tvCity.setText(area);
    }

    public void setOnCityInfoListener(onCityInfoListener listener) {
        this.listener = listener;
    }

    public ArrayList<CityListInfo> getItemList() {
        return itemList;
    }

    /**
     * The grid shows the new list only after a new adapter is set or notifyDataSetChanged is
     * called, as popup does.
     */
    public void setItemList(ArrayList<CityListInfo> list) {
        itemList = list;
    }
}
