/*
 * Finds the launcher activity through the package manager instead of naming a class, drives it
 * through its start-up, lets the version check run, and prints five facts about the resulting
 * screen. It has no assertions, so a run fails only when a step throws, for example when a view,
 * the "android" bridge or the drawer fragment is missing.
 */
package foody.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.foody.sales.R;

/**
 * The start, not a test: Robolectric, the Android host here, launches the manifest's launcher
 * activity, and this prints what its screen holds. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // Null when the manifest declares no launcher activity for kr.foody.sales; the next line
        // then throws a NullPointerException.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("kr.foody.sales");
        // asSubclass throws ClassCastException if the launcher entry names a class that is not an
        // Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(start, launcher).setup().get();
        // This class does not install AppTest's in-place executor, so the version request runs on
        // a real thread and the sleep gives it time to finish.
        Thread.sleep(2000); // the version check answers
        // Runs the queued main-looper work, including the version check's result, which may show a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.webview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("activity:  " + main.getClass().getName());
        System.out.println("webview:   " + shadowOf(web).getLastLoadedUrl());
        System.out.println("bridge:    android -> " + shadowOf(web).getJavascriptInterface("android").getClass().getName());
        System.out.println("drawer:    " + ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.slide_menu_frag).getClass().getName());
        // getLatestAlertDialog gives null when no dialog was shown.
        System.out.println("dialog:    " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
    }
}
