/*
 * Wraps android.util.Log so that every level passes through one switch. While LOG_ENABLE is false
 * each call does nothing, and changing that constant turns all levels on.
 */
package foody.sales.util;

import android.util.Log;

/**
 *
 * 프로젝트의 Log를 관리한다.
 * 
 */
public class L {

	public static final boolean LOG_ENABLE = false;
	
	public static void d(String tag, String msg){
		if(LOG_ENABLE){
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg){
		if(LOG_ENABLE){
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg){
		if(LOG_ENABLE){
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(LOG_ENABLE){
			Log.e(tag, msg);
		}
	}
	
	public static void v(String tag, String msg){
		if(LOG_ENABLE){
			Log.v(tag, msg);
		}
	}
}
