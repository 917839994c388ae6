package com.jalbemex.alive;

import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;

class ProfileHeaderListener implements ValueEventListener {
    final ActivityMain activity;
    final DatabaseReference userRef;

    ProfileHeaderListener(ActivityMain activity, DatabaseReference userRef) {
        this.activity = activity;
        this.userRef = userRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        activity.userProfile = dataSnapshot.getValue(UserProfile.class);
        if (activity.userProfile == null) {
            // No stored profile yet: create and save a default one
            activity.userProfile = new UserProfile(activity.currentUser.getDisplayName(), AppUtils.getPhotoUrl(activity.currentUser), "", 0L);
            // Only on this first-load path is the default profile written through userRef and the
            // user's log reset.
            userRef.setValue(activity.userProfile);
            DbPaths.resetLog(activity.currentUser.getUid());
        }
        // This runs for loaded and newly created profiles alike. It runs before the header is
        // filled and bindProfileHeader is called.
        activity.userProfile.normalize();
        AppUtils.applyProfile(activity.settings, activity.userProfile, activity.preferences);
        activity.bindProfileHeader();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        activity.showLongMessage(databaseError.getMessage());
    }
}
