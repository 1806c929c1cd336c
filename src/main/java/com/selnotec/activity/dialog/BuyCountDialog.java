/*
 * Asks how many of a cart item to buy in a bounce-in dialog 55% of the screen wide. The field is
 * prefilled with the item's quantity and the stock is shown below it. OK passes a count from 1 to
 * the stock to the registered ICallbackResult and closes the dialog; any other count shows an
 * alert and keeps the dialog open.
 */
package com.selnotec.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.widget.base.BaseDialog;
import com.selnotec.activity.base.Run;
import com.selnotec.bean.ShopCartInfo;
import com.selnotec.listener.ICallbackResult;
import com.ydh6.sports.R;

public class BuyCountDialog extends BaseDialog<BuyCountDialog>
{

	private EditText etInput;
	private ICallbackResult callbackResult;
	private ShopCartInfo info;
	private TextView tvStock;
	private Button btnOk;

	public BuyCountDialog(Context context,ShopCartInfo info)
	{
		super(context);
		this.info=info;
	}

	@Override
	public View onCreateView()
	{
		widthScale(0.55f);
		showAnim(new BounceTopEnter());
		dismissAnim(new SlideBottomExit());
		
		return View.inflate(context, R.layout.dialog_input_buy_count, null);
	}

	@Override
	public void setUiBeforShow()
	{
		etInput=(EditText) findViewById(R.id.et_input_buy_count);
		tvStock=(TextView) findViewById(R.id.tv_stock);
		etInput.setText(info.getQuantity());
		// This moves the cursor to the end of the prefilled text.
		etInput.setSelection(etInput.getText().length());
		tvStock.setText("剩余库存"+info.getStock()+"件");
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View paramView)
			{
				// Without a callback, OK does nothing and the dialog stays open.
				if( callbackResult!=null)
				{
					// Text that isn't an integer makes parseInt throw. With stock 5, an entry of 3
					// is accepted, 0 gets the zero alert, and 7 or -2 gets the over-stock alert.
					int count=Integer.parseInt(Run.isEmpty(etInput.getText().toString().trim(), "0"));
					int stock=Integer.parseInt(info.getStock());
					if(count>0&&count<=stock)
					{
						callbackResult.OnBackResult(count);
						dismiss();
					}
					else if(count==0) {
						Run.alert(context, "您输入的数量必须大于0");
					}
					else 
					{
						Run.alert(context, "您输入的数量大于库存数量");
					}
				}
			}
		});
	}
	public void setOnCallbackResult(ICallbackResult callbackResult)
	{
		this.callbackResult=callbackResult;
	}
}
