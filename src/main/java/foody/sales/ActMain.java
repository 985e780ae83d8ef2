/*
 * Runs the sales web site inside a WebView and gives its pages native features through a
 * JavaScript object named "android". onCreate wires the view, the slide-out menu and the bridge,
 * then init clears session cookies, starts a background version check and loads the site root. A
 * push_link extra, at launch or in a later intent, loads that page instead. Bridge calls open the
 * gallery (request 1) or the signature screen (request 1000). onActivityResult keeps the result in
 * mProductFile or mSignFile and tells the page about it, and a later write call uploads form
 * fields with that file through multipartRequest.
 */
package foody.sales;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import foody.sales.fcm.PushInstanceIdService;
import foody.sales.http.HttpConnection;
import foody.sales.http.MultiPartHttp;
import foody.sales.http.RequestParam;
import foody.sales.util.DeviceSys;
import foody.sales.util.L;
import foody.sales.util.ProgressDialog;
import foody.sales.webctr.WebChrom;
import foody.sales.webctr.WebClient;
import foody.sales.webctr.WebSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import kr.foody.sales.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends FragmentActivity {
    private String TAG = "ActMain";
    private WebView mWebView;
    /**
     * Public and static, so it is shared across instances rather than owned by one; it is assigned
     * in onCreate and set to null in onDestroy.
     */
    public static DrawerLayout mDrawerLayout;
    private FragmentSlide mFragmentSlide;
    private ProgressDialog mProgressDialog;
    /**
     * Image picked from the gallery under request code 1. fileWrite uploads it, and it is cleared
     * after a successful upload or when fileWrite gets an empty or "undefined" etc1.
     */
    private File mProductFile;
    /**
     * Signature PNG saved as sign.png under request code 1000. deliverWrite uploads it, and it is
     * cleared after a successful upload.
     */
    private File mSignFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -- fcm 토큰 등록 체크
        PushInstanceIdService.fcmPushCheck(this);

        // Not cancelable, so the user cannot dismiss it while an upload is in flight;
        // multipartRequest shows it before posting and hides it when the reply arrives.
        mProgressDialog = new ProgressDialog(this,R.style.progress_dialog);
        mProgressDialog.setCancelable(false);

        setContentView(R.layout.drawer);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The fragment comes from the inflated layout, so this lookup only works after
        // setContentView.
        mFragmentSlide = (FragmentSlide) getSupportFragmentManager().findFragmentById(R.id.slide_menu_frag);

        mWebView = findViewById(R.id.webview);
        // Settings are applied before the clients and bridge are attached and before init issues
        // the first loadUrl.
        WebSetting.setting(mWebView); //최초 WebView 설정

        mWebView.setWebViewClient(new WebClient(this));
        mWebView.setWebChromeClient(new WebChrom());
        // Page scripts reach AndroidBridge's @JavascriptInterface methods as window.android, for
        // example android.callSign(). Those methods run off the UI thread, which is why most of
        // them post their work through runOnUiThread.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android"); //JavaScript 통신 설정

        //네크웍 상태 체크
        if(DeviceSys.netCheck(this) == 0){
            // The dialog does not halt onCreate: init and the push-link check still run, and the
            // activity finishes only when the user taps the button.
            DeviceSys.defaultDialog(this, "", this.getResources().getString(R.string.net_check), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActMain.this.finish();
                }
            }).show();
        }

        // init loads the site root first, so the push-link check that follows can replace it with
        // the pushed page.
        init();

        // push_link load
        pushLinkLoadCheck(getIntent());

        //슬라이드 메뉴
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mFragmentSlide.menuLoad();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mFragmentSlide.closeGroup();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    // 슬라이드 메뉴 초기화
    public void drawerMenuInit(){
        // Gives callers outside the drawer listener a way to reset the slide menu through the
        // fragment.
        mFragmentSlide.menuInit();
    }

    private void init(){
        //쿠키설정
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.getInstance throws unless createInstance has run, so this must come
        // before onResume and onStop use it.
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeExpiredCookie();
        // Drops cookies that have no expiry, so each launch starts without a session-only login
        // cookie.
        cookieManager.removeSessionCookie();

        //appVerCheck
        appVerCheck();

        // The version check runs on its own thread, so the page load starts at once without
        // waiting for it.
        mWebView.loadUrl(Const.DOMAIN);
    }

    //appVerCheck
    private void appVerCheck(){
        // Fetches the version endpoint off the UI thread; onPostExecute then compares it with the
        // installed version code on the UI thread.
        AsyncTask<Void, Void,String> verRequest = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {

                RequestParam param = new RequestParam();
                param.setApiUrl(Const.APP_VER_URL);
                HttpConnection connection = new HttpConnection(param);

                return connection.sendHttpRequest();
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty reply skips the check. Example: a server "version" of "12" with
                // installed code 11 gives 12 > 11 and shows the update dialog, while 11 or lower
                // does nothing.
                if(!result.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int serverVer = Integer.valueOf(jsonObject.getString("version"));
                        int thisVer = Integer.valueOf(DeviceSys.getAppVerCode(ActMain.this));

                        if(serverVer > thisVer){
                            appUpdate();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        verRequest.execute();
    }

    /**
     * Shows the progress dialog, posts postData and the optional file to api in the background,
     * and then reacts to the server's "result" field.
     */
    private void multipartRequest(final HashMap<String,String> postData, final File file, final String api){
        AsyncTask<Void, Void,String> multi = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                MultiPartHttp multiPartHttp = new MultiPartHttp(postData, file, api);
                return multiPartHttp.execute();
            }

            @Override
            protected void onPostExecute(String result) {
                if(mProgressDialog != null){
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                }

                L.d(TAG, "result:" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If parsing fails, result keeps the raw body, and the finally block compares
                    // that text instead. Example: {"result":"success"} leads to goBack, while
                    // {"result":"fail"} or unparsable text shows the failure toast.
                    result = jsonObject.getString("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if(result.equals("success")){
                        // Steps back in web history out of the write form. Both held files are
                        // cleared so a later write cannot resend an old attachment.
                        mWebView.goBack();

                        mProductFile = null;
                        mSignFile = null;
                    }else{
                        Toast.makeText(ActMain.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }

            }
        };
        multi.execute();
    }

    //버전업데이트 다이얼로그
    private void appUpdate(){
        DeviceSys.negativeDialog(this, "", this.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on the dialog's positive button, opening the app's store listing
                // through the market: scheme.
                Uri uri = Uri.parse("market://details?id=kr.foody.sales");
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW).setData(uri);
                startActivity(marketLaunch);
            }
        }).show();
    }

    // push link load
    private void pushLinkLoadCheck(Intent intent){
        // ActPush sets this extra from its OK button. Without it, the page from init stays loaded.
        String push_link = intent.getStringExtra("push_link");
        if(push_link != null){
            Log.d("OPOP", "push_link :" + push_link);
            load_url(push_link);
            notiRemove();
        }
    }
    //noti remove
    private void notiRemove(){
        NotificationManager notiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Cancels only the notification posted with id 0.
        notiManager.cancel(0);
    }

    public void load_url(String url){
        mWebView.loadUrl(url);
    }

    /********************************************************
     * 이미지 JS에 넣어줌...
     ********************************************************/
    private void productPutJs(File file){
        //1. android에서 js로 파일명을 전달
        String imgFileName = "javascript:document.getElementsByName('fileName')[0].value='"+file.getName()+"';";
        // Only the file's name is written into the page's first fileName field; the file itself
        // stays in mProductFile until fileWrite uploads it.
        mWebView.loadUrl(imgFileName);
    }

    @Override
    protected void onStop() {
        // Stopping and starting sync follows the activity's visibility, so cookie syncing runs
        // only while it is in the foreground.
        CookieSyncManager.getInstance().stopSync();
        super.onStop();
        }

    @Override
    protected void onResume() {
        CookieSyncManager.getInstance().startSync();
        super.onResume();
        }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is already running, a new push arrives here instead of recreating it,
        // and its link is loaded in the existing WebView.
        pushLinkLoadCheck(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then walks web history, and leaves the activity only
        // when there is no history.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawers();
        }else{
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDrawerLayout = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.i(TAG, "requestCode :" + requestCode);
        L.i(TAG, "resultCode :" + resultCode);

        // A cancelled pick or signature, or a result with no data, is ignored.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode) {
                case 1:
                    // An empty path means no image was resolved. mProductFile is replaced even
                    // then, but the page is told only when the file exists.
                    String path = DeviceSys.getImg(ActMain.this, requestCode, resultCode, data);
                    mProductFile = new File(path);
                    if(!path.equals("") && mProductFile.exists()){
                        productPutJs(mProductFile);
                    }
                    break;

                case 1000:
                    // PNG bytes that ActSign put under "image".
                    byte[] byteArray = data.getByteArrayExtra("image");
                    Bitmap bitmap = BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length );
                    if(bitmap != null){
                        //1. android에서 js로 이미지 전달
                        String signImg = DeviceSys.encodeTobase64(bitmap);
                        // Line breaks are stripped so the base64 text fits inside the single-line
                        // JavaScript string literal below.
                        signImg = signImg.replace("\n", "");
                        signImg = "data:image/png;base64,"+signImg;
                        // Hands the page's embeddingImg function a data URI it can show directly.
                        String signImgJs = "javascript:embeddingImg('" + signImg + "')";
                        mWebView.loadUrl(signImgJs);

                        //2. 쓰기 할 때 첨부파일로 추가하기위해 파일로 저장
                        try {
                            // A fixed name in internal storage, so each new signature overwrites
                            // the last one.
                            mSignFile = new File(getFilesDir() + "/sign.png");
                            mSignFile.createNewFile();
                            OutputStream out = new FileOutputStream(mSignFile);
                            // PNG is lossless, so the quality value of 100 has no effect. Flushing
                            // and closing happen inside the success branch.
                            boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            if(compress){
                                out.flush();
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:

                    break;
            }
        }

    }


    /********************************************************
     * web에 사용되는 클래스
     ********************************************************/
    public class AndroidBridge {
        // 전자서명
        @JavascriptInterface
        public void callSign(){
            L.d(TAG, "callSign...");
            // The signature screen is started on the UI thread, and its result comes back in
            // onActivityResult under request 1000.
            runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), ActSign.class);
                    startActivityForResult(intent, 1000);
                }
            });
        }

        /**
         * Copies each argument into a form field of the same name and uploads it to DELIVERY_WRITE
         * with the last captured signature, or with null if none was captured.
         */
        @JavascriptInterface
        public void deliverWrite(final String ohcmcd, final String ohbuut, final String ohpoid, final String ohdate, final String ohnumb
                                    , final String pnty, final String st_ohdate, final String ed_ohdate, final String ohadnm, final String car_no, final String car_nm){

            L.d(TAG, "deliverWrite...");
            L.d(TAG, "ohcmcd :" + ohcmcd
                            + "\tohbuut :" + ohbuut
                            + " ohpoid :" + ohpoid
                            + " ohdate :" + ohdate
                            + " ohnumb :" + ohnumb
                            + " pnty :" + pnty
                            + " st_ohdate :" + st_ohdate
                            + " ed_ohdate :" + ed_ohdate
                            + " ohadnm :" + ohadnm
                            + " car_no :" + car_no
                            + " car_nm :" + car_nm);

            final HashMap<String, String> postData = new HashMap<>();
            postData.put("ohcmcd", ohcmcd);
            postData.put("ohbuut", ohbuut);
            postData.put("ohpoid", ohpoid);
            postData.put("ohdate", ohdate);
            postData.put("ohnumb", ohnumb);
            postData.put("pnty", pnty);
            postData.put("st_ohdate", st_ohdate);
            postData.put("ed_ohdate", ed_ohdate);
            postData.put("ohadnm", ohadnm);
            postData.put("car_no", car_no);
            postData.put("car_nm", car_nm);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mSignFile is read when this runnable runs on the UI thread, not when the
                    // page made the call.
                    multipartRequest(postData, mSignFile, Const.DELIVERY_WRITE);
                }
            });
        }


        //이미지 불러오기
        @JavascriptInterface
        public void callGallery(final String name, final String content) {
            // Opens a picker for any image type. The choice returns in onActivityResult under
            // request 1, and the name and content arguments are not passed on.
            L.d(TAG, "callGallery...");
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }

        //상품 글쓰기 데이터 전송
        @JavascriptInterface
        public void fileWrite(final String name, final String title, final String price, final String ratio, final String content, final String b_type
                                , final String page, final String idx, final String etc1, final String etc2, final String etc3, final String etc4
                                , final String etc5) {
            // "undefined" is what a JavaScript undefined turns into when passed as a string. An
            // empty or undefined etc1 means the post has no image, so it is uploaded without a
            // file.
            if(etc1.equals("") || etc1.equals("undefined")){
                mProductFile = null;
            }

            L.d(TAG, "etc1 :" + etc1
                        + "\tname :" + name
                        + " title :" + title
                        + " price :" + price
                        + " ratio :" + ratio
                        + " content :" + content
                        + " b_type :" + b_type
                        + " page :" + page
                        + " idx :" + idx);

            final HashMap<String, String> postData = new HashMap<>();
            postData.put("name", name);
            postData.put("title", title);
            postData.put("price", price);
            postData.put("ratio", ratio);
            postData.put("content", content);
            postData.put("b_type", b_type);
            postData.put("page", page);
            postData.put("idx", idx);

            postData.put("etc1", etc1);
            postData.put("etc2", etc2);
            postData.put("etc3", etc3);
            postData.put("etc4", etc4);
            postData.put("etc5", etc5);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    multipartRequest(postData, mProductFile, Const.PRODUCT_WRITE);
                }
            });
        }

        //사이드메뉴 열기
        @JavascriptInterface
        public void menuopen() {
            // Toggles the left drawer: an open drawer is closed, and a closed one is opened.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawers();
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }
    }// END inner class AndroidBridge
}
