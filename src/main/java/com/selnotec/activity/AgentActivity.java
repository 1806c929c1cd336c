/*
 * Opens one full-screen fragment chosen by an integer id carried in the launching Intent, acting
 * as a generic host for many screens. Callers build the Intent with intentForFragment and a FRAG_
 * constant; onCreate maps that id to a new BaseFragment, copies the Intent extras into its
 * arguments and commits it into the do_activity_fragment container. A few ids also adjust the
 * status bar tint before the fragment is shown. The chosen fragment is kept in a field so that key
 * presses and some activity results are forwarded to it afterwards.
 */
package com.selnotec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.selnotec.activity.base.BaseActivity;
import com.selnotec.activity.base.BaseFragment;
import com.selnotec.activity.fragment.ShoppingCarFragment;
import com.selnotec.activity.fragment.bbs.AllBbsFragment;
import com.selnotec.activity.fragment.bbs.AllForumFragment;
import com.selnotec.activity.fragment.bbs.BbsCircleDetailFragment;
import com.selnotec.activity.fragment.bbs.BbsPersonInfoFragment;
import com.selnotec.activity.fragment.bbs.BbsTopicDetailFragment;
import com.selnotec.activity.fragment.bbs.CircleListFragment;
import com.selnotec.activity.fragment.bbs.CreateTopicFragment;
import com.selnotec.activity.fragment.bbs.ReplyDetailFragment;
import com.selnotec.activity.fragment.bbs.ReplyEditFragment;
import com.selnotec.activity.fragment.fight.CityListFragment;
import com.selnotec.activity.fragment.fight.CreateFightFragment;
import com.selnotec.activity.fragment.fight.CustomerServiceFragment;
import com.selnotec.activity.fragment.fight.FightCommentFragment;
import com.selnotec.activity.fragment.fight.FightDetailFragment;
import com.selnotec.activity.fragment.fight.FightFragment;
import com.selnotec.activity.fragment.fight.FightIdentityFragment;
import com.selnotec.activity.fragment.fight.ImagePreviewFragment;
import com.selnotec.activity.fragment.fight.PositioningFragment;
import com.selnotec.activity.fragment.home.AllCommentsFragment;
import com.selnotec.activity.fragment.home.CommonWebFragment;
import com.selnotec.activity.fragment.home.FreeBuyFragment;
import com.selnotec.activity.fragment.home.FreeBuySureFragment;
import com.selnotec.activity.fragment.home.GoodsDetailFragment;
import com.selnotec.activity.fragment.home.MsgSettingFragment;
import com.selnotec.activity.fragment.home.MyMessageFragment;
import com.selnotec.activity.fragment.home.PointChangeSureFragment;
import com.selnotec.activity.fragment.home.PointZoomFragment;
import com.selnotec.activity.fragment.home.SecKillRemindFragment;
import com.selnotec.activity.fragment.home.SecondKillFragment;
import com.selnotec.activity.fragment.home.TelChargeAgreement;
import com.selnotec.activity.fragment.home.TelChargePayFragment;
import com.selnotec.activity.fragment.live.CreateLiveFragment;
import com.selnotec.activity.fragment.live.EditLiveFragment;
import com.selnotec.activity.fragment.live.InviteAnchromanFragment;
import com.selnotec.activity.fragment.live.LiveCategoryFragment;
import com.selnotec.activity.fragment.mine.AboutUsFragment;
import com.selnotec.activity.fragment.mine.AddBankFragment;
import com.selnotec.activity.fragment.mine.ApplyLiveFragment;
import com.selnotec.activity.fragment.mine.AttentionFragment;
import com.selnotec.activity.fragment.mine.BalanceFragment;
import com.selnotec.activity.fragment.mine.CheckVcodeFragment;
import com.selnotec.activity.fragment.mine.ChooseBankFragment;
import com.selnotec.activity.fragment.mine.ChooseMyBankFragment;
import com.selnotec.activity.fragment.mine.CollectionFragment;
import com.selnotec.activity.fragment.mine.CommentFragment;
import com.selnotec.activity.fragment.mine.CouponFrament;
import com.selnotec.activity.fragment.mine.EditFragment;
import com.selnotec.activity.fragment.mine.EditPerMsgFragment;
import com.selnotec.activity.fragment.mine.FeedBackFragment;
import com.selnotec.activity.fragment.mine.IncomesFragment;
import com.selnotec.activity.fragment.mine.MyPointFragment;
import com.selnotec.activity.fragment.mine.MyWalletFragment;
import com.selnotec.activity.fragment.mine.OpenShopFragment;
import com.selnotec.activity.fragment.mine.OrderDetailFragment;
import com.selnotec.activity.fragment.mine.OrderListFragment;
import com.selnotec.activity.fragment.mine.RechargePayFragment;
import com.selnotec.activity.fragment.mine.RegistFragment;
import com.selnotec.activity.fragment.mine.ResetPasswordFragment;
import com.selnotec.activity.fragment.mine.ReturnBackFragment;
import com.selnotec.activity.fragment.mine.ReturnDetailFragment;
import com.selnotec.activity.fragment.mine.ServiceTermFragment;
import com.selnotec.activity.fragment.mine.SettingFragment;
import com.selnotec.activity.fragment.mine.WithdrawDetailFragment;
import com.selnotec.activity.fragment.mine.WithdrawFragment;
import com.selnotec.activity.fragment.mine.WuLiuFragment;
import com.selnotec.activity.fragment.mine.YinLianFragment;
import com.selnotec.activity.fragment.mine.YinLianSureFragment;
import com.selnotec.activity.fragment.shopcar.AddAddressFragment;
import com.selnotec.activity.fragment.shopcar.AddresseeEditFragment;
import com.selnotec.activity.fragment.shopcar.ChooseAddressFragment;
import com.selnotec.activity.fragment.shopcar.OrderConfirmFragment;
import com.selnotec.activity.fragment.sort.SortGoodListFragment;
import com.selnotec.activity.fragment.store.MyStoreFragment;
import com.selnotec.activity.fragment.store.StoreDetailFragment;
import com.selnotec.activity.fragment.store.StoreStreetFragment;
import com.ydh6.sports.R;

import me.nereo.multi_image_selector.MultiImageFragment;

/**
 * Screen ids are plain ints with gaps between groups; the only rule the code relies on is that
 * each value is unique and has its own case in onCreate, which holds for every constant declared
 * here.
 */
public class AgentActivity extends BaseActivity {
	/**
	 * Extra key under which the screen id travels; onCreate reads it with a default of -1, which
	 * matches no case.
	 */
	public static final String EXTRA_FRAGMENT = "extra_fragment";
	public static final int FRAG_ACCOUNT_REGIST = 256;
	public static final int FRAG_ACCOUNT_RESET_PASSWORD = 257;
	public static final int FRAG_ACCOUNT_SETTING = 258;
	public static final int FRAG_CHECK_VCODE = 259;
	public static final int FRAG_MY_COUPON = 261;
	public static final int FRAG_MY_POINT = 262;
	public static final int FRAG_MY_WALLET = 263;
	public static final int FRAG_RECHARGE_PAY = 264;
	public static final int FRAG_WITHDRAW = 265;
	public static final int FRAG_WITHDRAW_DETAIL = 272;
	public static final int FRAG_FEED_BACK = 273;
	public static final int FRAG_OPEN_SHOP = 274;
	public static final int FRAG_EDIT_PER_MSG = 275;
	public static final int FRAG_ATTENTION = 276;
	public static final int FRAG_COLLECTION = 277;
	public static final int FRAG_ALL_ORDER = 278;
	public static final int FRAG_BALANCE = 279;
	public static final int FRAG_SORT_GOODLIST = 281;

	public static final int FRAG_CONFIRM_ORDER = 288;
	public static final int FRAG_ADDRESSEE_EDIT = 289;
	public static final int FRAG_CHOOSE_ADDRESS = 290;
	public static final int FRAG_ADD_ADDRESS = 291;//添加地址
	public static final int FRAG_ALL_COMM = 292;//所有圈子

	public static final int FRAG_COMM_CIRCLE_DETAIL = 293;//圈子详情
	public static final int FRAG_COMM_TOPIC_DETAIL = 294;//帖子详情
	public static final int FRAG_COMM_INFO = 295;//用户信息

	public static final int FRAG_REPLY_EDIT = 296;//回帖编辑
	public static final int FRAG_MY_MSG = 297;//我的消息

	public static final int FRAG_MSG_SETTING = 304;//消息设置
	public static final int FRAG_POINT_ZOOM = 305;//放大
	public static final int FRAG_TEL_RECHARGE_PAY = 306;//充值支付
	public static final int FRAG_SECOND_KILL = 307;//秒杀
	public static final int FRAG_SECOND_KILL_REMIND = 308;//秒杀提醒
	public static final int FRAG_STORE_STREET = 309;//门店列表
	public static final int FRAG_CARD_EDIT = 310;//编辑交易贴

	public static final int FRAG_FIGHT = 312;//约战
	public static final int FRAG_PICK_CITY = 313;//选择城市

	public static final int FRAG_FIGHT_IDENTITY = 320;//约战身份选择
	public static final int FRAG_CREATE_FIGHT = 321;//约战发布
	public static final int FRAG_EDIT = 322; //默认空模块
	public static final int FRAG_FIGHT_SPEC = 323; //约战详情
	public static final int FRAG_IMAGE_PREVIEW = 324; //单图预览
	public static final int FRAG_CUSTOMER_SERVICE = 325; //联系客服
	public static final int FRAG_FIGHT_POSOTIONING = 327; //定位


	public static final int FRAG_MY_STORE = 328; //管理门店
	public static final int FRAG_STORE_SPEC = 329; //门店详情

	public static final int FRAG_REPLY_DETAIL = 336; //回复详情
	public static final int FRAG_MULTI_IMAGE = 337; //图片选择

	public static final int FRAG_GOODS_DETAIL = 338; // 商品详情
	public static final int FRAG_GOODS_SHOP_CART = 339; //商品购物车
	public static final int FRAG_COMMENTS_ALL = 340; //所有商品评论
	public static final int FRAG_FREE_BUY = 341; //免费购
	public static final int FRAG_ORDER_DETAIL = 342; //订单详情
	public static final int FRAG_RETURN_BACK = 343; //退换货页面
	public static final int FRAG_RETURN_BACK_DETAIL = 344; //退换货详情页面
	public static final int FRAG_WULIU = 345; //物流详情

	public static final int FRAG_COMMENT_PRODUCT = 352; //商品评论
	public static final int FRAG_COMMENT_FIGHT = 353; //约战评论
	public static final int FRAG_ABOUT_US = 354; //关于我们
	public static final int FRAG_SERVICE_TERM = 355; //服务条款
	public static final int FRAG_FREE_BUY_SURE = 356; //免费购确认
	public static final int FRAG_POINT_CHANGE_SURE = 357;//积分兑换确认
	public static final int FRAG_CHARGE_AGREEMENT = 358;//充值协议
	public static final int FRAG_COMM_WEBVIEW= 359;//通用WEBVIEW
	public static final int FRAG_YINLIAN_WITHDRAW= 360;//银联提现
	public static final int FRAG_YINLIAN_SURE= 361;//银联签约

	public static final int FRAG_BANK_ADD = 368; //添加银行卡
	public static final int FRAG_BANK_CHOOSE = 369; //选择银行
	public static final int FRAG_CHOOSE_MY_BANK = 370; //选择我的银行卡

	public static final int FRAG_CREATE_LIVE = 371; //创建直播
	public static final int FRAG_APPLY_LIVE = 372; //申请直播
	public static final int FRAG_CATEGORY_LIVE = 373; //直播分类
	public static final int FRAG_CIRCLE_LIST = 374; //选择圈子
	public static final int FRAG_FORM_LIST = 375; //选择模块

	public static final int FRAG_INCOMES = 376; //收入列表
	public static final int FRAG_INVITE_ANCHROMAN = 377; //邀请主播
	public static final int FRAG_EDIT_LIVE = 384; //编辑直播


	/**
	 * Returns the Intent without starting it, so the caller can add more extras (they all become
	 * the fragment's arguments) and choose startActivity or startActivityForResult.
	 */
	public static Intent intentForFragment(Context context, int fragment) {
		Intent i = new Intent(context, AgentActivity.class);
		i.putExtra(EXTRA_FRAGMENT, fragment);
		return i;
	}

	/**
	 * The screen that receives key and result events; set once in onCreate, replaced by the
	 * restored fragment after recreation, and left null when the id matched no case.
	 */
	BaseFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the switch, because the goods detail case looks up
		// do_activity_fragment and the final transaction replaces into that same container.
		setContentView(R.layout.action_bar_activity);
		// This is the whole extras Bundle, so every extra the caller added, including
		// EXTRA_FRAGMENT itself, reaches the fragment as an argument.
		final Bundle agrs = getIntent().getExtras();
		// A missing extra yields -1 and so falls to the default branch.
		int fragmentid = getIntent().getIntExtra(EXTRA_FRAGMENT, -1);
		switch (fragmentid) {
			case FRAG_ABOUT_US:
				fragment = new AboutUsFragment();
				break;
			case FRAG_ACCOUNT_REGIST:
				fragment = new RegistFragment();
				break;
			case FRAG_ACCOUNT_RESET_PASSWORD:
				fragment = new ResetPasswordFragment();
				break;
			case FRAG_ACCOUNT_SETTING:
				fragment = new SettingFragment();
				break;
			case FRAG_CHECK_VCODE:
				fragment = new CheckVcodeFragment();
				break;
			case FRAG_MY_COUPON:
				fragment = new CouponFrament();
				break;
			case FRAG_MY_POINT:
				fragment = new MyPointFragment();
				break;
			case FRAG_MY_WALLET:
				fragment = new MyWalletFragment();
				break;
			case FRAG_RECHARGE_PAY:
				fragment = new RechargePayFragment();
				break;
			case FRAG_TEL_RECHARGE_PAY:
				fragment = new TelChargePayFragment();
				break;
			case FRAG_WITHDRAW:
				fragment = new WithdrawFragment();
				break;
			case FRAG_WITHDRAW_DETAIL:
				fragment = new WithdrawDetailFragment();
				break;
			case FRAG_FEED_BACK:
				fragment = new FeedBackFragment();
				break;
			case FRAG_OPEN_SHOP:
				fragment = new OpenShopFragment();
				break;
			case FRAG_EDIT_PER_MSG:
				fragment = new EditPerMsgFragment();
				break;
			case FRAG_ATTENTION:
				fragment = new AttentionFragment();
				break;
			case FRAG_COLLECTION:
				fragment = new CollectionFragment();
				break;
			case FRAG_ALL_ORDER:
				fragment = new OrderListFragment();
				break;
			case FRAG_BALANCE:
				fragment = new BalanceFragment();
				break;

			case FRAG_SORT_GOODLIST:
				fragment = new SortGoodListFragment();
				break;
			case FRAG_CONFIRM_ORDER:
				fragment = new OrderConfirmFragment();
				break;
			case FRAG_ADDRESSEE_EDIT:
				fragment = new AddresseeEditFragment();
				break;
			case FRAG_CHOOSE_ADDRESS:
				fragment = new ChooseAddressFragment();
				break;
			case FRAG_ADD_ADDRESS:
				fragment = new AddAddressFragment();
				break;
			case FRAG_ALL_COMM:
				fragment = new AllBbsFragment();
				break;
			case FRAG_COMM_CIRCLE_DETAIL:
				fragment = new BbsCircleDetailFragment();
				break;
			case FRAG_COMM_INFO:
				fragment = new BbsPersonInfoFragment();
				// Tinting happens only when the base activity created a tint manager; otherwise
				// the screen shows with the default status bar.
				if (mTintManager != null) {
					// enable status bar tint
					mTintManager.setStatusBarTintResource(R.color.yellow);
				}
				break;
			case FRAG_COMM_TOPIC_DETAIL:
				fragment = new BbsTopicDetailFragment();
				break;
			case FRAG_REPLY_EDIT:
				fragment = new ReplyEditFragment();
				break;
			case FRAG_MY_MSG:
				fragment = new MyMessageFragment();
				break;
			case FRAG_MSG_SETTING:
				fragment = new MsgSettingFragment();
				break;
			case FRAG_POINT_ZOOM:
				fragment = new PointZoomFragment();
				break;
			case FRAG_SECOND_KILL:
				fragment = new SecondKillFragment();
				break;
			case FRAG_SECOND_KILL_REMIND:
				fragment = new SecKillRemindFragment();
				break;
			case FRAG_STORE_STREET:
				fragment = new StoreStreetFragment();
				break;
			case FRAG_CARD_EDIT:
				fragment = new CreateTopicFragment();
				break;
			case FRAG_FIGHT:
				fragment = new FightFragment();
				break;
			case FRAG_PICK_CITY:
				fragment = new CityListFragment();
				break;
			case FRAG_FIGHT_IDENTITY:
				fragment = new FightIdentityFragment();
				break;
			case FRAG_CREATE_FIGHT:
				fragment = new CreateFightFragment();
				break;
			case FRAG_EDIT:
				fragment = new EditFragment();
				break;
			case FRAG_EDIT_LIVE:
				fragment = new EditLiveFragment();
				break;

			case FRAG_FIGHT_SPEC:
				fragment = new FightDetailFragment();
				break;
			case FRAG_IMAGE_PREVIEW:
				fragment = new ImagePreviewFragment();
				break;
			case FRAG_CUSTOMER_SERVICE:
				fragment = new CustomerServiceFragment();
				break;
			case FRAG_FIGHT_POSOTIONING:
				fragment = new PositioningFragment();
				break;
			case FRAG_MY_STORE:
				fragment = new MyStoreFragment();
				break;
			case FRAG_STORE_SPEC:
				fragment = new StoreDetailFragment();
				break;
			case FRAG_REPLY_DETAIL:
				fragment = new ReplyDetailFragment();
				break;
			// This fragment comes from the image selector library but is still used as a
			// BaseFragment, so it is forwarded key and result events like the others.
			case FRAG_MULTI_IMAGE:
				fragment = new MultiImageFragment();
				if (mTintManager != null) {
					// enable status bar tint
					mTintManager.setStatusBarTintColor(Color.parseColor("#21282C"));
				}
				break;

			case FRAG_GOODS_DETAIL:
				// Stays 0 when there is no tint manager, in which case the fragment gets 0 and the
				// content keeps fitting the system windows.
				int sheight = 0;
				if (mTintManager != null) {
					// transparent status bar; the fragment gets its height to lay out under it
					FrameLayout mContentView = (FrameLayout) findViewById(R.id.do_activity_fragment);
					// Without this the container would pad its content below the status bar, and
					// the transparent tint would show nothing behind it.
					mContentView.setFitsSystemWindows(false);
					mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
					// For example, if the reported status bar height is 72 pixels, the fragment
					// receives 72 and can offset its top views by that much.
					sheight = mTintManager.getConfig().getStatusBarHeight();
				}

				fragment = new GoodsDetailFragment();
				// agrs cannot be null here: reaching this case means getIntExtra found the id, so
				// the Intent has extras. The height goes into the same Bundle that later becomes
				// the fragment's arguments, so the fragment reads it under this key.
				agrs.putInt("com.qianseit.westore.EXTRA_HEIGHT", sheight);
				break;
			case FRAG_GOODS_SHOP_CART:
				fragment = new ShoppingCarFragment();
				break;
			case FRAG_COMMENTS_ALL:
				fragment = new AllCommentsFragment();
				break;
			case FRAG_FREE_BUY:
				fragment = new FreeBuyFragment();
				break;
			case FRAG_ORDER_DETAIL:
				fragment = new OrderDetailFragment();
				break;
			case FRAG_RETURN_BACK:
				fragment = new ReturnBackFragment();
				break;
			case FRAG_RETURN_BACK_DETAIL:
				fragment = new ReturnDetailFragment();
				break;
			case FRAG_WULIU:
				fragment = new WuLiuFragment();
				break;

			case FRAG_COMMENT_PRODUCT:
				fragment = new CommentFragment();
				break;
			case FRAG_COMMENT_FIGHT:
				fragment = new FightCommentFragment();
				break;
			case FRAG_SERVICE_TERM:
				fragment = new ServiceTermFragment();
				break;
			case FRAG_FREE_BUY_SURE:
				fragment = new FreeBuySureFragment();
				break;
			case FRAG_POINT_CHANGE_SURE:
				fragment = new PointChangeSureFragment();
				break;
			case FRAG_CHARGE_AGREEMENT:
				fragment = new TelChargeAgreement();
				break;
			case FRAG_COMM_WEBVIEW:
				fragment = new CommonWebFragment();
				break;
			case FRAG_YINLIAN_WITHDRAW:
				fragment = new YinLianFragment();
				break;
			case FRAG_YINLIAN_SURE:
				fragment = new YinLianSureFragment();
				break;
			case FRAG_BANK_ADD:
				fragment = new AddBankFragment();
				break;
			case FRAG_BANK_CHOOSE:
				fragment = new ChooseBankFragment();
				break;
			case FRAG_CHOOSE_MY_BANK:
				fragment = new ChooseMyBankFragment();
				break;
			case FRAG_CREATE_LIVE:
				fragment = new CreateLiveFragment();
				break;
			case FRAG_APPLY_LIVE:
				fragment = new ApplyLiveFragment();
				break;
			case FRAG_CATEGORY_LIVE:
				fragment = new LiveCategoryFragment();
				break;
			case FRAG_CIRCLE_LIST:
				fragment = new CircleListFragment();
				break;
			case FRAG_FORM_LIST:
				fragment = new AllForumFragment();
				break;
			case FRAG_INCOMES:
				fragment = new IncomesFragment();
				break;
			case FRAG_INVITE_ANCHROMAN:
				fragment = new InviteAnchromanFragment();
				break;
			// finish() does not end onCreate; the method runs on with fragment still null, so the
			// block below is skipped and no transaction is committed.
			default:
				finish();
				break;
		}

		// For every valid id a new fragment was built, even on recreation, where it is only used
		// if nothing was restored.
		if (fragment != null) {
			// After recreation the restored screen is kept and becomes the one that gets key and
			// result events.
			BaseFragment restored = savedInstanceState != null
					? (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.do_activity_fragment) : null;
			// On a fresh start savedInstanceState is null, so restored is null and the new
			// fragment is committed. After recreation the new fragment is dropped without
			// arguments ever being set; the restored one keeps the arguments saved with it.
			if (restored != null) {
				fragment = restored;
			} else {
				fragment.setArguments(agrs);
				setMainFragment(fragment);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fragment returning true consumes the key; false lets the activity's default handling
		// run, for example closing on Back.
		return fragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that fragments which started a request themselves get their result
		// before the check below.
		super.onActivityResult(requestCode, resultCode, data);
		// Requests a fragment started itself carry its index in the high bits, and super has
		// already handed those on; the ones started through this activity go to the screen here.
		if (requestCode >> 16 == 0)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Commits without any transition animation, since 0 for both resources fails the check in the
	 * overload.
	 */
	public void setMainFragment(BaseFragment fragment) {
		setMainFragment(fragment, 0, 0);
	}

	/**
	 * The parameter shadows the field, so swapping screens through this method does not change
	 * which fragment onKeyDown and onActivityResult forward to.
	 */
	public void setMainFragment(BaseFragment fragment, int in, int out) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Both resources are needed; if only one is nonzero, for example in set and out 0, no
		// custom animation is applied.
		if (0 != in && 0 != out)
			ft.setCustomAnimations(in, out);
		// replace removes whatever fragment is in the container first, so only one screen lives in
		// do_activity_fragment at a time.
		ft.replace(R.id.do_activity_fragment, fragment);
		// Allows the commit even after the activity's state has been saved, at the cost that this
		// change may be lost if the activity is then recreated.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onTrimMemory(int level) {
		// Only delegates to the base class; the hosted fragment is not notified of memory pressure
		// here.
		super.onTrimMemory(level);

	}
}
