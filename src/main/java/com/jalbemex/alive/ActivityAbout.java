/*
 * Shows the about screen. It loads the user's preferences to pick a theme and inflates the layout.
 * It then wires each button to a feedback email, a link, an app invite or one of three information
 * dialogs, and binds a row of social links.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;

public class ActivityAbout extends AppCompatActivity {

    private final UserPrefs settings = new UserPrefs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded first so the theme index is known. setTheme then runs before
        // super.onCreate and setContentView, so the layout is inflated with that theme.
        settings.loadUser(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        this.setTheme(ResourceIds.themeIds[settings.theme]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppUtils.setActionHeader(this, R.drawable.ic_about, R.string.about, true);

        // The first text fills the needs_improvement format with the app name and the version name
        // read from the package manager. The second text is the your_observations string.
        findViewById(R.id.btn_contact).setOnClickListener(v ->
                AppShare.sendFeedbackEmail(this,
                        String.format(getString(R.string.needs_improvement), getString(R.string.app_name),
                                AppUtils.getVersionName(getPackageManager(), getPackageName())),
                        getString(R.string.your_observations)));
        findViewById(R.id.btn_rate).setOnClickListener(v -> AppUtils.openLinkById(ActivityAbout.this, 6));
        findViewById(R.id.btn_jalbemex).setOnClickListener(v -> AppUtils.openLinkById(ActivityAbout.this, -1));

        // All three dialogs take their text resource id from ResourceIds.textIds at the same theme
        // index used to theme the activity.
        findViewById(R.id.btn_new).setOnClickListener(v -> DialogUtils.showWhatsNewDialog(this, ResourceIds.textIds[settings.theme]));
        findViewById(R.id.btn_bcl).setOnClickListener(v -> AppShare.sendAppInvite(this));
        findViewById(R.id.btn_thanks).setOnClickListener(v -> DialogUtils.showThanksDialog(this, ResourceIds.textIds[settings.theme]));
        findViewById(R.id.btn_disc).setOnClickListener(v -> DialogUtils.showDisclaimerDialog(this, ResourceIds.textIds[settings.theme]));

        AppUtils.bindSocialLinks(findViewById(R.id.root_net_soc), this);

    }
}
