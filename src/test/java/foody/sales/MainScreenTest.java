/*
 * Checks ActMain's screen-level behaviour after AppTest's launch(): the start page and the
 * "android" bridge, re-registering a saved push token with the site, the no-network and update
 * dialogs, how the CookieForMobile cookie drives the drawer lock and menu list, and the order of
 * the back key's actions. Each test starts from AppTest's reset site, which offers version 1 and
 * holds no registrations. Page loads are played by calling the installed WebViewClient directly,
 * and drawer motion by AppTest.settle.
 */
package foody.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import foody.sales.util.DeviceSys;
import kr.foody.sales.R;

public class MainScreenTest extends AppTest {

    @Test
    public void launchLoadsStartPageRegistersBridgeAndResendsToken() {
        // A token already saved in the "gcm" preferences before launch; the assertion below
        // expects launch to send it to the site again, with Device "manager".
        DeviceSys.setShared(RuntimeEnvironment.getApplication(), "pushToken", "saved-token", "gcm");
        ActMain main = launch().get();
        WebView web = main.findViewById(R.id.webview);
        // The start page is Const.DOMAIN itself, which AppTest points at the local site.
        assertEquals(Const.DOMAIN, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof ActMain.AndroidBridge);
        assertEquals("manager", site.registrations.get("saved-token").get("Device"));
        // With a network present and the site offering version 1, launch shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkTheDialogsConfirmFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi stays disconnected for both rounds; only the mobile entry changes.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, disconnected(ConnectivityManager.TYPE_WIFI));
        // A phone with its mobile data off, then a Wi-Fi-only tablet, which has no mobile network.
        for (NetworkInfo mobile : new NetworkInfo[]{disconnected(ConnectivityManager.TYPE_MOBILE), null}) {
            // Null removes the mobile network entirely, so the app has to cope with getNetworkInfo
            // returning null as well as a disconnected entry.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            ActMain main = launch().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage returns a CharSequence, hence the toString before comparing.
            assertEquals(main.getString(R.string.net_check), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Each round launches a fresh ActMain, so the check is not satisfied by the previous
            // round's activity.
            assertTrue(main.isFinishing());
        }
    }

    /**
     * Available but disconnected, so an availability check alone would wrongly report a network.
     */
    private static NetworkInfo disconnected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void newerSiteVersionOffersTheStore() {
        // A version above the one offered after reset (1) must bring up the update dialog.
        site.version = 2;
        ActMain main = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page is opened through a market: URI for the package kr.foody.sales.
        assertEquals("market://details?id=kr.foody.sales", market.getDataString());
    }

    @Test
    public void sameOrOlderSiteVersionShowsNoDialog() {
        // Version 0, together with version 1 in the first test, covers both an older and an equal
        // site version.
        site.version = 0;
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Plays the WebView reporting a page. */
    private static void pageFinished(WebView web, String url) {
        // Calls the client ActMain installed with the start and finish of one page, in the order a
        // real load reports them.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    @Test
    public void loginCookieUnlocksTheDrawerAndLoginPageOrLoggedOutResetsIt() {
        ActMain main = launch().get();
        WebView web = main.findViewById(R.id.webview);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // A CookieForMobile=Y cookie on the domain plus an ordinary page unlocks the drawer, shows
        // the menu list and keeps the history.
        CookieManager.getInstance().setCookie(Const.DOMAIN, "CookieForMobile=Y");
        pageFinished(web, Const.DOMAIN + "order/order_list.asp");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.expand_listview).getVisibility());

        // The login page locks the drawer closed and clears the WebView history, even though the
        // cookie still says Y.
        pageFinished(web, Const.LOGIN);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // Made visible by hand first, so the INVISIBLE check below proves the client hid it.
        main.findViewById(R.id.expand_listview).setVisibility(View.VISIBLE);
        // With the cookie at N, an ordinary page also locks the drawer closed.
        CookieManager.getInstance().setCookie(Const.DOMAIN, "CookieForMobile=N");
        pageFinished(web, Const.DOMAIN + "order/order_list.asp");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.expand_listview).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenStepsBackThenLeaves() {
        ActMain main = launch().get();
        WebView web = main.findViewById(R.id.webview);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // openDrawer animates, so settle plays frames until the drawer is fully open.
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // While the drawer is open, back only closes it: goBack is never called.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        // With history, back steps the WebView back once and keeps the activity.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());

        // Without history, back finishes the activity.
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
