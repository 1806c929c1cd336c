/*
 * Builds the first page of a pull-to-next goods detail screen: an auto-scrolling image banner,
 * title, price or point cost, sales and follow counts, coupons, the store summary, and a spec
 * picker that adds the goods to the cart. The pull-to-next view calls onBindView first, which
 * looks up the views, wires clicks and registers the attribute dialog listener. It then calls
 * onResumeView, which fills those views from goodsInfo. Each spec pick from the dialog is stored
 * in mapSpec and echoed in llSpec. A confirm then joins the stored value ids and sends them with
 * the chosen quantity to the cart service.
 */
package com.selnotec.bean;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.mingle.pulltonextlayout.PullToNextView;
import com.mingle.pulltonextlayout.model.PullToNextModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnotec.activity.AgentActivity;
import com.selnotec.activity.adapter.ImageListAdapter;
import com.selnotec.activity.adapter.base.BaseListAdapter;
import com.selnotec.activity.adapter.base.ViewHolder;
import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.Run;
import com.selnotec.activity.custom.MyScrollView;
import com.selnotec.activity.dialog.GoodsAttrDialog;
import com.selnotec.activity.dialog.ProgressDialog;
import com.selnotec.activity.fragment.mine.CouponFrament;
import com.selnotec.http.HttpUtil;
import com.selnotec.http.JsonCallBack;
import com.selnotec.util.PixelUtil;
import com.ydh6.sports.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PtnGoodsDetail extends PullToNextModel implements OnClickListener {
	private GoodsDetailInfo goodsInfo;
	private GoodsAttrDialog attrDialog;
	private CategoryInfo categoryInfo;
	private BaseActivity mActivity;
	private ImageLoader mImageLoader;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private TextView tvTitle, tvPrice, tvOldPrice, tvSaleCount, tvGoodComment,
			tvAttention, tvCateTitle, tvCateAttention, tvCateSale, tvCateNew,
			tvSpecTitle, tvPoint;
	private ImageView ivCateHead;
	private RelativeLayout relStore;
	private LinearLayout llSpec;
	private MyScrollView scrollView;
	private GridView gvCoupon;
	/**
	 * When set, the page shows the point cost in place of the money price row.
	 */
	private ProductPointInfo pointInfo;

	public PtnGoodsDetail(BaseActivity mActivity, GoodsDetailInfo goods,
			GoodsAttrDialog attrDialog) {
		goodsInfo = goods;
		this.mActivity = mActivity;
		this.attrDialog = attrDialog;
	}
	
	/**
	 * Used for point-priced goods; the plain constructor leaves pointInfo null, which selects the
	 * money-price branch in getGoodsDetail.
	 */
	public PtnGoodsDetail(BaseActivity mActivity, GoodsDetailInfo goods,
			GoodsAttrDialog attrDialog, ProductPointInfo pointInfo) {
		this(mActivity, goods, attrDialog);
		this.pointInfo = pointInfo;
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.item_goods_detail;
	}

	@Override
	public void onBindView(int position, View convertView, PullToNextView view) {
		// These lookups must run before onResumeView, since getImageList and getGoodsDetail write
		// to the views found here.
		tvTitle = (TextView) findViewById(R.id.tv_goods_title);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
		tvSaleCount = (TextView) findViewById(R.id.tv_sale_count);
		tvGoodComment = (TextView) findViewById(R.id.tv_goods_comment);
		tvAttention = (TextView) findViewById(R.id.tv_attention);
		gvCoupon = (GridView) findViewById(R.id.gv_coupon);
		tvCateTitle = (TextView) findViewById(R.id.tv_store_title);
		tvCateAttention = (TextView) findViewById(R.id.tv_store_attention);
		tvCateNew = (TextView) findViewById(R.id.tv_store_new);
		tvCateSale = (TextView) findViewById(R.id.tv_store_sale);
		ivCateHead = (ImageView) findViewById(R.id.iv_goods_store_head);
		tvSpecTitle = (TextView) findViewById(R.id.tv_spec_title);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		llSpec = (LinearLayout) findViewById(R.id.ll_spec);
		scrollView = (MyScrollView) findViewById(R.id.scrollview);

		findViewById(R.id.goods_attr_choose).setOnClickListener(this);
		findViewById(R.id.rel_store).setOnClickListener(this);
		
		// Refresh and first-page prompts are blank; the two pull texts point the user on to the
		// page with more goods information.
		view.getPromptEntity().setRefreshNewDatas("");
		view.getPromptEntity().setTheFirstPtn("");
		view.getPromptEntity().setReleaseToNextPtn("放手查看更多商品信息");
		view.getPromptEntity().setPullUpToNextPtn("下拉查看更多商品信息");
		
		// The dialog calls back with one argument, the quantity, on confirm, and with two
		// arguments, an attribute key and its chosen SpeValueListInfo, when a spec value is
		// picked.
		attrDialog.setOnConfirmDialogListener(new GoodsAttrDialog.onConfirmDialogListener() {
            @Override
            public void onConfirm(Object... obj) {
                if (obj.length == 1) {
                    // Joins the ids of every chosen value, e.g. ids 12 and 34 give "12,34," and
                    // the trim below makes "12,34"; HashMap order is unspecified, so the id order
                    // is too.
                    String specString = "";
                    Set<Object> keySet = mapSpec.keySet();
                    Iterator<Object> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        SpeValueListInfo attrInfo = mapSpec.get(iterator.next());
                        specString = specString + attrInfo.getId() + ",";
                    }
                    // With no spec chosen the string stays empty and is sent that way.
                    if (specString.length() > 0) {
                        specString = specString.substring(0,
                                specString.length() - 1);
                    }
                    doAddToCart("" + obj[0], specString);
                } else {
                    loadSpecData(obj);
                }
            }
        });
	}

	@Override
	public void onResumeView(int position, View convertView, PullToNextView view) {
		// Fetched before getGoodsDetail, which uses it for the store head image.
		mImageLoader = ImageLoader.getInstance();

		getImageList();
		getGoodsDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_store:
			// Passes the id of the categoryInfo that getGoodsDetail stored.
			mActivity.startActivity(AgentActivity
					.intentForFragment(mActivity, 328)
					.putExtra("com.qianseit.westore.EXTRA_VALUE", categoryInfo.getId()));
			break;
		case R.id.goods_attr_choose:
			// Picks and the confirm come back through the listener set in onBindView.
			attrDialog.show("0");
			break;
		// This row gets its listener only when getGoodsDetail found coupons; otherwise the row is
		// hidden.
		case R.id.rel_coupon:
			mActivity.startActivity(AgentActivity
					.intentForFragment(mActivity, 261)
					.putExtra("com.qianseit.westore.EXTRA_VALUE", CouponFrament.COUPON_LIST));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the dialog's product id, the quantity and the comma-joined spec value ids to the cart
	 * service. The server message is shown in every case. When the callback flag is true, the
	 * dialog also closes and the quantity string is posted on the default EventBus for any
	 * subscriber.
	 */
	private void doAddToCart(final String quantity, String spevalue) {
        ProgressDialog.openDialog(mActivity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("productid", attrDialog.getProductId());
        params.addQueryStringParameter("quantity", quantity);
        params.addQueryStringParameter("spevalue", spevalue);
        HttpUtil.addToCart(params, new JsonCallBack(mActivity) {
            @Override
            public void onSuccess(boolean isLoginSuccess, String message,
                    JSONObject jsonObjData) {
                Run.alert(mActivity, message);
                if (isLoginSuccess) {
                    attrDialog.dismiss();
                    EventBus.getDefault().post(quantity);
                }
            }
        });
    }
	
	/**
	 * Records one spec choice: obj[0] is the attribute key and obj[1] the chosen value. Any entry
	 * whose key has the same string form is removed first, so a new pick for an attribute replaces
	 * the old one even when the key objects are not equal. llSpec is then rebuilt with one gray
	 * 14sp label per chosen value name.
	 */
	private void loadSpecData(Object... obj) {
		tvSpecTitle.setText("已选: ");
		SpeValueListInfo attrInfo = (SpeValueListInfo) obj[1];
		Set<Object> keySet = mapSpec.keySet();
		Iterator<Object> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String temp = obj[0].toString();
			String temp2 = iterator.next().toString();
			if (TextUtils.equals(temp, temp2)) {
				iterator.remove();
			}
		}
		mapSpec.put(obj[0], attrInfo);

		llSpec.removeAllViews();
		Set<Object> keySet2 = mapSpec.keySet();
		for (Object key2 : keySet2) {
			SpeValueListInfo info = mapSpec.get(key2);
			TextView tvSpecShow = new TextView(mContext);
			tvSpecShow.setTextColor(mContext.getResources().getColor(
					R.color.westore_text_dark_gray));
			tvSpecShow.setTextSize(14);
			tvSpecShow.setText(decoderToUTF_8(info.getName()) + "\t");
			llSpec.addView(tvSpecShow);
		}
	}

	/**
	 * Chosen value per attribute key, filled by loadSpecData and read on confirm to build the spec
	 * id list.
	 */
	private Map<Object, SpeValueListInfo> mapSpec = new HashMap<Object, SpeValueListInfo>();

	/**
	 * With no images the banner frame collapses to height 0. Otherwise its height is the screen
	 * width less 100dp, e.g. a 1080px-wide screen at density 3 gives 1080 - 300 = 780px.
	 */
	private void getImageList() {

		if (goodsInfo == null || goodsInfo.getImageInfos() == null
				|| goodsInfo.getImageInfos().size() <= 0) {
			findViewById(R.id.framelayout).setLayoutParams(
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			return;
		}

		List<ImageInfo> imgList = goodsInfo.getImageInfos();
		// Looked up once and reused on later resumes.
		if (viewFlow == null) {
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		}
		if (indic == null) {
			indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		}
		findViewById(R.id.framelayout)
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						Run.getScreenSize(mActivity.getWindowManager()).x
								- PixelUtil.dp2px(100)));
		viewFlow.setAdapter(new ImageListAdapter(mActivity, imgList));
		viewFlow.setmSideBuffer(imgList.size()); // 实际的图片张数
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(1000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * Fills the texts from goodsInfo. With goodsInfo null the first block is skipped, the coupon
	 * row is hidden, and the method returns before the store block.
	 */
	private void getGoodsDetail() {
		if (goodsInfo != null) {
			tvTitle.setText(decoderToUTF_8(goodsInfo.getName()));

			// Point goods hide the whole price row and show the point cost instead.
			if (pointInfo != null) {
				findViewById(R.id.ll_price).setVisibility(View.GONE);
				tvPoint.setVisibility(View.VISIBLE);
				tvPoint.setText(pointInfo.getPoint() + "积分");
			} else {
				tvPrice.setText(mContext.getString(R.string.money_common_2,
						decoderToUTF_8(goodsInfo.getPrice())));
				tvOldPrice
						.setText(mContext.getString(R.string.money_common_2,
								decoderToUTF_8(goodsInfo.getMarketprice())));
			}
			tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			tvSaleCount.setText(Run.buildString("已售: ",
					decoderToUTF_8(goodsInfo.getSales())));
			tvGoodComment.setText(Run.buildString("好评: ",
					decoderToUTF_8(goodsInfo.getPositive())));
			// A null or empty follow count shows as 0.
			if (TextUtils.isEmpty(goodsInfo.getFollow())) {
				tvAttention.setText("关注: 0");
			} else {
				tvAttention.setText(Run.buildString("关注: ",
						decoderToUTF_8(goodsInfo.getFollow())));
			}
		}
		// This and the store block below run outside the null check above, so each checks
		// goodsInfo and its coupon list or category itself.
		if (goodsInfo != null && goodsInfo.getCouponInfos() != null
				&& goodsInfo.getCouponInfos().size() > 0) {
			gvCoupon.setAdapter(new GoodsCouponAdapter(mContext, goodsInfo
					.getCouponInfos()));
			findViewById(R.id.rel_coupon).setOnClickListener(this);
		} else {
			findViewById(R.id.rel_coupon).setVisibility(View.GONE);
		}

		// Kept in the field so the store click in onClick can read its id.
		categoryInfo = goodsInfo == null ? null : goodsInfo.getCategoryInfos();
		if (categoryInfo == null) {
			return;
		}
		// 店铺信息
		tvCateTitle.setText(decoderToUTF_8(categoryInfo.getName()));

		tvCateAttention.setText("关注: "
				+ Run.isEmpty(categoryInfo.getFollow(), "0"));
		tvCateNew.setText("新商品: "
				+ Run.isEmpty(categoryInfo.getNewproduct(), "0"));
		tvCateSale.setText("促销商品: "
				+ Run.isEmpty(categoryInfo.getPromotion(), "0"));
		// 显示图片
		mImageLoader.displayImage(categoryInfo.getImagepath(), ivCateHead);
	}

	/**
	 * URL-decodes server text as UTF-8, so "a%20b+c" becomes "a b c". Java always supports UTF-8,
	 * so the catch branch, which returns the input unchanged, is not reached in practice.
	 */
	private String decoderToUTF_8(String content) {
		try {
			content = URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	// 商品优惠券显示适配器
	private class GoodsCouponAdapter extends BaseListAdapter<CouponListInfo> {

		/**
		 * Lists the coupon names in the grid.
		 */
		public GoodsCouponAdapter(Context pContext, List<CouponListInfo> pList) {
			super(pContext, pList);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the grid offers no recycled row to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_goods_coupon,
						null);
			}
			final TextView tvName = ViewHolder.get(convertView,
					R.id.tv_coupon_name);
			CouponListInfo info = getList().get(position);
			tvName.setText(decoderToUTF_8(info.getName()));
			// Each coupon opens the same coupon list as the coupon row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startActivity(AgentActivity
							.intentForFragment(mActivity, 261)
							.putExtra("com.qianseit.westore.EXTRA_VALUE", CouponFrament.COUPON_LIST));
				}
			});
			return convertView;
		}
	}
}
