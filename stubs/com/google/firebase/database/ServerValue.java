// Stand-in for the Firebase Realtime Database client (com.google.firebase.database): ServerValue.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Placeholder values that the database replaces when it stores them.
 */
public class ServerValue {
    /** Becomes the time of the write, in milliseconds, as a Long. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
