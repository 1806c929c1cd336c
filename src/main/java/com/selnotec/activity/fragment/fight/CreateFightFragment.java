/*
 * Collects and publishes a new match post: a category chosen from a popup grid, a located or
 * picked region, a detail address, a price, a date and time from two chained dialogs, a
 * description and photos. sendMessage loads the category list into the popup grid. Picking a
 * category stores its id in cateId and puts its title in the topic field. Picked photos go through
 * PhotoUtil and come back through mHandler to ui, and they sit in mSelectPath ahead of a trailing
 * ADD_IMAGE marker cell. Publishing posts the form through doAddFight, and only after it returns a
 * matchid does upFile send each photo against that id; the screen closes once every upload
 * succeeds or any one fails.
 */
package com.selnotec.activity.fragment.fight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.LoginActivity;
import com.selnotec.activity.adapter.PickUpPhotoAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.BaseApplication;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.ActionBarView;
import com.selnotec.activity.custom.PickPhoto;
import com.selnotec.activity.dialog.AddressChooseDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.MyLocationClient;
import com.selnotec.finals.Comm;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.FileUtil;
import com.selnotec.util.PhotoUtil;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CreateFightFragment extends ActionBarFragment {

	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private PopupWindow catePopWindow;
	/**
	 * Sentinel path kept as the last entry of mSelectPath; it backs the grid's add-photo cell and
	 * is never uploaded.
	 */
	private static final String ADD_IMAGE = "add_image";
	private Button positioning;
	private AddressChooseDialog addressDialog;
	private PickUpPhotoAdapter photoAdapter;
	/**
	 * Photo paths shown in the picker grid, seeded with ADD_IMAGE in initDatas, so its size is the
	 * photo count plus one.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private GridView gvPhotoPicker;
	private TextView tvTitle, tvDateTime, etAddress;
	private EditText etAddressDetail, etPrice, etContent;
	/**
	 * Last chosen date and time, seeded from the current clock; mMonth is zero-based as Calendar
	 * returns it and is shown plus one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private GridView gvCate;
	/**
	 * prePosition is the highlighted category position, -1 before any pick; count tallies
	 * successful photo uploads in upFile.
	 */
	private int prePosition = -1, count = 0;
	private PickPhoto pickPhoto;
	/**
	 * Set from the tag of the tapped category cell, which bindView fills with the decoded category
	 * id; sent as cateid.
	 */
	private String cateId;
	/**
	 * Success toast text, set when the post succeeds and shown only after any photo uploads
	 * finish.
	 */
	private String mMsg;
	/**
	 * Id returned by the post request, sent as contentid with each photo so the uploads attach to
	 * the new post.
	 */
	private String matchid;

	@Override
	public void initViews(Bundle savedInstanceState) {
		// The right button checks the fields in order and stops at the first failure with a toast;
		// a missing user id opens the login screen instead of posting.
		initActionBarForBoth("创建约战", 0, "发布",
				new ActionBarView.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						if (TextUtils.isEmpty(tvTitle.getText())) {
							showToast("主题不能为空");
						} else if (TextUtils.isEmpty(etAddress.getText())) {
							showToast("地点不能为空");
						} else if (TextUtils.isEmpty(etAddressDetail.getText())) {
							showToast("详细地址不能为空");
						} else if (TextUtils.isEmpty(etPrice.getText())) {
							showToast("价格不能为空");
						} else if (TextUtils.equals("选择时间",
								tvDateTime.getText())) {
							showToast("请选择正确的时间");
						} else if (TextUtils.isEmpty(etContent.getText()
								.toString().trim())) {
							showToast("发布的内容不能为空");
						} else if (BaseApplication.getInstance().getUserId_2() == null) {
							startActivity(new Intent(mActivity,
									LoginActivity.class));
						} else {
							doAddFight();
						}

					}
				});
		// Views fetched with true are the ones whose clicks onClick handles.
		positioning = (Button) findViewById(R.id.btn_create_fight_positioning,
				true);
		gvPhotoPicker = (GridView) findViewById(R.id.gv_fight_create_photo);
		tvTitle = (TextView) findViewById(R.id.et_create_fight_topic, true);
		tvDateTime = (TextView) findViewById(R.id.tv_create_fight_pick_time,
				true);
		etAddress = (TextView) findViewById(R.id.tv_create_fight_position, true);
		etAddressDetail = (EditText) findViewById(R.id.et_create_fight_address);
		etPrice = (EditText) findViewById(R.id.tv_create_fight_price);
		etContent = (EditText) findViewById(R.id.et_create_fight_intro);
		pickPhoto = new PickPhoto(mActivity,
				View.inflate(mActivity, R.layout.fragment_create_fight, null));
		// gvCate is created here, and initLists dereferences it, so this popup must be built
		// before the listeners are attached.
		initPopwindow();
	}

	@Override
	public int getContentViewLayoutID() {
		return R.layout.fragment_create_fight;
	}

	@Override
	public void initDatas(Bundle savedInstanceState) {
		// The marker goes in before the adapter is built, so the grid starts with the add-photo
		// cell alone.
		mSelectPath.add(ADD_IMAGE);
		photoAdapter = new PickUpPhotoAdapter(mContext, mSelectPath);
		gvPhotoPicker.setAdapter(photoAdapter);

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

	}

	@Override
	public void initLists(Bundle savedInstanceState) {
		gvPhotoPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last cell is the "add image" entry
				if (position == photoAdapter.getCount() - 1) {
					// The value passed is 9 minus the cell count, which includes the marker cell:
					// with 3 photos the grid has 4 cells and 5 is passed. The picked paths come
					// back in onActivityResult.
					startActivityForResult(AgentActivity
							.intentForFragment(mContext, 337)
							.putExtra(
									"com.qianseit.westore.EXTRA_VALUE",
									9 - photoAdapter.getCount()),
							1);
				}
			}
		});
		gvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view;
				// Grid child indices count only visible rows, so the old position is offset by the
				// first visible one, e.g. position 7 with row 5 first visible is child 2; a
				// scrolled-off row gives null and is skipped.
				if (prePosition != -1) {
					TextView preView = (TextView) parent
							.getChildAt(prePosition - parent.getFirstVisiblePosition());
					if (preView != null) {
						preView.setTextColor(getResources().getColor(
								R.color.westore_text_dark));
					}
				}
				textView.setTextColor(getResources().getColor(
						R.color.action_bar_color));
				prePosition = position;
				catePopWindow.dismiss();
				// The tag holds the category id set in bindView, and the displayed title becomes
				// the topic text.
				cateId = (String) view.getTag();
				tvTitle.setText(textView.getText().toString().trim());
			}
		});
	}

	private void initPopwindow() {
		// The popup spans the full screen width and wraps its content's height.
		Point p = Run.getScreenSize(mActivity.getWindowManager());
		View v = mInflater.inflate(R.layout.item_cate_list, null);
		gvCate = (GridView) v.findViewById(R.id.gv_cate);
		// The translucent area around the grid is wired to onClick, which dismisses the popup.
		v.findViewById(R.id.transcult_view).setOnClickListener(this);
		catePopWindow = new PopupWindow(v, p.x, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		catePopWindow.setOutsideTouchable(true);
		catePopWindow.setTouchable(true);
		catePopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable, together with setOutsideTouchable, lets the focusable
		// popup close when touched outside.
		catePopWindow.setBackgroundDrawable(new BitmapDrawable());
		catePopWindow.update();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes the folder at Comm.doImageSaveFolder when the fragment is destroyed.
		FileUtil.delete(new File(Comm.doImageSaveFolder));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_create_fight_topic:
			// The popup drops below the cut-line view rather than directly below the topic field.
			catePopWindow.showAsDropDown(findViewById(R.id.cutline1_create_fight));
			break;

		case R.id.btn_create_fight_positioning:
			// The progress bar stays visible until the location callback fires, whatever its
			// result.
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			new MyLocationClient(mContext,
					new MyLocationClient.MyLocationListener() {

						@Override
						public void location(BDLocation location) {
							findViewById(R.id.progressBar1).setVisibility(
									View.GONE);
							// An empty province is taken as failure; otherwise province, city and
							// district are joined with no separator.
							if (TextUtils.isEmpty(location.getProvince())) {
								showToast("定位失败!您没有开启定位服务");
							} else {
								etAddress.setText(location.getProvince()
										+ location.getCity()
										+ location.getDistrict());
							}
						}
					});
			break;

		case R.id.tv_create_fight_position:
			// The dialog is built once and reused; its callback writes the three chosen parts,
			// joined without separators, into the same field that locating fills.
			if (addressDialog == null) {
				addressDialog = new AddressChooseDialog(mActivity);
				addressDialog
						.setOnCityBackResult(new AddressChooseDialog.OnCitylistBackResult() {

							@Override
							public void result(String Str, String City,
									String Area) {
								etAddress.setText(Run.isEmpty(Str, "")
										+ Run.isEmpty(City, "")
										+ Run.isEmpty(Area, ""));
							}
						});
			}
			addressDialog.show();
			break;

		case R.id.tv_create_fight_pick_time:
			initDateDialog();
			break;

		case R.id.transcult_view:
			if (catePopWindow != null) {
				catePopWindow.dismiss();
			}

		default:
			break;
		}

	}

	/**
	 * Loads the categories for the popup grid: the response's matchcatelist string is parsed by
	 * Gson into CateListInfo objects through a TypeToken, since the generic list type is erased at
	 * runtime. Any parse error is caught and the grid is left without an adapter.
	 */
	@Override
	public void sendMessage(Bundle savedInstanceState) {
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getFightCateList(new JsonCallBack() {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				if (isSuccess) {
					try {
						Gson gson = new Gson();
						Type lt = new TypeToken<List<CateListInfo>>() {
						}.getType();
						List<CateListInfo> infos = gson.fromJson(
								resultObject.getString("matchcatelist"), lt);
						gvCate.setAdapter(new CateAdapter(mActivity, infos));
					} catch (Exception e) {
					}
				}
			}
		});
	}

	private void doAddFight() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cateid", cateId);
		// Region and detail address are sent as one value joined by two spaces.
		params.addQueryStringParameter("address", etAddress.getText()
				.toString() + "  " + etAddressDetail.getText().toString());
		// The time is sent exactly as displayed by initDateDialog: month and day unpadded, hour
		// and minute padded to two digits.
		params.addQueryStringParameter("datetime", tvDateTime.getText()
				.toString());
		params.addQueryStringParameter("price", etPrice.getText().toString()
				.trim());
		params.addQueryStringParameter("content", etContent.getText()
				.toString().trim());
		HttpUtil.addFight(params, new JsonCallBack(mActivity) {

			@Override
			public void onSuccess(boolean isSuccess, String msg,
					JSONObject resultObject) {
				try {
					if (isSuccess) {
						// matchid must be stored before upFile runs, because every photo request
						// carries it.
						matchid = resultObject.optString("matchid");
						mMsg = "发布成功";
						// More than one entry means at least one real photo besides the marker;
						// with none the post is complete and the screen closes at once.
						if (photoAdapter.getList().size() > 1) {
							upFile();
						} else {
							showToast(mMsg);
							mActivity.finish();
						}
					} else {
						// A failed post also closes the screen.
						mActivity.finish();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void upFile() {
		ProgressDialog.openDialog(mActivity);
		// The loop stops before the trailing "add image" entry; each photo is sent with its index as
		// "number".
		for (int i = 0; i < photoAdapter.getList().size() - 1; i++) {
			File file = new File(photoAdapter.getItem(i));
			// Each photo gets its own request, so the uploads may complete in any order.
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "4");
			params.addBodyParameter("imageFile", file);
			params.addBodyParameter("contentid", matchid);
			params.addBodyParameter("number", String.valueOf(i));
			HttpUtil.upFile(params, new JsonCallBack(false) {

				@Override
				public void onSuccess(boolean isSuccess, String msg,
						JSONObject resultObject) {
					if (isSuccess) {
						// Only successes are counted; with 3 photos the third success (count 3,
						// list size 4 minus 1) closes the dialog, shows mMsg and finishes, while
						// any failure closes the screen instead.
						count++;
						if (count == photoAdapter.getList().size() - 1) {
							ProgressDialog.closeDialog();
							showToast(mMsg);
							mActivity.finish();
						}
					} else {
						ProgressDialog.closeDialog();
						mActivity.finish();
					}
				}
			});
		}

	}

	@Override
	public void ui(int what, Message msg) {
		// msg.obj carries the fixed path list posted from the callback in onActivityResult.
		ArrayList<String> filePaths = (ArrayList<String>) msg.obj;
		if (filePaths.size() > 0) {
			// If the adapter appends to mSelectPath, [a, marker] plus [b, c] becomes [a, marker,
			// b, c]; remove drops the first marker and re-adding gives [a, b, c, marker].
			photoAdapter.addAll(filePaths);
			// keep the "add image" entry at the end of the list
			if (mSelectPath.contains(ADD_IMAGE)) {
				mSelectPath.remove(ADD_IMAGE);
				mSelectPath.add(ADD_IMAGE);
			} else {
				mSelectPath.add(ADD_IMAGE);
			}
		}
		// Closes the progress dialog opened in onActivityResult, even when no paths came back.
		ProgressDialog.closeDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled alike; the picked paths are read from the select_result
		// list.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> pathList = data
					.getStringArrayListExtra("select_result");
			ProgressDialog.openDialog(mActivity, false);
			// PhotoUtil processes the picked files and hands back new paths, which are posted to
			// mHandler so ui can update the grid.
			PhotoUtil.fixPhotoList(mContext, pathList,
					new PhotoUtil.PhotoListFixCallbackListener() {

						@Override
						public void onFixed(ArrayList<String> filePaths) {
							Message msg = new Message();
							msg.obj = filePaths;
							mHandler.sendMessage(msg);
						}
					});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initDateDialog() {
		// Both dialogs are built once; later calls reset them to the last chosen values, so
		// reopening starts from the previous pick.
		if (timePickerDialog == null) {
			timePickerDialog = new TimePickerDialog(mActivity,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							mHour = hourOfDay;
							mMinute = minute;
							// Example: hour 9 and minute 5 show as 09:05, while month index 0
							// shows as 1.
							tvDateTime.setText(Run.buildString(mYear, "-",
									mMonth + 1, "-", mDay, " ",
									(mHour < 10 ? ("0" + mHour) : mHour), ":",
									(mMinute < 10 ? "0" + mMinute : mMinute)));
						}
					}, mHour, mMinute, true);
		} else {
			timePickerDialog.updateTime(mHour, mMinute);
		}
		if (datePickerDialog == null) {
			datePickerDialog = new DatePickerDialog(mActivity,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The date is stored at once and the time dialog follows; the field
							// text changes only after a time is set, so cancelling the time step
							// leaves the old text while the stored date has already moved.
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							timePickerDialog.show();
						}
					}, mYear, mMonth, mDay);
		} else {
			datePickerDialog.updateDate(mYear, mMonth, mDay);
		}
		datePickerDialog.show();
	}

	/**
	 * Category grid adapter that builds plain centred text cells, reusing convertView; title and
	 * id both pass through decoderToUTF_8 before being shown and stored as the tag.
	 */
	private class CateAdapter extends BaseListAdapter<CateListInfo> {

		public CateAdapter(Context context, List<CateListInfo> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = new TextView(mActivity);
				textView.setTextSize(14);
				textView.setTextColor(getResources().getColor(
						R.color.westore_text_dark));
				textView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.color.white);
				int pading = PixelUtil.dp2px(10);
				textView.setPadding(pading, pading, pading, pading);
				convertView = textView;
			} else {
				textView = (TextView) convertView;
			}
			CateListInfo info = getList().get(position);
			textView.setText(decoderToUTF_8(info.title) + "");
			textView.setTag(decoderToUTF_8(info.id));
			return convertView;
		}
	}

	/**
	 * Gson fills these fields by name from each matchcatelist entry.
	 */
	private class CateListInfo {
		String id, title;
	}

}
