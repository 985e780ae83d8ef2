/*
 * Checks the two native multipart writes that the page starts through the "android" bridge.
 * fileWrite sends a product, with an image picked from the gallery; deliverWrite sends a delivery,
 * with the signature drawn in ActSign and kept as sign.png. The site's answer decides the outcome:
 * on success the WebView steps back once, on failure the request_fail toast shows and the WebView
 * stays. Each test launches a fresh ActMain whose WebView reports that it can go back.
 */
package foody.sales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import kr.foody.sales.R;
import site.SiteStub;

public class WriteTest extends AppTest {
    /**
     * Arbitrary bytes, compared byte for byte after upload to show the file travels unchanged.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5};
    private ActMain main;
    private WebView web;
    private ActMain.AndroidBridge bridge;

    @Before
    public void launchMain() {
        main = launch().get();
        web = main.findViewById(R.id.webview);
        bridge = (ActMain.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        shadowOf(web).setCanGoBack(true); // the page with the form
    }

    /** Plays the gallery returning a picked image. */
    private void pickImage() throws IOException {
        // The gallery is requested with ACTION_GET_CONTENT and request code 1; the test then
        // answers that request itself.
        bridge.callGallery("", "");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The result is a file: Uri, and the app takes the name item.jpg from it.
        File image = new File(main.getCacheDir(), "item.jpg");
        Files.write(image.toPath(), IMAGE);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private void writeProduct(String title, String etc1) {
        // Only the title (second argument) and etc1 (ninth) vary between tests; the rest stay
        // fixed.
        bridge.fileWrite("kim", title, "1000", "10", "fresh", "PRODUCT", "1", "", etc1, "", "", "", "");
        // The upload runs in place through AppTest's executor; idle delivers the site's answer.
        idle();
    }

    private static void draw(SignView pad, int moves) {
        // Touches down at (10,10), then moves one pixel diagonally per event, so the stroke grows
        // with moves.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int move = 1; move <= moves; move++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, move, MotionEvent.ACTION_MOVE, 10 + move, 10 + move, 0));
        }
    }

    /** Opens ActSign through the bridge and signs; returns the finished ActSign. */
    private ActSign sign(int moves, boolean clearFirst) {
        // callSign starts ActSign for a result; the test builds that activity itself from the same
        // intent.
        bridge.callSign();
        ShadowActivity.IntentForResult call = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActSign.class.getName(), call.intent.getComponent().getClassName());
        ActSign act = Robolectric.buildActivity(ActSign.class, call.intent).setup().get();
        SignView pad = act.findViewById(R.id.signView);
        // Draws a long stroke and clears it, so only the stroke drawn afterwards counts.
        if (clearFirst) {
            draw(pad, 30);
            act.findViewById(R.id.bt_clear).performClick();
        }
        draw(pad, moves);
        act.findViewById(R.id.bt_save).performClick();
        // Only a finished ActSign has a result to pass back; a refused signature leaves ActMain
        // with nothing.
        if (act.isFinishing()) {
            shadowOf(main).receiveResult(call.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        }
        return act;
    }

    @Test
    public void productWriteSendsFieldsWithThePickedImage() throws IOException {
        pickImage();
        // After the pick, the page's fileName field is filled through a javascript: URL.
        assertEquals("javascript:document.getElementsByName('fileName')[0].value='item.jpg';",
                shadowOf(web).getLastLoadedUrl());
        writeProduct("apples", "item.jpg");
        SiteStub.Upload upload = site.uploads.get(0);
        assertEquals("apples", upload.fields.get("title"));
        assertEquals("item.jpg", upload.fileName);
        assertArrayEquals(IMAGE, upload.file);
        // Success steps the WebView back exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        writeProduct("pears", "item.jpg");
        // The second write carries no file, so a picked image is sent at most once after a
        // successful write.
        assertNull(site.uploads.get(1).fileName);
    }

    @Test
    public void failedWriteShowsTheToastAndKeepsTheImage() throws IOException {
        pickImage();
        // An empty title makes the site answer fail.
        writeProduct("", "item.jpg");
        assertEquals(main.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        writeProduct("apples", "item.jpg");
        // After a failed write the image is kept, and the next write carries it.
        assertEquals("item.jpg", site.uploads.get(1).fileName);
    }

    @Test
    public void productWriteWithoutImageFieldDropsThePickedImage() throws IOException {
        pickImage();
        // With etc1 "undefined" the write goes without the picked image.
        writeProduct("apples", "undefined");
        assertNull(site.uploads.get(0).fileName);
    }

    @Test
    public void signatureIsShownInThePageAndKeptAsSignPng() {
        // 21 one-pixel moves are accepted while 20 are refused below, so the limit lies between
        // them.
        assertTrue(sign(21, false).isFinishing());
        // The page receives the signature as a base64 PNG data URL through embeddingImg.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:embeddingImg('data:image/png;base64,"));
        assertTrue(new File(main.getFilesDir(), "sign.png").length() > 0);
    }

    @Test
    public void tooShortOrClearedSignatureIsRefused() {
        assertFalse(sign(20, false).isFinishing());
        assertEquals(main.getString(R.string.re_try_sign), ShadowToast.getTextOfLatestToast());
        // After a clear, 10 moves alone are too few, even though 30 were drawn before.
        assertFalse(sign(10, true).isFinishing());
    }

    @Test
    public void deliveryWriteSendsFieldsWithTheSignature() {
        sign(25, false);
        bridge.deliverWrite("C01", "B01", "P01", "20261217", "7", "1", "20261201", "20261231", "Seoul", "12가3456", "Truck");
        idle();
        SiteStub.Upload upload = site.uploads.get(0);
        // Delivery writes go to /carry/carry_ok.asp.
        assertEquals("/carry/carry_ok.asp", upload.address);
        // A non-ASCII field value must arrive intact.
        assertEquals("12가3456", upload.fields.get("car_no"));
        assertEquals("sign.png", upload.fileName);
        // The whole sign.png is sent as the file.
        assertEquals(new File(main.getFilesDir(), "sign.png").length(), upload.file.length);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void deliveryWriteWithoutSignatureFails() {
        // No signature was saved in this test, so the site answers fail and the WebView does not
        // step back.
        bridge.deliverWrite("C01", "B01", "P01", "20261217", "7", "1", "20261201", "20261231", "Seoul", "12가3456", "Truck");
        idle();
        assertEquals(main.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }
}
