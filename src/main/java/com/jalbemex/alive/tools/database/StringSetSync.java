/*
 * Mirrors a database string node as a list of items: a listener refills items on each remote
 * change, and publish writes the items back joined by commas.
 */
package com.jalbemex.alive.tools.database;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class StringSetSync {
    private final DatabaseReference ref;
    private final ValueEventListener listener;
    public final ArrayList<String> items = new ArrayList<>();

    public StringSetSync(String path) {
        ref = DbPaths.votesRef(path);
        listener = new StringSetListener(this);
    }

    /**
     * items only follows remote changes between startListening and stopListening.
     */
    public void startListening() {
        ref.addValueEventListener(listener);
    }

    public void stopListening() {
        ref.removeEventListener(listener);
    }

    public void publish() {
        ref.setValue(TextUtils.join(",", items));
    }

}
