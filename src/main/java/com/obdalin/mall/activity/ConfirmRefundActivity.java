/*
 * Confirms a refund for the order whose order_id arrives in the intent extras. On create it loads
 * the refund details and shows the amounts, time, bank card and repayment figures. The confirm
 * button acts only when the agreement box is ticked; it then fetches a list of third-party
 * products and shows them in a bottom ProsPopWindow over a darkened screen. Tapping a product
 * opens it in WebActivity, and the popup's confirm button dismisses the popup and sends the refund
 * request. After a successful refund it posts "refresh_bill_action" on the default EventBus and
 * passes MainActivity.class to the application's back-stack call.
 */
package com.obdalin.mall.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdalin.mall.adapter.ProsAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.base.MyApplication;
import com.obdalin.mall.model.GetThirdProBean;
import com.obdalin.mall.model.RefundInfoBean;
import com.obdalin.mall.model.ResponseBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetRefundInfo;
import com.obdalin.mall.net.api.GetThirdPro;
import com.obdalin.mall.net.api.Refund;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmRefundActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_confirm;
	private TextView tv_amount;
	private TextView tv_time;
	private TextView tv_server_amount;
	private TextView tv_arrival_amount;
	private TextView tv_bank_name;
	private TextView tv_repay_amount;
	private TextView tv_interest;
	private TextView tv_repay_each;
	private CheckBox cb_agree;
	/**
	 * Set only from a load that returns non-null data. getThirdPro reads the amount and repay_id
	 * from it, and loads it again while it is still null.
	 */
	private RefundInfoBean.Data data;
	/**
	 * getThirdPro fills this before the popup is built. ProsPopWindow hands the list to its
	 * adapter and reads names and urls from it by grid position.
	 */
	private List<GetThirdProBean.GetThirdProDataBean> prosList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getRefundInfo();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_confirm_refund;
	}

	@Override
	protected void setListensers() {
		bt_confirm.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_server_amount = (TextView) findViewById(R.id.tv_server_amount);
		tv_arrival_amount = (TextView) findViewById(R.id.tv_arrival_amount);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_repay_amount = (TextView) findViewById(R.id.tv_repay_amount);
		tv_interest = (TextView) findViewById(R.id.tv_interest);
		tv_repay_each = (TextView) findViewById(R.id.tv_repay_each);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_confirm:
				// Without the agreement ticked, no request is made and only a toast is shown.
				if (cb_agree.isChecked()){
					getThirdPro();
				}else{
					ToastUtil.showToast(mContext, "如需退款，需同意勾选此说明");
				}
				break;
		}
	}

	private void getRefundInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("customer_id", UserUtil.getId(mContext));
			// The order_id extra is required; refund reads the same value again.
			jsonObject.put("order_id", getIntent().getExtras().getString("order_id"));
			GetRefundInfo getRefundInfo = new GetRefundInfo(mContext);
			getRefundInfo.getData(jsonObject, bt_confirm, true, new BaseNetCallBack<RefundInfoBean>() {

				@Override
				public void onSuccess(RefundInfoBean bean) {
					data = bean.getData();
					// When the response carries no data, the views are left untouched and data
					// stays null. The next confirm tap then reloads the info instead of fetching
					// products.
					if (data != null){
						updataView();
					}
				}

				@Override
				public void onFailure(String url, int errorType, int errorCode) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updataView() {
		tv_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getAmount(), 2));
		tv_time.setText(data.getTime());
		tv_server_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getService_fee(), 2));
		tv_arrival_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getArrival(), 2));
		String cardNum = data.getBank_num();
		// Only the last four characters of the card number are shown: bank name Bank with bank_num
		// 12345678 reads Bank(****5678). The number therefore needs at least four characters.
		tv_bank_name.setText(data.getBank_name()+"(****" + cardNum.substring(cardNum.length() - 4, cardNum.length()) +")");
		tv_repay_amount.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getPrincipal(), 2));
		tv_interest.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getInterest(), 2));
		tv_repay_each.setText(BigDecimalUtil.transferAmountToBigDecimal(data.getRepay_amount(), 2));
	}

	/**
	 * 获取三方的产品
	 */
	private void getThirdPro(){
		// A tap before the refund info has loaded only starts the load again. The user must tap
		// confirm once more after it arrives.
		if (data == null){
			getRefundInfo();
			return;
		}
		GetThirdPro getThirdPro = new GetThirdPro(mContext);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("customer_id",UserUtil.getId(mContext));
			jsonObject.put("amount",data.getAmount());
			jsonObject.put("repay_id",data.getRepay_id());
			getThirdPro.getThirdPro(jsonObject, bt_confirm, true, new BaseNetCallBack<GetThirdProBean>() {

				@Override
				public void onSuccess(GetThirdProBean bean) {
					// The list is replaced on each successful fetch, so a new popup shows the
					// latest products.
					prosList = new ArrayList<GetThirdProBean.GetThirdProDataBean>();
					prosList.addAll(bean.getDatas());
					showPopWindow();
				}

				@Override
				public void onFailure(String url, int errorType, int errorCode) {
					HashMap<String,String> map2 = new HashMap<>();
					map2.put("type","getThirdProFail");
				}
			});
		}  catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showPopWindow() {
		HashMap<String,String> map1 = new HashMap<>();
		map1.put("type","showThirdPro");
		ProsPopWindow prosPopWindow = new ProsPopWindow(this);
		prosPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				TelephoneUtils.changeLight(mContext);
			}
		});
		// The popup sits at the bottom centre of the view activity_withdrawals_confirm. The
		// changeDark call here is undone by changeLight in the dismiss listener above.
		prosPopWindow.showAtLocation((View) findViewById(R.id.activity_withdrawals_confirm), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		TelephoneUtils.changeDark(mContext);
	}

	public class ProsPopWindow extends PopupWindow {

		private View view;
		private Button btn_cancel;
		private Button btn_confirm;
		private GridView gv_pro_list;

		public ProsPopWindow(Context mContext) {

			// The layout is inflated without a parent; this view becomes the popup's content near
			// the end of the constructor.
			view = LayoutInflater.from(mContext).inflate(R.layout.pop_pros_layout, null);

			// The cancel button and pop_layout are looked up by ids from com.sobot.chat.R, and the
			// other views by the app's own R.
			btn_cancel = (Button) view.findViewById(com.sobot.chat.R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String,String> map2 = new HashMap<>();
					map2.put("type","cancel");
					dismiss();
				}
			});
			btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first runs the dismiss listener, and changeLight, before the
					// refund request starts.
					dismiss();
					refund();
				}
			});

			gv_pro_list = (GridView) view.findViewById(R.id.gv_pro_list);
			ProsAdapter prosAdapter = new ProsAdapter(mContext, prosList);
			gv_pro_list.setAdapter(prosAdapter);
			gv_pro_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HashMap<String, String> map = new HashMap<>();
					map.put("from", prosList.get(position).getName());
					Bundle bundle = new Bundle();
					bundle.putString("title", prosList.get(position).getName());
					bundle.putString("url", prosList.get(position).getUrl());
					// The product name becomes the page title, and its url the address passed to
					// WebActivity.
					gotoActivity(mContext, WebActivity.class, bundle);
				}
			});

			// 设置弹出窗体外部不可点击
			setOutsideTouchable(false);
			// 点击弹出框上方区域时关闭弹出框
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Touches are measured against the top of pop_layout inside the popup view.
					// Lifting a finger above that edge dismisses the popup, for example at y 100
					// when the top is at 300.
					int height = (view.findViewById(com.sobot.chat.R.id.pop_layout).getTop());
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Returning true consumes every touch on the root view, including touches that
					// do not dismiss the popup.
					return true;
				}
			});

			// 设置弹出窗体的View
			this.setContentView(view);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可获取焦点
			this.setFocusable(true);
			// 设置弹出窗体半透明背景
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.take_photo_anim);

		}

	}

	private void refund(){
		JSONObject jsonObject = new JSONObject();
		try {
			// The refund request holds only the order_id extra and the customer id.
			jsonObject.put("order_id",getIntent().getExtras().getString("order_id"));
			jsonObject.put("customer_id", UserUtil.getId(mContext));
			Refund refund = new Refund(mContext);
			refund.getData(jsonObject, bt_confirm, true, new BaseNetCallBack<ResponseBean>() {

				@Override
				public void onSuccess(ResponseBean bean) {
					// The event goes to any subscriber of "refresh_bill_action" before the
					// application call that receives MainActivity.class.
					BaseEventBusBean baseEventBusBean = new BaseEventBusBean("refresh_bill_action");
					EventBus.getDefault().post(baseEventBusBean);
					((MyApplication) getApplication()).clearTempActivityInBackStack(MainActivity.class);
				}

				@Override
				public void onFailure(String url, int errorType, int errorCode) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
