/*
 * Builds and posts one status-bar notification through three calls in order. getBuilder creates
 * the builder, and on Android 8+ the high-importance channel if it is missing. setOption fills in
 * the builder, and send posts it. getBuilder must run first, because the other two use the builder
 * and manager fields it sets.
 */
package foody.sales.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 상태바 Notification 코드
 */
public class NotificationUtil {

    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    /**
     * NotificationCompat.Builder객체를 얻는다.
     * 알림 채널이 없으면 생성한 뒤 해당 Channel로 Builder를 만든다.
     */
    public NotificationCompat.Builder getBuilder(Context context) {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        String CHANNEL_ID = "foodyUser";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // An existing channel is reused as is, so the light and vibration below apply only
            // when the channel is first created.
            notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

            if (notificationChannel == null) {

                notificationChannel = new NotificationChannel(CHANNEL_ID, "foodyUser", NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            // Below Android 8 there are no channels, so the builder takes none.
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * 상태바 Notification을 설정한다.
     *
     * @param icon        아이콘
     * @param contentText 내용
     * @param contentIntent   인텐트
     */
    public void setOption(int icon, String contentTitle, String contentText, PendingIntent contentIntent) {
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setWhen(System.currentTimeMillis())
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(alarm)
                .setContentIntent(contentIntent);
    }

    /**
     * Notification 표시
     */
    public void send() {
        // ID 0 is used each time, so a new notification replaces the one shown before.
        notificationManager.notify(0, builder.build());
    }
}
