/*
 * A single shared instance loads the signed-in user's record under users/<uid>/status once. It
 * keeps both the database reference and the decoded UserStatus in public fields. init must run
 * before modifyMoney, because dbRefStatus is null until init sets it. If no status is stored yet,
 * init writes a default one first.
 */
package com.jalbemex.alive.data;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ToolsUserStatus {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final ToolsUserStatus ourInstance = new ToolsUserStatus();
    public DatabaseReference dbRefStatus;
    public UserStatus data;

    public interface DataReadyListener {
        void onQueryEnd(boolean success);
    }

    public static ToolsUserStatus getInstance() {
        return ourInstance;
    }

    public void init(FirebaseUser currentUser, final DataReadyListener listener) {
        dbRefStatus = FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("status");
        dbRefStatus.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue yields null when the status node does not exist, which triggers the
                // default record below.
                data = dataSnapshot.getValue(UserStatus.class);
                if (data == null) {
                    // no status stored yet: create a default one
                    data=new UserStatus();
                    dbRefStatus.setValue(data);
                }
                // The listener runs only after data is assigned, so code inside onQueryEnd(true)
                // can read data directly.
                if (listener != null) listener.onQueryEnd(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation data keeps whatever value it had before. Only false is reported.
                if (listener != null) listener.onQueryEnd(false);
            }
        });
    }

    public void modifyMoney(ActivityMain main, int amount) {
        // This builds the path from dbRefStatus, so calling it before init has set the reference
        // fails.
        DbPaths.addMoney(false, main, DbPaths.relativePath(dbRefStatus), amount);
    }
}
