// Stand-in for FirebaseUI Auth (com.firebase.ui.auth): the sign-in screen. An e-mail field and a
// button: the e-mail becomes the current user of the Firebase Auth stand-in. No password, no server.
package com.firebase.ui.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Views are built in code (no resources): an EditText (android.R.id.edit) and a Button
 * (android.R.id.button1). Tapping the button signs in and finishes with RESULT_OK; leaving with
 * back gives RESULT_CANCELED.
 */
public class SignInActivity extends Activity {
    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);

        EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint("E-mail");
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText(android.R.string.ok);
        button.setOnClickListener(v -> signIn(email.getText().toString().trim()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(button);
        setContentView(layout);
    }

    private void signIn(String email) {
        FirebaseAuth.getInstance().updateCurrentUser(new EmailUser(email));
        setResult(RESULT_OK);
        finish();
    }

    /** A user known by e-mail: the uid is made from the e-mail, the name is the part before '@'. */
    private static final class EmailUser extends FirebaseUser {
        private final String email;

        EmailUser(String email) {
            this.email = email;
        }

        @Override
        public String getUid() {
            byte[] bytes = email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
            return UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getDisplayName() {
            int at = email.indexOf('@');
            return at < 0 ? email : email.substring(0, at);
        }

        @Override
        public Uri getPhotoUrl() {
            return null;
        }

        @Override
        public List<? extends UserInfo> getProviderData() {
            return Collections.<UserInfo>singletonList(() -> "password");
        }
    }
}
