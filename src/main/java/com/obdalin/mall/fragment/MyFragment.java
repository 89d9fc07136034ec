/*
 * Shows the personal-center screen: whether the user is logged in, a masked name and phone number,
 * and a list of menu rows that lead to web pages or other screens. On start, initVariable asks the
 * server for a config whose "1" flags show or hide each row, and fills the header from UserUtil.
 * If the stored ID-card front image is missing or won't decode, it fetches it again on a
 * background thread and caches it. onClick sends logged-out users to the login web page for every
 * row except the address row and the copy-name label.
 */
package com.obdalin.mall.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.activity.AboutObdalinMallActivity;
import com.obdalin.mall.activity.AddressActivity;
import com.obdalin.mall.activity.HelpCenterNewActivity;
import com.obdalin.mall.activity.IdCardVerificationActivity;
import com.obdalin.mall.activity.SettingActivity;
import com.obdalin.mall.activity.WebActivity;
import com.obdalin.mall.base.BaseFragment;
import com.obdalin.mall.constant.GlobalParams;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.model.ConfigBean;
import com.obdalin.mall.model.SelfInfoBean;
import com.obdalin.mall.model.WithdrawalsBillBigBean;
import com.obdalin.mall.net.api.GetConfig;
import com.obdalin.mall.net.api.GetSelfInfo;
import com.obdalin.mall.net.api.GetWithdrawalsBill;
import com.obdalin.mall.net.base.BaseNetCallBack;
import com.obdalin.mall.utils.SharedPreferencesUtil;
import com.obdalin.mall.utils.ToastUtil;
import com.obdalin.mall.utils.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的介绍：个人中心
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_phone;
	private String TAG = "MyFragment";
	private LinearLayout ll_name, ll_login;
	private TextView tv_name;
	/**
	 * Menu rows; all but rl_about have their visibility set by the config flags in getConfig.
	 */
	private RelativeLayout rl_wait_repayment, rl_my_order, rl_auth_info, rl_bank_card, rl_help, rl_about,
			rl_setting;
	/**
	 * Shown in tv_wechat_name and copied to the clipboard when that label is tapped.
	 */
	private final String wechatName = "示例商城";

	private TextView tv_wechat_name;
	private RelativeLayout rl_address;

	/**
	 * Needs findViews to have run first, since it writes to tv_wechat_name; the config request and
	 * the header refresh are both started here.
	 */
	@Override
	protected void initVariable() {
		tv_wechat_name.setText(wechatName);
		getConfig();
		refreshUserInfo();
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_my;
	}

	@Override
	protected void findViews(View v) {
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		ll_name = (LinearLayout) v.findViewById(R.id.ll_name);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		ll_login = (LinearLayout) v.findViewById(R.id.ll_login);
		rl_wait_repayment = (RelativeLayout) v.findViewById(R.id.rl_wait_repayment);
		rl_my_order = (RelativeLayout) v.findViewById(R.id.rl_my_order);
		rl_auth_info = (RelativeLayout) v.findViewById(R.id.rl_auth_info);
		rl_bank_card = (RelativeLayout) v.findViewById(R.id.rl_bank_card);
		rl_help = (RelativeLayout) v.findViewById(R.id.rl_help);
		rl_about = (RelativeLayout) v.findViewById(R.id.rl_about);
		rl_setting = (RelativeLayout) v.findViewById(R.id.rl_setting);
		tv_wechat_name = (TextView) v.findViewById(R.id.tv_wechat_name);
		rl_address = (RelativeLayout) v.findViewById(R.id.rl_address);
	}

	@Override
	protected void setListensers() {
		ll_login.setOnClickListener(this);
		rl_wait_repayment.setOnClickListener(this);
		rl_my_order.setOnClickListener(this);
		rl_auth_info.setOnClickListener(this);
		rl_bank_card.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		tv_wechat_name.setOnClickListener(this);
		rl_address.setOnClickListener(this);
	}

	/**
	 * 用户信息展示,是否登录
	 */
	public void refreshUserInfo() {
		// Logged in means both a non-empty user id and a non-empty token; if either is empty the
		// logged-out branch runs.
		if (!StringUtils.isEmpty(UserUtil.getId(mContext)) && !StringUtils.isEmpty(UserUtil.getToken())) {
			// 已登录
			Bitmap bitmap = base64ToBitmap(UserUtil.getSFZfront());
			// A null bitmap means the cached Base64 front image could not be decoded, so
			// getSelfInfo downloads it again and caches it, and later refreshes skip the request.
			if (bitmap == null) {
				getSelfInfo();
			}

			ll_name.setVisibility(View.VISIBLE);
			String shz_realName = UserUtil.getRealName(mContext);
			String phone = UserUtil.getMobile(mContext);
			// If either the real name or the phone is empty, the phone is shown unmasked and the
			// name shows the unverified label.
			if (StringUtils.isEmpty(shz_realName) || StringUtils.isEmpty(phone)) {
				// 未实名认证
				tv_name.setText("未认证");
				tv_phone.setText(phone);
			} else {
				// Only 11-character numbers are masked, keeping the first three and last four,
				// e.g. "13812345678" becomes "138***5678"; a number of any other length leaves
				// tv_phone unchanged.
				if (phone.length() == 11) {
					phone = phone.substring(0, 3) + "***" + phone.substring(phone.length() - 4, phone.length());
					tv_phone.setText(phone);
				}
				// In this branch the name is non-empty, so its first character is always replaced
				// by "*", e.g. "ABC" becomes "*BC".
				if (shz_realName.length() >= 1) {
					shz_realName = shz_realName.substring(1, shz_realName.length());
					tv_name.setText("*" + shz_realName);
				}
			}
		} else {
			// 未登录
			ll_name.setVisibility(View.GONE);
			// In the logged-out state the phone field doubles as the login prompt, and ll_login's
			// click opens the login page.
			tv_phone.setText("点击登录");
		}
	}

	private void getSelfInfo() {
		GetSelfInfo getSelfInfo = new GetSelfInfo(mContext);
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("customer_id", UserUtil.getId(mContext));
			// Failures are ignored, so the header stays as it is and the image is fetched again on
			// the next refresh.
			getSelfInfo.getSelfInfo(requestJson, null, true, new BaseNetCallBack<SelfInfoBean>() {
				@Override
				public void onSuccess(SelfInfoBean t) {
					final String imgFontUrl = t.getData().getFont_img_url();
					if (!TextUtils.isEmpty(imgFontUrl)) {
						// The image is loaded with a blocking call, so the download, JPEG
						// compression and file save run on a new thread instead of the caller's.
						new Thread() {
							@Override
							public void run() {
								Bitmap fronttBitmap = ImageLoader.getInstance().loadImageSync(imgFontUrl);
								if (null != fronttBitmap) {
									ByteArrayOutputStream outStream = new ByteArrayOutputStream();
									// The image is compressed at quality 100 and Base64-encoded,
									// and the result is stored through UserUtil.setSFZfront, which
									// is the value refreshUserInfo decodes.
									fronttBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
									byte[] byteArray = outStream.toByteArray();
									String frontBase = Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
									UserUtil.setSFZfront(frontBase);

									// The same JPEG bytes are also written to a file, and the
									// returned path is kept under "idcard_font" in shared
									// preferences.
									String frontPath = IdCardVerificationActivity.saveJPGFile(mContext, byteArray, 20);
									SharedPreferencesUtil.getInstance(mContext).putString("idcard_font", frontPath);
								}
							}
						}.start();
					}
				}

				@Override
				public void onFailure(String result, int errorType, int errorCode) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the decoded bytes are not a valid image, which refreshUserInfo treats as
	 * the image being missing.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	public void onClick(View view) {
		// Any tap within 1000 ms of the last accepted tap is dropped; mLastClickTime is updated
		// only when a tap gets through.
		if ((System.currentTimeMillis() - mLastClickTime) < 1000) {
			// 不允许点击(1000毫秒内)
			return;
		}
		mLastClickTime = System.currentTimeMillis();

		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.ll_login:
			// Tapping the header while logged in does nothing.
			if (!UserUtil.isLogin(mContext)) {
				gotoLogin();
			}
			break;
		case R.id.rl_wait_repayment:// 待还款账单
			if (UserUtil.isLogin(mContext)) {
				gotoWithdrawalsActivity();
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_my_order:
			if (UserUtil.isLogin(mContext)) {
				// Each web row builds its URL as the common URI, mall prefix and URL path followed
				// by a page path, then opens it in WebActivity.
				bundle.putString("url",
						NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
								+ "/user/mine_orders.html");
				gotoActivity(mContext, WebActivity.class, bundle);
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_auth_info:
			if (UserUtil.isLogin(mContext)) {
				bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/"
						+ GlobalParams.getUrlPath() + "/pay/authList.html?request=verify");
				// Besides the URL, this row passes an extra key that WebActivity can read, and
				// logs an analytics event named by the auth_page string.
				bundle.putString("goto_verify_center_key", "verify_for_normal");
				gotoActivity(mContext, WebActivity.class, bundle);
				TCAgent.onEvent(mContext, getString(R.string.auth_page));
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_bank_card:
			if (UserUtil.isLogin(mContext)) {
				bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/"
						+ GlobalParams.getUrlPath() + "/user/bank_list.html");
				gotoActivity(mContext, WebActivity.class, bundle);
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_help:
			if (UserUtil.isLogin(mContext)) {
				gotoActivity(mContext, HelpCenterNewActivity.class, null);
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_about:
			if (UserUtil.isLogin(mContext)) {
				gotoActivity(mContext, AboutObdalinMallActivity.class, null);
			} else {
				gotoLogin();
			}
			break;
		case R.id.rl_setting:
			if (UserUtil.isLogin(mContext)) {
				gotoActivity(mContext, SettingActivity.class, null);
			} else {
				gotoLogin();
			}
			break;
		// This case and the address case skip the login check, so they work for logged-out users
		// too.
		case R.id.tv_wechat_name:// 复制公众号
			ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", wechatName);
			cm.setPrimaryClip(mClipData);
			ToastUtil.showToast(mContext, "已复制公众号到剪切板");
			break;
		case R.id.rl_address:
			gotoActivity(mContext, AddressActivity.class, null);
			break;
		default:
			break;
		}
	}

	// 查询是否有账单
	public void gotoWithdrawalsActivity() {
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("customer_id", UserUtil.getId(mContext));
			// Offset and length are sent as strings and ask for up to 1000 bills starting at the
			// first.
			requestJson.put("offset", "0");
			requestJson.put("length", "1000");
			GetWithdrawalsBill getWithdrawalsBill = new GetWithdrawalsBill(mContext);
			getWithdrawalsBill.getWithdrawalsBill(requestJson, rl_wait_repayment, true,
					new BaseNetCallBack<WithdrawalsBillBigBean>() {
						@Override
						public void onSuccess(WithdrawalsBillBigBean data) {
							try {
								// Type "2" means an unpaid bill exists, and its consume_id from
								// data_small is put in the detail URL; any other type, including
								// null, opens the no-bills page.
								if ("2".equals(data.getType())) {
									// 有未还账单
									Bundle bundle = new Bundle();
									bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/"
											+ GlobalParams.getUrlPath() + "/pay/bill_detail.html?consume_id="
											+ data.getData_small().getConsume_id());
									gotoActivity(mContext, WebActivity.class, bundle);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/"
											+ GlobalParams.getUrlPath() + "/tools/no_bills.html");
									gotoActivity(mContext, WebActivity.class, bundle);
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(String result, int errorType, int errorCode) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取UI配置
	 */
	private void getConfig() {
		// The request body is an empty JSON object.
		GetConfig getConfig = new GetConfig(mContext);
		JSONObject requestJson = new JSONObject();
		getConfig.getData(requestJson, null, false, new BaseNetCallBack<ConfigBean>() {
			@Override
			public void onSuccess(ConfigBean returnData) {
				// Face-service credentials arrive in the same config response and are saved before
				// the row flags are applied.
				saveFaceFk(returnData.getData().getFk());
				// Each flag is compared with "1" using the literal as the receiver, so a null flag
				// hides its row instead of throwing.
				if ("1".equals(returnData.getData().getUnpayBills())) {
					rl_wait_repayment.setVisibility(View.VISIBLE);
				} else {
					rl_wait_repayment.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getMyBills())) {
					rl_my_order.setVisibility(View.VISIBLE);
				} else {
					rl_my_order.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getProfiles())) {
					rl_auth_info.setVisibility(View.VISIBLE);
				} else {
					rl_auth_info.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getBankCards())) {
					rl_bank_card.setVisibility(View.VISIBLE);
				} else {
					rl_bank_card.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getHelpCenter())) {
					rl_help.setVisibility(View.VISIBLE);
				} else {
					rl_help.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getAccount())) {
					rl_setting.setVisibility(View.VISIBLE);
				} else {
					rl_setting.setVisibility(View.GONE);
				}

				if ("1".equals(returnData.getData().getUser_address())) {
					rl_address.setVisibility(View.VISIBLE);
				} else {
					rl_address.setVisibility(View.GONE);
				}
			}

			// On failure every row keeps the visibility it had in the layout or from an earlier
			// successful response.
			@Override
			public void onFailure(String result, int errorType, int errorCode) {
			}
		});
	}

	private void saveFaceFk(ConfigBean.Data.Fk fk) {
		// Empty values are skipped, so a previously saved key or secret is kept rather than
		// cleared.
		if (fk != null) {
			if (!TextUtils.isEmpty(fk.getKy())) {
				SharedPreferencesUtil.getInstance(mContext).putString("face_key", fk.getKy());
			}

			if (!TextUtils.isEmpty(fk.getSc())) {
				SharedPreferencesUtil.getInstance(mContext).putString("face_secret", fk.getSc());
			}
		}
	}

	private void gotoLogin() {
		Bundle bundle = new Bundle();
		// The "code=null" query is a literal string in the URL, not a Java null.
		bundle.putString("url", NetConstantValue.COMMONURI + GlobalParams.MALL_PREFIX + "/" + GlobalParams.getUrlPath()
				+ "/user/add_phone.html?code=null");
		gotoActivity(mContext, WebActivity.class, bundle);
	}
}
