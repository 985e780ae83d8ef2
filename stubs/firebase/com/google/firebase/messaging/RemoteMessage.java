/*
 * Stand-in for Firebase's RemoteMessage. It is not Firebase: one push message as the host hands it
 * to FirebaseMessagingService, with its data and, for a notification message, its body.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param body the notification's body, or null for a data message
     */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data;
        this.notification = (body == null) ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
