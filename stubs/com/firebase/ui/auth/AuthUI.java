// Stand-in for FirebaseUI Auth (com.firebase.ui.auth): AuthUI. Its sign-in intent opens the plain
// e-mail sign-in screen SignInActivity; there is no password server and no key.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Builds the sign-in intent and signs the user out.
 */
public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** A process has one app, so every app gets the same AuthUI. */
    public static AuthUI getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** A way to sign in. The sign-in screen here offers e-mail only, whatever the list holds. */
    public static class IdpConfig {
        private IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /** The style the sign-in screen uses. */
        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Intent build() {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new Intent(context, SignInActivity.class).putExtra(SignInActivity.EXTRA_THEME, theme);
        }
    }
}
