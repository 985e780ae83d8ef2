/*
 * Keeps the device's push token registered with the app server. onTokenRefresh fetches the new
 * token, saves it in the push shared-preferences file and posts it, while fcmPushCheck re-posts
 * whatever token is saved there. Both paths go through fcmRegOnServer, which sends the form on a
 * background AsyncTask through HttpConnection. If the reply is empty, it blanks the saved token,
 * so later fcmPushCheck calls skip registration until the next refresh.
 */
package foody.sales.fcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import foody.sales.Const;
import foody.sales.http.HttpConnection;
import foody.sales.http.RequestParam;
import foody.sales.util.DeviceSys;
import foody.sales.util.L;

import java.util.HashMap;

public class PushInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "PUSH_FCM";

    // fcm 등록 요청
    private static void fcmRegOnServer(final Context context, final String token ) {
        // The network call runs in doInBackground, off the main thread, and onPostExecute runs
        // back on the main thread with the response text.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {

                RequestParam form = new RequestParam();
                form.setApiUrl( Const.GCM_REG_API );
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("TelNum", DeviceSys.getPhoneNumber(context));
                hashParams.put("RegID", token);
                hashParams.put("Version", DeviceSys.getAppVerCode(context));
                hashParams.put("Device", "manager");

                form.setParam(hashParams, "POST");

                HttpConnection conn = new HttpConnection( form );
                return conn.sendHttpRequest();
            }
            @Override
            protected void onPostExecute(String result) {
                L.d(TAG, "result :" + result);
                // HttpConnection returns an empty string on a non-200 code or an I/O error, while
                // a 200 reply with any body ends in a newline. So only failed or bodiless requests
                // reach this branch, and the ternary then always yields an empty string.
                if( result != null && result.equals("") )
                {
                    // 빈 결과가 오면 저장된 토큰을 비움
                    DeviceSys.setShared(context, Const.SHARED_TO_SERVER_PUSH_TOKEN, (result.equals("")) ? "" : token, Const.SHARED_FILE_PUSH);
                }
            }
        }.execute();
    }

    public static void fcmPushCheck(final Context context) {
        // 저장된 토큰이 있으면 서버에 다시 등록 요청
        String currentToken =  DeviceSys.getShared( context, Const.SHARED_TO_SERVER_PUSH_TOKEN, Const.SHARED_FILE_PUSH );
        // A null or empty value means no token was saved or the last registration came back empty,
        // so nothing is sent.
        if( currentToken != null  && !currentToken.equals(""))
        {
            L.v( TAG, "pushToken to server" );
            fcmRegOnServer(context, currentToken);
        }
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // 토큰값이 갱신된 경우 ( 처음 실행, 토큰값을 지운적이 있는 경우, 토큰값이 갱신된 경우 )
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // 로컬에 저장된 토큰값을 바꿔주고 서버에 등록 요청함
        DeviceSys.setShared(getApplicationContext(), Const.SHARED_TO_SERVER_PUSH_TOKEN, refreshedToken, Const.SHARED_FILE_PUSH);
        // Because the token is saved before this request, fcmPushCheck can send it again later
        // even if this request never completes.
        fcmRegOnServer(getApplicationContext(), refreshedToken);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "on create PushInstanceIdService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "on onDestroy PushInstanceIdService");
    }
}
