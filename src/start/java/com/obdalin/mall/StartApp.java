/*
 * A Robolectric run that starts the mall server once, before the app is created, and points the
 * app at it through the mall.server property. It then opens the launcher activity. For each of the
 * three tabs it clicks the tab button, lets pending work and the page scroll finish, prints the
 * texts on the shown page and saves a 480 by 800 PNG of the whole window. The server is stopped at
 * the end of the test.
 */
package com.obdalin.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdalin.mall.server.MallServer;
import com.zhichunlu.zheshanggou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in mall server, launches the app as Android does, through
 * the launcher intent, and for each tab prints the texts on screen and writes target/tab-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static MallServer SERVER;

    /** Before Robolectric creates the application, which reads the server setting. */
    @BeforeClass
    public static void startServer() {
        // The port comes from the mall.port system property, or 0 when that is not set.
        SERVER = MallServer.start(Integer.getInteger("mall.port", 0));
        System.setProperty("mall.server", SERVER.baseUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The activity class is taken from the launcher intent rather than named here, so the run
        // starts whichever activity the manifest marks as the launcher.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("mall server: " + SERVER.baseUrl());
        MallTestBase.settle();

        // tabs and names are parallel arrays: index i pairs a tab button with the file name
        // tab-NAME.png.
        int[] tabs = {R.id.rb_mall, R.id.rb_bill, R.id.rb_my};
        String[] names = {"mall", "bill", "my"};
        ViewPager pager = main.findViewById(R.id.vp_main);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            MallTestBase.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page scroll ends
            // Picks the fragment at the pager's current index, which relies on the fragment
            // manager listing the pages in pager order.
            View page = ((FragmentActivity) main).getSupportFragmentManager()
                    .getFragments().get(pager.getCurrentItem()).getView();
            System.out.println("=== tab " + names[i] + " ===");
            for (String t : MallTestBase.texts(page)) {
                System.out.println("  " + t);
            }
            File png = new File("target/tab-" + names[i] + ".png");
            shoot(main.getWindow().getDecorView(), png);
            System.out.println("  screenshot: " + png.getPath());
        }
        SERVER.stop();
    }

    private static void shoot(View root, File file) throws Exception {
        int w = 480, h = 800;
        // Measuring with EXACTLY and laying out at 480 by 800 fixes the window's size before
        // drawing, whatever the emulated display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. try-with-resources
            // closes the file even if compression throws.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
