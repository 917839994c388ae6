/*
 * Keeps a StringSetSync's item list in step with a comma-separated string node.
 */
package com.jalbemex.alive.tools.database;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.HashSet;

class StringSetListener implements ValueEventListener {
    final StringSetSync owner;

    StringSetListener(StringSetSync owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing node leaves the current items untouched.
        if (dataSnapshot.exists()) {
            String s = (String) dataSnapshot.getValue();
            owner.items.clear();
            // Passing the split values through a HashSet drops duplicates but loses their order:
            // "b,a,b" yields b and a in hash order.
            HashSet<String> h = new HashSet<>();
            Collections.addAll(h, TextUtils.split(s, ","));
            owner.items.addAll(h);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}
