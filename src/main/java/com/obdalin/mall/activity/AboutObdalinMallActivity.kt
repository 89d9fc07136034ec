/*
 * An about screen that shows a server label, the display size in pixels and the installed version
 * name, and offers two actions: an upgrade check and clearing the ACache store. onCreate measures
 * the display and passes the width and height to initData, and setListensers wires both rows to
 * onClick, which dispatches by view id. Clearing shows a loading dialog, waits on a Timer, then
 * hands over to cacheHandler, which clears the cache and closes the dialog. The upgrade check
 * posts the current version, an app type and a device id, then either opens an UpdateManager
 * dialog or toasts the server's message.
 */
package com.obdalin.mall.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import com.obdalin.mall.base.BaseActivity
import com.obdalin.mall.constant.NetConstantValue
import com.obdalin.mall.model.CheckNoUpdateBean
import com.obdalin.mall.model.CheckUpgradeBean
import com.obdalin.mall.net.api.CheckUpgrade
import com.obdalin.mall.net.base.CheckUpdateCallBack
import com.obdalin.mall.utils.ACache
import com.obdalin.mall.utils.TelephoneUtils
import com.obdalin.mall.utils.ToastUtil
import com.obdalin.mall.utils.UpdateManager
import com.obdalin.mall.utils.UserUtil
import com.obdalin.mall.utils.ViewUtil
import com.obdalin.mall.view.MyTextView
import com.zhichunlu.zheshanggou.R
import kotlinx.android.synthetic.main.activity_about_obdalin_mall.*
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class AboutObdalinMallActivity : BaseActivity(), View.OnClickListener {
    /**
     * 更新类
     */
    private var mUpdateManager: UpdateManager? = null

    private val TAG = "AboutObdalinActivity"

    override fun setContentView(): Int {
        return R.layout.activity_about_obdalin_mall
    }

    override fun findViews() {

    }

    /**
     * 获取应用版本名，失败时返回 "Fail"
     */
    private val version: String
        get() {
            var versionName: String

            try {
                val pm = this.packageManager
                val packageInfo = pm.getPackageInfo(this.packageName, 0)
                // If package lookup throws, the getter returns "Fail", and that text is both
                // displayed and sent as current_version.
                versionName = packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                return "Fail"
            }

            return versionName
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        val width = metric.widthPixels
        val height = metric.heightPixels
        // When getService() is false, the user id is toasted on open; the "" + prefix turns
        // whatever getId returns into text.
        if (!NetConstantValue.getService()) {
            ToastUtil.showToast(mContext, "" + UserUtil.getId(mContext))
        }
        initData(width, height)
    }

    override fun setListensers() {
        mtv_check_code!!.setOnClickListener(this)
        mtv_remove_cache!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mtv_check_code -> checkUpdate()
            R.id.mtv_remove_cache -> clearCache()
        }
    }

    private fun initData(width: Int, height: Int) {
        // getService() true shows the fixed label, otherwise the raw NetConstantValue.COMMONURI
        // string is displayed.
        if (NetConstantValue.getService()) {
            mtv_service!!.setTv_right("正式")
        } else {
            mtv_service!!.setTv_right(NetConstantValue.COMMONURI)
        }
        // widthPixels and heightPixels are joined with "*", so a 1080 by 1920 display reads
        // "1080*1920".
        mtv_resolve!!.setTv_right(width.toString() + "*" + height)
        tv_code!!.setText("当前版本 " + version)
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        ViewUtil.createLoadingDialog(mContext, "清除中...", false)
        // The TimerTask runs on a timer thread, so the clear is posted to cacheHandler to touch
        // the dialog and toast on the main thread. The 2000 ms delay keeps the loading dialog up
        // for about two seconds first. The task cancels its timer, so the timer thread ends after it.
        val timer = Timer()
        timer.schedule(object : TimerTask() {

            override fun run() {
                cacheHandler.sendEmptyMessage(1)
                timer.cancel()
            }
        }, 2000)
    }

    /**
     * 清除缓存
     */
    var cacheHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            val mCache = ACache.get(mContext)
            mCache.clear()
            ToastUtil.showToast(mContext, "已清除缓存")
            ViewUtil.cancelLoadingDialog(mContext)
        }
    }

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        val checkUpgrade = CheckUpgrade(mContext)
        val mjson = JSONObject()
        try {
            mjson.put("current_version", version)
            mjson.put("app_type", "1")
            mjson.put("device_id", TelephoneUtils.getDeiceIdMd5(mContext))

            checkUpgrade.checkUpgrade(mjson, object : CheckUpdateCallBack<CheckUpgradeBean>() {

                override fun onSuccess(response: CheckUpgradeBean) {
                    // Only code 0 leads to the update dialog; any other code shows response.msg
                    // instead.
                    if (response.code == 0) {
                        val apkUrl = response.data.download_url
                        val explain = response.data.introduction
                        val upgradeType = response.data.force_upgrade
                        // Each successful check builds a new UpdateManager and replaces the
                        // earlier one, passing force_upgrade through unchanged.
                        mUpdateManager = UpdateManager(mContext, apkUrl, explain,
                                upgradeType)
                        mUpdateManager!!.showNoticeDialog()
                    } else {
                        ToastUtil.showToast(mContext, response.msg)
                    }
                }

                // Failures only toast the message carried in the CheckNoUpdateBean; url, errorType
                // and errorCode are not used.
                override fun onFailure(url: String, errorType: Int, errorCode: Int, response: CheckNoUpdateBean) {
                    ToastUtil.showToast(mContext, response.msg)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
