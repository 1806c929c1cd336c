/*
 * Loads the list of banks the user can choose from and shows it in a ListView through
 * ChooseBankAdapter. The request starts once in initDatas. On success the "banklist" string is
 * passed through Run.decoderToUTF_8, parsed with Gson into ImageInfo items and shown.
 */
package com.selnotec.activity.fragment.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotec.activity.adapter.ChooseBankAdapter;
import com.selnotec.activity.base.ActionBarFragment;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.bean.ImageInfo;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.ydh6.sports.R;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 可用银行列表
 */
public class ChooseBankFragment extends ActionBarFragment {
	private ListView listView;
	/**
	 * Keeps the last parsed bank list; it stays null until a request succeeds.
	 */
	private List<ImageInfo> infos;

	@Override
	public int getContentViewLayoutID() {
		return R.layout.frag_choose_bank;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		initActionBarForLeft("选择开户银行");
		listView = (ListView) findViewById(R.id.listview);
	}


	@Override
	public void initDatas(Bundle savedInstanceState) {
		doGetBankList();
	}

	private void doGetBankList() {
		// The progress dialog opens before the request and is not closed in this class.
		ProgressDialog.openDialog(mActivity);
		HttpUtil.getBankList(new JsonCallBack() {
			@Override
			public void onSuccess(boolean isSuccess, String msg, JSONObject resultObject) {
				if (isSuccess) {
					try {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<ImageInfo>>() {
						}.getType();
						// getString throws when "banklist" is missing, and that is caught below
						// together with parse errors.
						infos = gson.fromJson(Run.decoderToUTF_8(resultObject.getString("banklist")), listType);
						listView.setAdapter(new ChooseBankAdapter(mActivity, infos));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
