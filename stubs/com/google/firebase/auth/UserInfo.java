// Stand-in for Firebase Auth (com.google.firebase.auth): UserInfo.
package com.google.firebase.auth;

/**
 * One way a user signs in, e.g. "password" or "google.com".
 */
public interface UserInfo {
    String getProviderId();
}
