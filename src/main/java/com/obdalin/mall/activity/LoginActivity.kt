/*
 * Runs a two-step login or sign-up screen. Step one takes a mobile number and asks
 * RegisterVerification whether it is registered: unknown numbers go to RegisteActivity, known ones
 * switch the layout to step two, which shows the number and a password box. The login button
 * checks the phone-state permission and validates the input, then posts message 380 to mHandler,
 * which waits for a push id before calling login. The mobile and password fields are shared
 * between onClick and that handler. A successful login posts refresh actions on EventBus and
 * closes the screen; the screen also closes when an EventBus message carries
 * "close_login_activity".
 */
package com.obdalin.mall.activity

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.KeyEvent
import android.view.View

import com.obdalin.mall.base.BaseActivity
import com.obdalin.mall.constant.GlobalParams
import com.obdalin.mall.model.ConfigBean
import com.obdalin.mall.model.IsRegisterBean
import com.obdalin.mall.model.LoginBean
import com.obdalin.mall.model.eventbus.BaseEventBusBean
import com.obdalin.mall.net.api.GetConfig
import com.obdalin.mall.net.api.Login
import com.obdalin.mall.net.api.RegisterVerification
import com.obdalin.mall.net.base.BaseNetCallBack
import com.obdalin.mall.utils.LogUtil
import com.obdalin.mall.utils.PermissionsChecker
import com.obdalin.mall.utils.RegexUtil
import com.obdalin.mall.utils.TelephoneUtils
import com.obdalin.mall.utils.ToastUtil
import com.obdalin.mall.utils.UserUtil
import com.obdalin.mall.view.TitleBar
import com.ta.utdid2.android.utils.StringUtils
import com.tendcloud.tenddata.TCAgent
import com.zhichunlu.zheshanggou.R
import kotlinx.android.synthetic.main.activity_login_bak.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initData during onCreate and dereferenced with !! in login and registerVerify, so
     * those calls depend on onCreate having run first.
     */
    private var mLogin:Login?=null
    private var mRegisterVerification: RegisterVerification?=null

    private val TAG = "LoginActivity"
    private val PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE)//权限参数

    /**
     * The handler reads these fields when its last message is handled, not when the button was
     * clicked, so login sends whatever values they hold at that moment.
     */
    private var password = ""
    var mobile = ""

    // Waits for the push id, retrying up to 7 times before logging in anyway
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages with any other what value are ignored.
            if (380 == msg.what) {
                // The retry count travels inside each message's bundle rather than in a field, so
                // each click starts its own count at 0.
                var mRegIdQueryTimes = msg.data.getInt("key")
                val tempPushId = TelephoneUtils.getPushId(mContext)
                LogUtil.d("ret", "reg_id = " + tempPushId!!)
                // A non-empty id skips the remaining retries and logs in at once (the else branch
                // below).
                if (StringUtils.isEmpty(tempPushId)) {
                    if (mRegIdQueryTimes == 7) {
                        login(mobile, password)
                    } else {
                        val msgNext = Message()
                        msgNext.what = 380
                        val bundle = Bundle()
                        bundle.putInt("key", ++mRegIdQueryTimes)
                        msgNext.data = bundle
                        // Each retry is queued 500 ms after the last, so the id is awaited for
                        // about 3.5 s. Counting the first message (key 0), the id is read at most
                        // 8 times; login runs at key 7 whether or not an id arrived.
                        sendMessageDelayed(msgNext, 500)
                        // The toast appears only when the count first becomes 1, so each chain
                        // shows it once. For example, key 0 with no id queues key 1 and shows the
                        // toast; keys 2 through 6 queue silently.
                        if (mRegIdQueryTimes == 1){
                            ToastUtil.showToast(mContext, resources.getString(R.string.initialization_please_wait))
                        }
                    }
                }else {
                    login(mobile, password)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before anything else lets close events reach onEventMainThread for the whole
        // life of the screen.
        EventBus.getDefault().register(this)
        initData()
        getConfig()
        TCAgent.onEvent(mContext,getString(R.string.login_page))
    }

    private fun initData() {
        mLogin = Login(mContext)
        mRegisterVerification = RegisterVerification(mContext)
    }

    override fun setContentView(): Int {
        return R.layout.activity_login_bak
    }

    override fun findViews() {
        // The screen always opens on step one, the mobile entry.
        rl_user_first_step.visibility = View.VISIBLE
        rl_user_next_step.visibility = View.GONE
    }

    override fun setListensers() {
        bt_login.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
        tb_title.setListener(object : TitleBar.TitleBarListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun onLeftClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
            }

            // In step two, back from the title bar returns to step one and reports it as handled.
            // In step one it returns false and leaves the key to the caller.
            override fun onBackKey(): Boolean {
                if (!isFirstStep()) {
                    showFirstStep()
                    return true
                }
                return false
            }
        })

        btn_next.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_login -> {
                val mPermissionsChecker = PermissionsChecker(this)
                // 缺少权限时, 进入权限配置页面
                if (mPermissionsChecker.lacksPermissions(*PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(this, 0, PERMISSIONS, "使用" + GlobalParams.getAppName(mContext) + "，需要允许以下权限\n获取手机信息")
                    return
                }
                // The trim with it <= ' ' removes spaces and control characters from both ends.
                // Step two reads the number from tv_phone, which registerVerify filled in.
                mobile = tv_phone.text.toString().trim { it <= ' ' }
                password = et_user_password.text.toString().trim { it <= ' ' }

                // The phone number is checked first, then a password length of 6 to 18 inclusive:
                // 5 characters are rejected and 18 pass.
                if (!RegexUtil.IsTelephone(mobile)) {
                    ToastUtil.showToast(mContext, "请输入正确的手机号码")
                    return
                } else if (password.length < 6 || password.length > 18) {
                    ToastUtil.showToast(mContext, "请输入6~18位登录密码")
                    return
                }
                var mRegIdQueryTimes = 0
                var msg = Message()
                msg.what = 380
                var bundle = Bundle()
                bundle.putInt("key", mRegIdQueryTimes)
                msg.data = bundle
                // The first message carries key 0 and is sent without delay, so the push id is
                // read immediately.
                mHandler.sendMessage(msg)
            }
            R.id.btn_next -> {
                // Step one reads et_mobile; a valid number triggers the registration check.
                mobile = et_mobile.text.toString().trim { it <= ' ' }
                if (RegexUtil.IsTelephone(mobile)) {
                    registerVerify()
                } else {
                    ToastUtil.showToast(mContext, "请输入正确的手机号码")
                }
            }
            R.id.tv_forget ->{
                // The forgotten-password screen opens with an empty bundle.
                gotoActivity(mContext, ChangePwdActivity::class.java, Bundle())
            }
        }
    }


    fun getConfig(){
        // Requests the config with an empty JSON object. A JSONException is only printed.
        try {
            var config = GetConfig(mContext)
            var json = JSONObject()
            config.getData(json,bt_login,true,object :BaseNetCallBack<ConfigBean>{
                override fun onSuccess(response: ConfigBean){
                    response.data.obdalinMallRegister
                }

                override fun onFailure(url: String, errorType: Int, errorCode: Int) {
                }
            })

        }catch (e:JSONException){
            e.printStackTrace()
        }
    }

    /**
     * Both the number and the password are cleared, so going back to step one keeps neither of the
     * earlier entries.
     */
    private fun showFirstStep() {
        tb_title.setTitle("登录或注册")
        tv_phone.text = ""
        et_user_password.setText("")
        rl_user_first_step.visibility = View.VISIBLE
        rl_user_next_step.visibility = View.GONE
    }

    private fun registerVerify() {
        try {
            var json = JSONObject()
            json.put("mobile", mobile)
            // Status 0 opens RegisteActivity with the mobile number. Status 1 shows step two. Any
            // other status, and any failure, leaves the screen unchanged with no message.
            mRegisterVerification!!.verify(json, object : BaseNetCallBack<IsRegisterBean> {
                override fun onSuccess(response: IsRegisterBean) {
                    if (response.data.status == 0) {
                        var bundle = Bundle()
                        bundle.putString("mobile", mobile)
                        gotoActivity(mContext, RegisteActivity::class.java, bundle)
                    } else if (response.data.status == 1) {
                        // Only the step-two view changes are wrapped in runOnUiThread; the
                        // status-0 navigation is called directly.
                        runOnUiThread {
                            kotlin.run {
                                tb_title.setTitle( "登录" )
                                rl_user_first_step.visibility = View.GONE
                                rl_user_next_step.visibility = View.VISIBLE
                                tv_phone.text = mobile
                                rl_user_password.visibility = View.VISIBLE
                            }
                        }

                    }

                }

                override fun onFailure(url: String, errorType: Int, errorCode: Int) {
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * The current step is taken from the visibility of rl_user_first_step; there is no separate
     * flag.
     */
    private fun isFirstStep(): Boolean {
        return rl_user_first_step.getVisibility() == View.VISIBLE
    }

    /**
     * Back is consumed: it returns to step one, or leaves the screen from step one. Other keys
     * (volume and the like) go on to the system.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFirstStep()) {
                showFirstStep()
            } else {
                backActivity()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun login(mobile: String, password: String) {
        try {
            var json = JSONObject()
            json.put("mobile", mobile)
            json.put("password", password)
            // The push id is read again here, so when the handler's retries run out it may still
            // be empty.
            json.put("push_id", TelephoneUtils.getPushId(mContext))
            mLogin!!.Login(json,
                    object : BaseNetCallBack<LoginBean> {
                        override fun onSuccess(response: LoginBean) {
                            // Only a non-empty token counts as success. An empty token or a
                            // failure leaves the screen open and shows nothing.
                            if (!StringUtils.isEmpty(response.data.token)) {
                                TCAgent.onEvent(mContext, getString(R.string.login_ok))
                                UserUtil.setSFZfront("")
                                // One event carries five action names, one from the constructor
                                // and four added below. This activity receives the event too, but
                                // none of the names is the close message.
                                var mEvent = BaseEventBusBean("refresh_bill_action")
                                mEvent.addMsg("refresh_my_page_action")
                                mEvent.addMsg("refresh_confirm_order")
                                mEvent.addMsg("refresh_confirm_order_status")
                                mEvent.addMsg("refresh_web")
                                EventBus.getDefault().post(mEvent)
                                backActivity()
                            }
                        }

                        override fun onFailure(url: String, errorType: Int, errorCode: Int) {
                        }
                    })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * No thread mode is given, so EventBus delivers the event on the thread that posted it.
     */
    @Subscribe
    fun onEventMainThread(event: BaseEventBusBean) {
        // Null entries are skipped. Each "close_login_activity" entry calls backActivity, so a
        // repeated entry calls it more than once.
        for (str: String? in event.msgs) {
            if (str == null) {
                continue
            }
            when (str) {
                "close_login_activity" -> {
                    backActivity()
                }
            }
        }
    }
}
