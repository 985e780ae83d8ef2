package foody.sales;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

import site.SiteStub;

/**
 * Runs the app under Robolectric against the site stand-in, which the app is pointed at before
 * Const is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static SiteStub site;

    @BeforeClass
    public static void startSite() throws IOException {
        if (site == null) {
            site = new SiteStub(0, 1, Paths.get("stubs", "site"));
            System.setProperty("foody.sales.domain", "http://localhost:" + site.port() + "/");
        }
    }

    @Before
    public void resetSite() {
        // The app's AsyncTasks do their background work in place; idle() then runs onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        site.version = 1;
        site.registrations.clear();
        site.uploads.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<ActMain> launch() {
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
        idle();
        return main;
    }

    /** Plays the host's frames until the drawer has settled. */
    static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            drawer.computeScroll();
            idle();
        }
    }
}
