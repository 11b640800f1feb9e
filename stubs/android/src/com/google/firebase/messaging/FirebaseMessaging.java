// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which can't be had here (push
// service): a plain stand-in written from the app's calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Topic subscriptions of this app instance, remembered for the life of the process.
 */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * An empty or null topic name is ignored.
     */
    public synchronized void subscribeToTopic(String topic) {
        if (topic != null && !topic.isEmpty()) {
            topics.add(topic);
        }
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        if (topic != null) {
            topics.remove(topic);
        }
    }

    /**
     * The topics subscribed to now, sorted.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new TreeSet<>(topics));
    }
}
