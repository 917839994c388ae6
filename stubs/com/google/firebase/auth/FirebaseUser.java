// Stand-in for Firebase Auth (com.google.firebase.auth): FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.List;

/**
 * The signed-in user.
 */
public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();

    public abstract List<? extends UserInfo> getProviderData();
}
