/*
 * Handles the single profile read during login. A missing profile is replaced by one built from
 * the signed-in account and written back. The profile is then normalized, applied to the
 * activity's settings and preferences, and counted as one progress step.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.database.DbPaths;
import com.jalbemex.alive.tools.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import android.util.Log;

/**
 * Прочитан профиль
 * */
class UserProfileListener implements com.google.firebase.database.ValueEventListener {

    final LoginFragment fragment;

    UserProfileListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        UserProfile up = snapshot.getValue(UserProfile.class);
        if (up == null) {
            up = new UserProfile(
                    fragment.activity.user.getDisplayName(),
                    AppUtils.getPhotoUrl(fragment.activity.user),
                    "",
                    0L
            );
            fragment.profileQuery.setValue(up);
            // A new user's log is reset together with the first profile write.
            DbPaths.resetLog(fragment.activity.user.getUid());
        }
        up.normalize();
        AppUtils.applyProfile(fragment.activity.settings, up, fragment.activity.prefs);
        // This is one of the seven 15-point steps that the login ticker waits for.
        fragment.advanceProgress();
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // The profile could not be read: the error is logged and the current settings are kept,
        // so login progress still completes this step.
        Log.w("Alive", "Profile read cancelled: " + error.getMessage());
        fragment.advanceProgress();
    }
}
