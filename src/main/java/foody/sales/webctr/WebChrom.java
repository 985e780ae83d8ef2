/*
 * WebChromeClient whose progress callback only calls the base method, adding no behaviour.
 */
package foody.sales.webctr;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChrom extends WebChromeClient {

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
  }

}
