/*
 * Password screen shown before the main screen. It reads a Mood extra from the launching intent,
 * themes itself from preferences, and compares the typed text with the stored private key. On a
 * match it finishes and starts ActivityMain, passing on a positive mood and any notification id.
 * Otherwise it marks the field with an error and focuses it.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.ResourceIds;

public class ActivityPass extends AppCompatActivity
{
    private EditText passwordField;
    private int mood;
    private final UserPrefs settings = new UserPrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intentExtras = getIntent();
        mood = intentExtras.getIntExtra("Mood", 0);
        settings.loadUser(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        this.setTheme(ResourceIds.styleIds[settings.theme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass);

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener((textView, id, keyEvent) -> {
            // IME_NULL is the action id reported for the Enter key, so Enter submits. Other editor
            // actions return false and get default handling.
            if (id == EditorInfo.IME_NULL) {
                submitPassword();
                return true;
            }
            return false;
        });

        View passwordSignInButton = findViewById(R.id.sign_in);
        passwordSignInButton.setOnClickListener(view -> submitPassword());
    }

    private void submitPassword() {
        // Clears any earlier error before the new attempt is checked.
        passwordField.setError(null);
        String inputPass = passwordField.getText().toString();

        // Empty input fails without reaching the comparison.
        if (!TextUtils.isEmpty(inputPass) && isPasswordCorrect(inputPass))
        {
           // finish comes first so Back from the main screen does not return to this screen.
           finish();

            Intent intent = new Intent(this, ActivityMain.class);
            if(mood > 0)
                intent.putExtra("Mood", mood);
            int idNotificationToClose = getIntent().getIntExtra("com.jalbemex.alive.NOTIF_ID", -1);
            if (idNotificationToClose != -1)
                intent.putExtra("com.jalbemex.alive.NOTIF_ID", idNotificationToClose);
            startActivity(intent);
        } else  {
            passwordField.setError(getString(R.string.error_incorrect_password));
            passwordField.requestFocus();
        }
    }

    private boolean isPasswordCorrect(String password){
        // Exact, case-sensitive match with settings.privateKey.
        return password.equals(settings.privateKey);
    }

}
