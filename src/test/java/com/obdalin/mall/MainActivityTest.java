/*
 * Drives MainActivity under Robolectric against the local MallServer, checking the pager's three
 * pages and their radio buttons, the Bill poll, EventBus-driven refreshes and page switches, the
 * start-up update offer with its download and install, the About screen, and the installer's
 * package check. Activities are opened through open, which records each controller in opened so
 * that close can tear them down after every test. Server traffic is counted from server.log lines,
 * and release text and version are read from the server's data file, so the expectations follow
 * that file. Timing relies on waitFor and settle from the base class, which run the main looper
 * while requests finish elsewhere.
 */
package com.obdalin.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdalin.mall.activity.AboutObdalinMallActivity;
import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.adapter.MyViewPagerAdapter;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.fragment.BillFragment;
import com.obdalin.mall.fragment.MallFragment;
import com.obdalin.mall.fragment.MyFragment;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.server.MallServer;
import com.obdalin.mall.utils.UpdateManager;
import com.obdalin.mall.utils.UserUtil;
import com.tendcloud.tenddata.TCAgent;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MallTestBase {

    /**
     * Controllers in opening order; JUnit builds a new instance for each test, so the list starts
     * empty every time.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void close() {
        // Walks backwards so a screen opened on top, such as About over MainActivity, is paused
        // and destroyed before the one beneath it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; settle then lets start-up
     * requests answer before the caller reads the screen.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /**
     * Uses the package's launcher intent and first asserts that it names MainActivity, so the
     * tests start the app the way the launcher does.
     */
    private MainActivity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return open(MainActivity.class, launcher);
    }

    /**
     * The trailing space in the prefix makes the match exact, so "POST Home/Bill/getBillData ..."
     * counts but a longer path beginning with the same text does not.
     */
    private static int requests(String path) {
        int n = 0;
        for (String line : server.log()) {
            if (line.startsWith("POST " + path + " ")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads the file on every call and returns its "release" object, whose "introduction" and
     * "version" the update tests compare against.
     */
    private static JsonObject release() throws Exception {
        try (FileReader r = new FileReader(MallServer.DATA_FILE)) {
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("release");
        }
    }

    /**
     * Goes through the adapter's getItem to reach page i's root view, where 0 is Mall, 1 is Bill
     * and 2 is My, as tabsAndBillPoll asserts.
     */
    private static View page(MainActivity a, int i) {
        return ((MyViewPagerAdapter) ((ViewPager) view(a, R.id.vp_main)).getAdapter()).getItem(i).getView();
    }

    /**
     * Both halves must agree: the pager shows the page and the button for that page is checked.
     */
    private static void checked(Activity a, int button, int page) {
        assertEquals(page, ((ViewPager) view(a, R.id.vp_main)).getCurrentItem());
        assertTrue(((RadioButton) view(a, button)).isChecked());
    }

    /** Launcher start holds Mall, Bill, My; taps show pages 0-2 checked, a swipe checks its button; Bill polls every 5 s until another page shows. */
    @Test
    public void tabsAndBillPoll() throws Exception {
        MainActivity a = launch();
        MyViewPagerAdapter pages = (MyViewPagerAdapter) ((ViewPager) view(a, R.id.vp_main)).getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof MallFragment);
        assertTrue(pages.getItem(1) instanceof BillFragment);
        assertTrue(pages.getItem(2) instanceof MyFragment);
        ((ViewPager) view(a, R.id.vp_main)).setCurrentItem(2);
        checked(a, R.id.rb_my, 2);
        int[] tabs = {R.id.rb_mall, R.id.rb_bill, R.id.rb_my};
        // The reverse path: each button click must select the page with the same index.
        for (int i = 0; i < 3; i++) {
            view(a, tabs[i]).performClick();
            checked(a, tabs[i], i);
        }
        // the session was replaced by a later login: bill answers are refusals, which don't end the poll
        login(DEMO_MOBILE, DEMO_PASSWORD);
        String replaced = UserUtil.getToken();
        login(DEMO_MOBILE, DEMO_PASSWORD);
        UserUtil.setToken(replaced);
        settle();
        // The baseline is taken after settle, so no earlier bill request in flight can be counted
        // as part of the poll.
        final int before = requests("Home/Bill/getBillData");
        view(a, R.id.rb_bill).performClick();
        waitFor(() -> requests("Home/Bill/getBillData") == before + 1);
        // A second request after a refused first one shows that the refusal did not stop the poll.
        waitFor(() -> requests("Home/Bill/getBillData") == before + 2);
        view(a, R.id.rb_mall).performClick();
        // 6.5 s is longer than one 5 s period, so a poll still running after the switch to Mall
        // would push the count to before + 3.
        Thread.sleep(6500);
        settle();
        assertEquals(before + 2, requests("Home/Bill/getBillData"));
    }

    /** onResume logs resume_app; EventBus actions refresh My, Mall and Bill from the server and switch pages. */
    @Test
    public void eventsReachFragments() throws Exception {
        // Clears the recorded events so the check below only sees what this launch logged.
        TCAgent.EVENTS.clear();
        MainActivity a = launch();
        assertTrue(TCAgent.EVENTS.contains("onEvent:" + a.getString(R.string.resume_app)));
        TextView phone = page(a, 2).findViewById(R.id.tv_phone);
        // Before login the My page shows its login prompt text.
        assertEquals("点击登录", phone.getText().toString());
        login(DEMO_MOBILE, DEMO_PASSWORD);
        final int mall = requests("Home/Mall/getHomeData");
        final int bill = requests("Home/Bill/getBillData");
        // One bean carries three actions; the assertions below need every one of them handled.
        BaseEventBusBean e = new BaseEventBusBean("refresh_my_page_action");
        e.addMsg("refresh_mall_action");
        e.addMsg("refresh_bill_action");
        EventBus.getDefault().post(e);
        // Both counters must pass their baselines, proving Mall and Bill each asked the server
        // again.
        waitFor(() -> requests("Home/Mall/getHomeData") > mall && requests("Home/Bill/getBillData") > bill);
        settle();
        // The stored mobile 13800005678 is shown with its middle masked, keeping the first three
        // and last four digits.
        assertEquals("138***5678", phone.getText().toString());
        assertEquals("*三丰", ((TextView) page(a, 2).findViewById(R.id.tv_name)).getText().toString());
        // The repayment area becomes visible only after Bill's data has arrived.
        waitFor(() -> page(a, 1).findViewById(R.id.repayment_layout).getVisibility() == View.VISIBLE);
        EventBus.getDefault().post(new BaseEventBusBean("go_to_bill"));
        // Checked right after the post with no wait, so the page switch happens during the post
        // itself.
        checked(a, R.id.rb_bill, 1);
        EventBus.getDefault().post(new BaseEventBusBean("change_top_to_mall"));
        checked(a, R.id.rb_mall, 0);
    }

    /** Start-up offer: notice with the release notes, 更新 downloads zhaduier.apk, then the installer opens it through SimpleFileProvider. */
    @Test
    public void startUpOfferDownloadsAndInstalls() throws Exception {
        MainActivity a = launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The notice body must equal the release introduction exactly.
        assertEquals(release().get("introduction").getAsString(), shadowOf(notice).getMessage().toString());
        assertEquals("以后再说", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal and the start of the download run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog closing marks the end of the download.
        waitFor(() -> !progress.isShowing());
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI under the package's ".installapk" authority, with the read grant below, is
        // how the installer gets to read the file.
        assertEquals("content", install.getData().getScheme());
        assertEquals(a.getPackageName() + ".installapk", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStorageDirectory(), "zhaduier.apk");
        String body = new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8);
        // The downloaded body must carry the release version, so an older file on disk would fail
        // here.
        assertTrue(body.contains(release().get("version").getAsString()));
    }

    /** A forced offer has no 以后再说 and stays on back; a failed download closes the progress dialog with a toast. */
    @Test
    public void forcedOfferAndFailedDownload() {
        MainActivity a = launch();
        // Built by hand with a download URL that the server does not serve, so the download that
        // follows fails.
        new UpdateManager(a, server.baseUrl() + "download/none.apk", "必须更新", "1").showNoticeDialog();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // With the negative button gone, the offer can only be accepted.
        assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        notice.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must leave the dialog showing.
        assertTrue(notice.isShowing());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        assertEquals("下载失败，请稍后重试", lastToast());
        // On failure no install intent is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** About from the My tab: version, W*H, server setting and user id toast; 检查更新 at the latest version toasts the server's msg once; 清除缓存 clears ACache. */
    @Test
    public void aboutChecksAndClearsCache() throws Exception {
        // The login comes before launch, so the My page and About screen already have a user.
        login(DEMO_MOBILE, DEMO_PASSWORD);
        MainActivity a = launch();
        view(a, R.id.rb_my).performClick();
        page(a, 2).findViewById(R.id.rl_about).performClick();
        AboutObdalinMallActivity about = open(AboutObdalinMallActivity.class, shadowOf(a).getNextStartedActivity());
        // The newest toast after About opens is the user id.
        assertEquals("10001", lastToast());
        assertEquals("当前版本 1.0", ((TextView) view(about, R.id.tv_code)).getText().toString());
        assertEquals(Arrays.asList("服务器", NetConstantValue.COMMONURI), texts(view(about, R.id.mtv_service)));
        DisplayMetrics m = new DisplayMetrics();
        about.getWindowManager().getDefaultDisplay().getMetrics(m);
        // The value is width*height of the default display, for example a 320 by 470 display gives
        // "320*470".
        assertEquals(Arrays.asList("屏幕分辨率", m.widthPixels + "*" + m.heightPixels), texts(view(about, R.id.mtv_resolve)));

        // The start-up notice is kept so the check can prove that no second update dialog was
        // opened.
        final AlertDialog startUp = ShadowAlertDialog.getLatestAlertDialog();
        int toasts = ShadowToast.shownToastCount();
        view(about, R.id.mtv_check_code).performClick();
        waitFor(() -> "当前已是最新版本".equals(lastToast()));
        settle();
        // Exactly one more toast: the server's msg is shown once and not repeated.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertSame(startUp, ShadowAlertDialog.getLatestAlertDialog());

        // Puts a file under the ACache directory so that clearing has something to remove.
        File cached = new File(new File(about.getCacheDir(), "ACache"), "home");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        view(about, R.id.mtv_remove_cache).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(texts(loading.getWindow().getDecorView()).contains("清除中..."));
        // Right after the click the file still exists, so clearing runs in the background while
        // the loading dialog shows.
        assertTrue(cached.exists());
        waitFor(() -> "已清除缓存".equals(lastToast()));
        assertFalse(loading.isShowing());
        assertFalse(cached.exists());
    }

    /** The installer does not open for a saved file that reads as another app's package. */
    @Test
    public void installerRefusesAnotherPackage() {
        // Registers archive info that names another package for the path where the apk is saved.
        MainActivity a = launch();
        PackageInfo saved = new PackageInfo();
        saved.packageName = "com.example.other";
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(
                new File(Environment.getExternalStorageDirectory(), "zhaduier.apk").getPath(), saved);
        // Posting an AuthList leads here to the install attempt, which must stop at the package
        // check with a toast and start no activity.
        EventBus.getDefault().post(new AuthList());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("安装包校验失败，请重新下载", lastToast());
    }
}
