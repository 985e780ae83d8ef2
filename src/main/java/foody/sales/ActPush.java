/*
 * Shows a pushed event page over a translucent dark backdrop, even above the lock screen. onCreate
 * keeps the intent's push_link and loads PUSH_EVENT_URL into its own WebView. The OK button starts
 * ActMain with that push_link, which ActMain then loads, and the close button just finishes.
 */
package foody.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import foody.sales.webctr.WebSetting;

import kr.foody.sales.R;

/********************************************************
 * 메인 이벤트 푸시
 * 
 ********************************************************/
public class ActPush extends Activity{
	private static final String TAG = "ActPush";
	private WebView push_webview;
	private String push_link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together these flags show the window above the keyguard, dismiss the keyguard, turn the
		// screen on and keep it on, so an arriving push can wake the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
								WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		setContentView(R.layout.act_push);
		
		push_link = getIntent().getStringExtra("push_link");
		
		push_webview = findViewById(R.id.push_webview);
		// Returning false lets this WebView load clicked links itself rather than handing them to
		// another app.
		push_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		WebSetting.setting(push_webview);
		
		LinearLayout rootLayout = findViewById(R.id.root_layout);
		// #CC000000 is black with alpha 0xCC, about 80% opaque, so the screen behind stays dimly
		// visible.
		rootLayout.setBackgroundColor(Color.parseColor("#CC000000"));
		
		//init
		init();
		//addEvent
		addEvent();
	}
	
	//init
	private void init(){
		//load event
		push_webview.loadUrl(Const.PUSH_EVENT_URL);
	}
	
	//addEvent
	private void addEvent(){
		//확인버튼.
		TextView push_ok = findViewById(R.id.bottom_link);
		push_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//메인으로
				Intent actMain = new Intent(getApplicationContext(), ActMain.class);
				// push_link may be null, in which case ActMain shows only its root page.
				actMain.putExtra("push_link", push_link);
				startActivity(actMain);
				ActPush.this.finish();
			}
		});
		
		//닫기버튼
		TextView push_close = findViewById(R.id.bottom_close);
		push_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActPush.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
