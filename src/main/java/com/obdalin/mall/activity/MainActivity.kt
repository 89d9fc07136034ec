/*
 * Hosts three fragments in a ViewPager as tabs, keeping the radio buttons and the visible page in
 * step in both directions. onCreate runs the upgrade check, then builds the fragments and pager,
 * and only then registers with EventBus. Other screens post EventBus messages that refresh a
 * fragment or switch the page, and an AuthList event starts the system installer for a downloaded
 * apk. The bill fragment's polling task runs only while its page is selected.
 */
package com.obdalin.mall.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import com.obdalin.mall.adapter.MyViewPagerAdapter
import com.obdalin.mall.base.BaseActivity
import com.obdalin.mall.base.MyApplication
import com.obdalin.mall.fragment.BillFragment
import com.obdalin.mall.fragment.MallFragment
import com.obdalin.mall.fragment.MyFragment
import com.obdalin.mall.model.AuthList
import com.obdalin.mall.model.CheckNoUpdateBean
import com.obdalin.mall.model.CheckUpgradeBean
import com.obdalin.mall.model.eventbus.BaseEventBusBean
import com.obdalin.mall.net.api.CheckUpgrade
import com.obdalin.mall.net.base.CheckUpdateCallBack
import com.obdalin.mall.provider.SimpleFileProvider
import com.obdalin.mall.utils.ToastUtil
import com.obdalin.mall.utils.UpdateManager
import com.tendcloud.tenddata.TCAgent
import com.zhichunlu.zheshanggou.R
import java.io.File
import java.util.Arrays
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject


class MainActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Filled once by addFragment. Its order fixes the page indices (0 mall, 1 bill, 2 my) that
     * onClick, onPageSelected and the event handler all rely on.
     */
    private var mFragmentList: ArrayList<Fragment>? = null
    private var mViewPagerAdapter: MyViewPagerAdapter? = null
    private var mMallFragment: MallFragment? = null
    private var mBillFragment: BillFragment? = null
    private var mMyFragment: MyFragment? = null
    private var TAG = "MainActivity"

    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun findViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkUpdate()
        InitView()
        EventBus.getDefault().register(this)
    }



    /**
     * Each radio button maps to the page index it sits at in mFragmentList. A button id not listed
     * here does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rb_mall -> vp_main.currentItem = 0
            R.id.rb_bill -> vp_main.currentItem = 1
            R.id.rb_my -> vp_main.currentItem = 2

        }


    }

    override fun setListensers() {
        rb_mall.setOnClickListener(this)
        rb_bill.setOnClickListener(this)
        rb_my.setOnClickListener(this)
        vp_main.setOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Mirrors a swipe back onto the radio buttons. It starts the bill task on page 1 and cancels
     * it on the other two, so the task never runs while the bill page is hidden. It dereferences
     * mBillFragment, which InitView creates before any page can be selected.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                rb_mall.isChecked = true
                mBillFragment!!.cancelGetBillTask()
            }
            1 -> {
                rb_bill.isChecked = true
                mBillFragment!!.startGetBillTask()
            }
            2 -> {
                rb_my.isChecked = true
                mBillFragment!!.cancelGetBillTask()
            }

        }

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Each null check keeps a fragment that already exists, so calling this more than once creates
     * no duplicates. The list is built only after all three fragments exist, because the adapter
     * reads it.
     */
    private fun addFragment() {
        if (mMallFragment == null) {
            mMallFragment = MallFragment()

        }
        if (mBillFragment == null) {
            mBillFragment = BillFragment()

        }


        if (mMyFragment == null) {
            mMyFragment = MyFragment()

        }
        if (mFragmentList == null) {
            mFragmentList = ArrayList<Fragment>()
            mFragmentList!!.add(mMallFragment!!)
            mFragmentList!!.add(mBillFragment!!)
            mFragmentList!!.add(mMyFragment!!)


        }


    }


    /**
     * Runs after addFragment so the adapter receives a filled list. A limit of 3 with only three
     * pages keeps every fragment alive while swiping, so no page is rebuilt.
     */
    private fun setViewPager() {
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = MyViewPagerAdapter(supportFragmentManager, mFragmentList)
            vp_main.adapter = mViewPagerAdapter
            vp_main.offscreenPageLimit = 3
        }


    }


    /**
     * The order matters: fragments, then the adapter, then a click on the mall button to select
     * the first tab.
     */
    private  fun  InitView() {
        addFragment()
        setViewPager()
        rb_mall.performClick()

    }

    override fun onStop() {
       super.onStop()

    }

    override fun onResume() {
        super.onResume()

        if (mMyFragment != null) {
            TCAgent.onEvent(mContext, getString(R.string.resume_app))

        }
    }


    /**
     * Runs on the main thread because the actions touch views and fragments. One event may carry
     * several actions, handled in list order. For example, ["refresh_bill_action", "go_to_bill"]
     * reloads the bill data and then moves to page 1, which in turn starts the bill task. Strings
     * not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BaseEventBusBean) {
        Log.d(TAG, "onEventMainThread()")
        val actions: List<String> = event.msgs

        for (action in actions) {
            when (action) {
                "refresh_my_page_action" -> {
                    mMyFragment?.refreshUserInfo()
                }
                "refresh_mall_action" -> {
                    mMallFragment?.getHomeData(false)
                }

                "refresh_bill_action" -> {
                    mBillFragment?.clearAuditFailedSignal()
                    mBillFragment?.getBillData(false)

                }

                "change_top_to_mall" -> {
                    vp_main.currentItem = 0

                }
                "go_to_bill" -> {
                    vp_main.currentItem = 1

                }


            }
        }

    }


    /**
     * Pairs with the register call in onCreate, so EventBus stops delivering events to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)


    }

    /**
     * Sends an empty JSON body. On success it hands the download URL, introduction text and
     * force_upgrade flag to UpdateManager, which shows the dialog. On failure nothing is shown.
     */
    private fun checkUpdate() {
        val checkUpgrade = CheckUpgrade(mContext)
        val mjson = JSONObject()
        checkUpgrade.checkUpgrade(mjson, object : CheckUpdateCallBack<CheckUpgradeBean>() {
            override fun onSuccess(response: CheckUpgradeBean) {
                val apkUrl = response.data.download_url
                val explain = response.data.introduction
                var upgradeType = response.data.force_upgrade
                val mUpdateManager = UpdateManager(mContext, apkUrl, explain,upgradeType)
                mUpdateManager.showNoticeDialog()
            }


            override fun onFailure(url: String, errorType: Int, errorCode: Int, response: CheckNoUpdateBean) {

            }
        })

    }


    // Opens the system installer for the apk saved in external storage, unless that file (which other
    // apps can replace) reads as another package or as signed by another key than this app; a file
    // that reads as no package at all the installer refuses itself.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun installApk(event:AuthList) {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val savePath =externalStorageDirectory.path +"/"
        val saveFileName = savePath + "zhaduier.apk"
        val apkfile = File(saveFileName)
        // GET_SIGNATURES makes the parsed archive carry its signing certificates, so they can be
        // compared with this app's own signatures below.
        val archive = packageManager.getPackageArchiveInfo(saveFileName, PackageManager.GET_SIGNATURES)
        if (archive != null && (archive.packageName != packageName || !Arrays.equals(archive.signatures,
                        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures))) {
            ToastUtil.showToast(mContext, "安装包校验失败，请重新下载")
            return
        }
        val intent =  Intent()
        // Needed because the start goes through mContext, which may not be an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.intent.action.VIEW"
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             uri =  SimpleFileProvider.getUriForFile(mContext, mContext.packageName + ".installapk", apkfile)
            mContext.grantUriPermission(mContext.packageName, uri,Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
             // Before N, a plain file URI is still accepted by the installer.
             uri =  Uri.fromFile(apkfile)
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        mContext.startActivity(intent)
    }





    /**
     * Only request code 1000 triggers the clearing of temporary activities held by MyApplication.
     * Every other result goes to the superclass alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            (applicationContext as MyApplication).clearTempActivityInBackStack()

        }
    }


}
