/*
 * Turns incoming data messages into a screen and a notification. onMessageReceived parses the JSON
 * text under the data key "param" and hands it to sendNotification. That method stops if the push
 * preference is "off"; otherwise it reads title, msg and url, starts ActPush with the link, and
 * posts a notification whose tap reopens the same intent. Messages with only a notification
 * payload are just logged. Parse and missing-key errors are caught and printed, so a bad message
 * produces nothing.
 */
package foody.sales.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import foody.sales.ActPush;
import foody.sales.Const;
import foody.sales.util.DeviceSys;
import foody.sales.util.L;
import foody.sales.util.NotificationUtil;

import kr.foody.sales.R;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PUSH_FCM";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        L.i(TAG, "onMessageReceived -> " + message.toString());

        try
        {
            // The data payload wins when both are present; the notification branch runs only for
            // messages with no data entries.
            if( message.getData().size() > 0 )
            {
                JSONObject data = new JSONObject( message.getData().get("param") );
                L.i(TAG, "onMessageReceived -> " + data.toString());

                sendNotification( this, data);
            }
            else if( message.getNotification() != null ) {
                L.i(TAG, "onMessageReceived message -> " + message.getNotification().getBody());
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
    }

    private void sendNotification(Context context, JSONObject data) {
        try
        {
            // 사용자가 푸시를 끈 경우
            String push = DeviceSys.getShared(context, "push", Const.SHARED_FILE_PUSH);
            if( push.equals( "off" )) {
                L.i(TAG, "onMessage return");
                return;
            }

            // getString throws JSONException when a key is absent, which the catch below turns
            // into a log line with no activity and no notification.
            String mTitle = data.getString("title");
            String mContents = data.getString("msg");
            String mPushLink = data.getString("url");

            L.v(TAG, "title :" + mTitle);
            L.v(TAG, "msg :" + mContents);
            L.v(TAG, "push_link :" + mPushLink );

            Intent mIntent = new Intent( context, ActPush.class );
            mIntent.putExtra( "push_link", mPushLink);
            mIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // The activity is launched at once as well as through the notification. NEW_TASK is
            // needed because a service has no task of its own, and SINGLE_TOP with CLEAR_TOP
            // reuses an existing ActPush instead of stacking another.
            context.startActivity( mIntent );
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new push replace the extras of
            // the previous pending intent, so an older notification opens the newest link.
            PendingIntent pi = PendingIntent.getActivity( this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT );

            NotificationUtil notificationUtil = new NotificationUtil();
            notificationUtil.getBuilder( context );
            notificationUtil.setOption( getNotificationIcon(), mTitle, mContents, pi );
            notificationUtil.send();
        }
        catch( Exception e ) {
            L.d( TAG,"e :" + e.toString());
            e.printStackTrace();
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get the drawable resource, and earlier versions get the mipmap
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.launcher : R.mipmap.launcher;
    }

}
