/*
 * Shows the signed-in customer's name, mobile and address, loaded from the server by customer id
 * when the screen is created. The update button opens UpdateAddressActivity. The screen reloads
 * the address whenever an EventBus event carrying "refresh_address" arrives, so a changed address
 * can appear without reopening the page. Registration with the default EventBus in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.obdalin.mall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.model.UserAddressBean;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.net.api.GetUserAddress;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.UserUtil;
import com.zhichunlu.zheshanggou.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_name;
	private TextView tv_mobile;
	private TextView tv_address;
	private Button bt_update;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy; without it onEventMainThread never
		// receives any message.
		EventBus.getDefault().register(this);
		getUserAddress();
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_address;
	}

	@Override
	protected void setListensers() {
		bt_update.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_address = (TextView) findViewById(R.id.tv_address);
		bt_update = (Button) findViewById(R.id.bt_update);
		
	}

	/**
	 * Sends a request holding only customer_id and fills the three text views from the returned
	 * data. bt_update is passed along with the request, so findViews must have run before this is
	 * called.
	 */
	private void getUserAddress(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customer_id", UserUtil.getId(mContext));
			GetUserAddress getUserAddress = new GetUserAddress(mContext);
			getUserAddress.getData(jsonObject, bt_update, true, new BaseNetCallBack<UserAddressBean>() {

				@Override
				public void onSuccess(UserAddressBean bean) {
					tv_name.setText(bean.getData().getUser_name());
					tv_mobile.setText(bean.getData().getUser_mobile());
					tv_address.setText(bean.getData().getUser_address());
				}

				@Override
				public void onFailure(String url, int errorType,
						int errorCode) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_update:
			gotoActivity(mContext, UpdateAddressActivity.class,null);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); 
	}
	
	 /**
	  * One event may carry several messages. Each "refresh_address" in the list triggers its own
	  * reload, and any other message is ignored.
	  */
	 @Subscribe
	 public void onEventMainThread(BaseEventBusBean event) {
		 List<String> actions = event.getMsgs();
		 for (String item : actions) {
			 switch (item) {
			 case "refresh_address":
				getUserAddress();
				break;
			 }
		 }
	 }
}
