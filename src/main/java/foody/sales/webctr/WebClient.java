/*
 * WebViewClient that ties page loads to the main screen's drawer menu and captures a query
 * parameter from followed links. onPageStarted records the URL. onPageFinished then reads the
 * CookieForMobile cookie. On the domain URL, on the login page, or when the cookie is "N", it
 * clears history and rebuilds the drawer. The drawer unlocks only when the cookie is "Y" and the
 * page is not login. shouldOverrideUrlLoading copies any SelectbuutCode value into the static
 * field and returns false, so the WebView loads the URL itself.
 */
package foody.sales.webctr;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import foody.sales.ActMain;
import foody.sales.Const;
import foody.sales.util.L;

/**
* @ 프로젝트명 : foody/sales
* @ 패키지명 : foody.sales.webctr
*/
public class WebClient extends WebViewClient {
  /**
   * Static, so other classes can read it without the client. Links without the parameter keep the
   * last value.
   */
  public static String selectbuutcode = "";
  private String currentUrl;
  private final String TAG = "WebClient";
  private ActMain actMain;

  public WebClient(ActMain actMain) {
    this.actMain = actMain;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    currentUrl = url;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Flushes in-memory cookies to storage before they are read below.
    CookieSyncManager.getInstance().sync();
    String cookieforMobile = WebSetting.getCookie("CookieForMobile");

    //로그인 페이지로 진입
    if (url.equals(Const.DOMAIN) || cookieforMobile.equals("N") || Const.LOGIN.equals(currentUrl)) {
      view.clearHistory();
      actMain.drawerMenuInit();
    }
    //로그인 상태면 메뉴 잠금 해제, 아니면 잠금
    if (cookieforMobile.equals("Y") && !Const.LOGIN.equals(currentUrl)) {
      ActMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);           //메뉴만들기.
    } else {
      ActMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);      //메뉴만들지않기.
    }
  }

  //인터셉트
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    L.d(TAG, "url :" + url);

    Uri uri = Uri.parse(url);
    String value = uri.getQueryParameter("SelectbuutCode");
    if( value != null ){
      selectbuutcode = value;
    }

    L.d(TAG, "selectbuutcode :" + selectbuutcode);

    return false;
  }
}
