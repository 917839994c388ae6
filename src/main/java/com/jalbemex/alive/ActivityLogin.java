/*
 * Decides whether a sign-in screen is needed. If the user is both cached in preferences and signed
 * in with Firebase, it forwards straight on. Otherwise it shows three onboarding pages until they
 * have been finished, then a LoginFragment in the same container, and it records that onboarding
 * was seen. openNextScreen starts either the main screen or the PIN screen, passing on a mood
 * value and a notification id from the launching intent.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.jalbemex.alive.onboarding.OnboardingFragment;
import com.jalbemex.alive.onboarding.OnboardingPage;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class ActivityLogin extends AppCompatActivity {

    private FragmentManager fm;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Created only on the sign-in path, so it stays null when the activity forwards straight on.
     */
    public Handler handler;
    final UserPrefs settings = new UserPrefs();

    SharedPreferences prefs;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        user = DbPaths.getCurrentUser();
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.loadUser(prefs);

        // Skipping sign-in needs both the cached-user flag and a current Firebase user. If either
        // is missing, the sign-in layout is built.
        if(!settings.userCached || user == null) {

            this.setTheme(ResourceIds.styleIds[settings.theme]);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root_container_login);
            handler = new Handler();
            fm = getSupportFragmentManager();

            // A value of 0 shows the onboarding pages first. Any other value goes straight to the
            // login fragment.
            if (settings.loginOnboarding == 0) {
                OnboardingFragment onboardingFragment = OnboardingFragment.newInstance(
                        buildOnboardingPages());
                FragmentTransaction onbTransaction = fm.beginTransaction();
                onbTransaction.add(R.id.fragment_container, onboardingFragment);
                onbTransaction.commit();
                // When the user finishes the pages, the listener swaps the onboarding fragment for
                // the login fragment.
                onboardingFragment.setOnFinishedListener(this::showOnboardingCard);
            } else {
                showOnboardingCard();
            }

        } else {
            openNextScreen();
            super.onCreate(null);
        }
    }

    private void showOnboardingCard() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace removes whatever sits in fragment_container, which is the onboarding fragment or
        // nothing, before adding the login fragment.
        fragmentTransaction.replace(R.id.fragment_container, new LoginFragment());
        fragmentTransaction.commit();

        // Stores 1 each time the login fragment is shown, whether or not the onboarding pages were
        // displayed first.
        UserPrefs.setInt(prefs, "hLoginOnboarding", 1);
    }

    /**
     * Builds the pages in display order. Each page has a title, a body, a color parsed from a hex
     * string, a picture and an icon.
     */
    private ArrayList<OnboardingPage> buildOnboardingPages() {
        OnboardingPage page1 = new OnboardingPage(
                getString(R.string.title_onb_1), getString(R.string.body_onb_1),
                Color.parseColor("#1565C0"), R.drawable.pic_community,
                R.drawable.ic_favorite
        );

        OnboardingPage page2 = new OnboardingPage(
                getString(R.string.title_onb_2), getString(R.string.body_onb_2),
                Color.parseColor("#1B5E20"), R.drawable.pic_good3,
                R.drawable.ic_lightbulb
        );

        OnboardingPage page3 = new OnboardingPage(
                getString(R.string.title_onb_3), getString(R.string.body_onb_3),
                Color.parseColor("#d84315"), R.drawable.pic_meditation,
                R.drawable.ic_thumb_up
        );

        ArrayList<OnboardingPage> pages = new ArrayList<>();
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        return pages;
    }


    public void showSnackbar(final String text) {
        // A failure while showing the snackbar is caught and handed to printStackTrace rather than crashing
        // the screen.
        try {
            Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void openNextScreen() {
        // finish is called before the next screen starts, so Back from that screen does not return
        // here.
        finish();

        Intent intent = new Intent(this, ActivityMain.class);
        // With a PIN enabled, ActivityPass is started instead. It checks the password and then
        // forwards the same extras to ActivityMain.
        if(settings.pinEnabled) {
            intent = new Intent(this, ActivityPass.class);
        }
        Intent intentExtras = getIntent();
        // Mood is forwarded only when positive. An absent extra reads as 0 and is dropped.
        int moodToRefresh = intentExtras.getIntExtra("Mood", 0);
        if (moodToRefresh > 0)
            intent.putExtra("Mood", moodToRefresh);
        // -1 marks a missing notification id, so only real ids are forwarded. For example, an
        // intent carrying id 3 starts the next screen with id 3.
        int idNotificationToClose = intentExtras.getIntExtra("com.jalbemex.alive.NOTIF_ID", -1);
        if (idNotificationToClose != -1)
            intent.putExtra("com.jalbemex.alive.NOTIF_ID", idNotificationToClose);
        startActivity(intent);
    }

}
