package foody.sales.webctr;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import foody.sales.Const;
import foody.sales.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
* @ 프로젝트명 : foody/sales
* @ 프로그램 설명 : WebView 세팅 클래스 - Static으로 해당 Class의 메소드 사용
*/
public class WebSetting {
  private static final String TAG = "WebSetting";

  /**
   * Applies the app's fixed settings to the given WebView. Call it before loading content.
   */
  public static void setting(WebView webview) {
    //스크롤바 비활성화
    webview.setVerticalScrollBarEnabled(false);
    webview.setHorizontalScrollBarEnabled(false);

    //Webview Setting
    WebSettings webSettings = webview.getSettings();

    // 기본적으로 사용자가 확대/축소 가망 (true 일때)
    webSettings.setSupportZoom(false);

    //JAVA SCRIPT 설정
    webSettings.setJavaScriptEnabled(true);

    //중요! 기본적으로 웹뷰 사이즈에 맞추어 컨텐츠가 동작하도록 하는 속성 (true 일때)
    webSettings.setUseWideViewPort(true);

    // With the wide viewport, pages first load zoomed out to fit the screen width.
    webSettings.setLoadWithOverviewMode(true);

    //확대하는게 이미지만 확대되게..(false 일때)
    webSettings.setBuiltInZoomControls(false);

    //JS에서 새창을 여는 코드가 있는 경우 ..
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    // (버전이 좋은 기기일경우에만) 이거조차 버튼으로 확대 못하도록.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webSettings.setDisplayZoomControls(false);
    }

    // Every load goes to the network and ignores the cache.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
  }

  /**
   * getCookieFromArray - objKey[=key&array..]의 값을 뽑아낸다.
   */
  public static synchronized String getCookieFromArray(String objKey, String arrayKey) {
    L.d(TAG, "search objkey :" + objKey);
    String result = "";
    try {
      String cookie = CookieManager.getInstance().getCookie(Const.DOMAIN);
      if (cookie == null) {
        return "";
      }
      // The cookie is URL-decoded as EUC-KR, and then all spaces are removed, including spaces
      // inside values.
      String decodecookie = URLDecoder.decode(cookie.trim(), "euc-kr");
      decodecookie = decodecookie.replaceAll(" ", "");
      String[] ck = decodecookie.split("\\;");

      for (String s : ck) {
        L.d(TAG, "SPLIT COOKIE:" + s);
        if (s.contains(objKey)) {
          //직전은 Cookie[Key] 여기서는 배열이기때문에 Cookie[Value임]
          s = s.replace(objKey + "=", "");

          L.d(TAG, "SPLIT COOKIE:" + s);      //Cookie Key의 array val을 &를 기준으로 split

          String[] sArray = s.split("\\&");   //sArray[0] : A=a , sArray[1] : B=b ....
          for (int i = 0; i < sArray.length; i++) {
            // subArray[1] is only the text up to the next '='.
            String[] subArray = sArray[i].split("\\=");
            if (subArray[0].equals(arrayKey)) {
              L.d(TAG, "ArrayCookie key :" + subArray[0]);
              L.d(TAG, "ArrayCookie value :" + subArray[1]);
              L.i(TAG, "===========================");

              return subArray[1];
            }
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * load CookieManager
   */
  public static synchronized String getCookie(String key) {
    L.d(TAG, "search cookie :" + key);
    String result = "";
    try {
      String cookie = CookieManager.getInstance().getCookie(Const.DOMAIN);
      if (cookie == null) {
        return "";
      }
      String decodecookie = URLDecoder.decode(cookie.trim(), "euc-kr");
      decodecookie = decodecookie.replaceAll(" ", "");
      String[] ck = decodecookie.split("\\;");
      for (String s : ck) {
        L.d(TAG, "SPLIT COOKIE:" + s);
        if (s.contains(key)) {
          // key=value 형태에서 key와 정확히 일치하는 항목의 다음 값을 반환
          String[] keyValue = s.split("\\=");
          for (int i = 0; i < keyValue.length; i++) {
            if (keyValue[i].equals(key)) {
              L.d(TAG, "key:" + keyValue[i]);
              // The element after the matched key is its value. A key with nothing after '='
              // throws and yields "".
              i++;
              L.i(TAG, "value:" + keyValue[i]);
              L.d(TAG, "===========================");
              return keyValue[i];
            }
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * set CookieManager
   */
  public static synchronized void setCookie(Context context, String key, String val) {
    CookieManager cmgr = CookieManager.getInstance();
    // The value is stored as given and is not encoded. Cookies are enabled before the write.
    String cookie = key + "=" + val + ";";
    cmgr.setAcceptCookie(true);
    cmgr.setCookie(Const.DOMAIN, cookie);
  }
}
