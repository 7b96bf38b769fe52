// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the topics this device subscribed
// to, as the push host would.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** What the push host knows of this device's subscriptions (read by tests). */
    public synchronized boolean isSubscribedTo(String topic) {
        return topics.contains(topic);
    }
}
