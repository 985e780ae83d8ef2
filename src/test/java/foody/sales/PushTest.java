/*
 * Checks push handling end to end. PushInstanceIdService saves the Firebase token and registers it
 * with the site, and PushMessagingService turns a message's JSON "param" into the ActPush popup
 * plus a notification. ActPush hands its link to ActMain, which loads it and clears the
 * notification. The services are built with Robolectric and their callbacks called directly, as
 * Firebase would call them. The token is read back from FirebaseInstanceId rather than written
 * into the test.
 */
package foody.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import foody.sales.fcm.PushInstanceIdService;
import foody.sales.fcm.PushMessagingService;
import foody.sales.util.DeviceSys;
import kr.foody.sales.R;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void refreshedTokenIsSavedAndRegistered() {
        // Granted so the app can read the line number for the registration.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set as +82-10-8234-5678; the registration below must carry it as 01082345678.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82-10-8234-5678");
        Robolectric.buildService(PushInstanceIdService.class).create().get().onTokenRefresh();
        // The registration request runs in place through AppTest's executor; idle delivers its
        // answer.
        idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, DeviceSys.getShared(app, "pushToken", "gcm"));
        Map<String, String> registration = site.registrations.get(token);
        assertEquals("01082345678", registration.get("TelNum"));
        assertEquals("1", registration.get("Version"));
        assertEquals("manager", registration.get("Device"));
    }

    @Test
    public void emptyRegistrationAnswerClearsTheSavedToken() {
        // Const.GCM_REG_API is a static, so it is restored in finally, keeping later tests on the
        // real address even if this one throws.
        String registerAt = Const.GCM_REG_API;
        // The local site serves no page at this address, so the registration gets no success
        // answer.
        Const.GCM_REG_API = Const.DOMAIN + "include/missing.asp?";
        try {
            Robolectric.buildService(PushInstanceIdService.class).create().get().onTokenRefresh();
            idle();
        } finally {
            Const.GCM_REG_API = registerAt;
        }
        // The saved token becomes an empty string rather than disappearing.
        assertEquals("", DeviceSys.getShared(app, "pushToken", "gcm"));
    }

    private Intent receive(String param) {
        Map<String, String> data = Collections.singletonMap("param", param);
        // A null body makes this a data-only message, the kind whose "param" the service reads.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));
        // Null when the service started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String message(String url) {
        // The url is inserted without escaping, so it must contain no quotes or backslashes.
        return "{\"title\":\"Sale\",\"msg\":\"Half price today\",\"url\":\"" + url + "\"}";
    }

    @Test
    public void messageOpensThePopupAndPostsItsNotification() {
        Intent popup = receive(message(Const.DOMAIN + "event/1.asp"));
        assertEquals(ActPush.class.getName(), popup.getComponent().getClassName());
        assertEquals(Const.DOMAIN + "event/1.asp", popup.getStringExtra("push_link"));
        // The notification is posted with id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle());
        // Tapping the notification also opens ActPush.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActPush.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void pushOffOrMalformedParamShowsNothing() {
        // A param without msg and url, a param that is not JSON, and push set to "off" in the
        // "gcm" preferences each start no activity.
        assertNull(receive("{\"title\":\"Sale\"}"));
        assertNull(receive("not json"));
        DeviceSys.setShared(app, "push", "off", "gcm");
        assertNull(receive(message(Const.DOMAIN + "event/1.asp")));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void popupOkOpensMainWithThePushLinkAndClearsTheNotification() {
        String link = Const.DOMAIN + "event/1.asp";
        // Built from the intent the service started, so the popup carries push_link.
        ActPush push = Robolectric.buildActivity(ActPush.class, receive(message(link))).setup().get();
        WebView event = push.findViewById(R.id.push_webview);
        // The popup shows Const.PUSH_EVENT_URL, not the pushed link.
        assertEquals(Const.PUSH_EVENT_URL, shadowOf(event).getLastLoadedUrl());
        // The OK button starts ActMain with the link and finishes the popup.
        push.findViewById(R.id.bottom_link).performClick();
        assertTrue(push.isFinishing());

        Intent toMain = shadowOf(app).getNextStartedActivity();
        ActMain main = Robolectric.buildActivity(ActMain.class, toMain).setup().get();
        assertEquals(link, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        // Starting ActMain from the popup cancels notification 0.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void runningMainLoadsANewPushLink() {
        ActivityController<ActMain> main = launch();
        String link = Const.DOMAIN + "event/2.asp";
        // newIntent delivers the link to the running activity, which loads it without being
        // recreated.
        main.newIntent(new Intent(app, ActMain.class).putExtra("push_link", link));
        assertEquals(link, shadowOf((WebView) main.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void popupCloseFinishes() {
        // Built with no intent, so the close button must work without push extras.
        ActPush push = Robolectric.buildActivity(ActPush.class).setup().get();
        push.findViewById(R.id.bottom_close).performClick();
        assertTrue(push.isFinishing());
    }
}
