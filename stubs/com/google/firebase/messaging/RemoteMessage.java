// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message's data payload and its
// notification part, as the push host hands them to FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A message with the given data values and, when body is not null, a notification part. */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = new LinkedHashMap<>(data);
        this.notification = body == null ? null : new Notification(body);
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
