/*
 * Covers ActivityLogin from first launch to the dashboard: onboarding and its stored flag, sign-in
 * through the result of the sign-in activity, a cancelled sign-in, and the skip for a user already
 * signed in. It also covers the PIN screen and sign-out. Each test builds activities from the
 * intents the previous one started, so every hand-off is checked. Where a test builds ActivityMain
 * itself, it assigns main so that the inherited helpers act on it.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.jalbemex.alive.onboarding.OnboardingFragment;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches depth first for a TextView whose whole text equals the given string; the loop only
     * runs for ViewGroups, so a leaf that does not match ends at false.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static Fragment shown(ActivityLogin login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void firstRunShowsThreeOnboardingPagesThenLogin() {
        // The flag starts at 0 and is 1 after onboarding, which is why a second launch opens
        // straight on the login fragment.
        assertEquals(0, prefs().getInt("hLoginOnboarding", 0));
        ActivityLogin login = start(ActivityLogin.class, new Intent()).get();
        int[] titles = {R.string.title_onb_1, R.string.title_onb_2, R.string.title_onb_3};
        for (int title : titles) {
            ViewGroup page = (ViewGroup) shown(login).getView();
            assertTrue(shown(login) instanceof OnboardingFragment);
            // Child 1 of each onboarding page's root holds the page title.
            assertEquals(login.getString(title), ((TextView) page.getChildAt(1)).getText().toString());
            page.performClick();
            idle();
        }
        assertTrue(shown(login) instanceof LoginFragment);
        assertEquals(1, prefs().getInt("hLoginOnboarding", 0));

        ActivityLogin later = start(ActivityLogin.class, new Intent()).get();
        assertTrue(shown(later) instanceof LoginFragment);
    }

    @Test
    public void signInLoadsTheDataAndOpensTheDashboard() {
        ActivityLogin login = openLogin(new Intent());
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        SignInActivity signIn = start(SignInActivity.class, request.intent).get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(EMAIL);
        signIn.findViewById(android.R.id.button1).performClick();
        // The result is matched to the request by its intent; 3000 ms then lets loading reach 100
        // and start ActivityMain.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
        idleFor(3000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lbl_loading).getVisibility());
        assertEquals(100, ((ProgressBar) login.findViewById(R.id.progress_load)).getProgress());
        assertEquals(View.GONE, login.findViewById(R.id.btn_login).getVisibility());
        // The signed-in email is stored under the user's uid.
        assertEquals(EMAIL, read(DbPaths.userEmailsRef().child(uid()).child("email")).getValue());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // Assigning this to main lets screen() inspect this activity, which opens on the overview.
        main = start(ActivityMain.class, next).get();
        assertTrue(screen() instanceof OverviewFragment);
    }

    @Test
    public void aCachedUserSkipsTheLoginScreenOnlyWhileSignedIn() {
        signIn();
        ActivityLogin again = start(ActivityLogin.class, new Intent()).get();
        // A signed-in user makes ActivityLogin finish at once and start ActivityMain; after
        // signOut, the same launch stays on the login fragment.
        assertTrue(again.isFinishing());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        FirebaseAuth.getInstance().signOut();
        ActivityLogin signedOut = start(ActivityLogin.class, new Intent()).get();
        assertFalse(signedOut.isFinishing());
        assertTrue(shown(signedOut) instanceof LoginFragment);
    }

    @Test
    public void aCancelledSignInIsRefused() {
        ActivityLogin login = openLogin(new Intent());
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // RESULT_CANCELED leaves no current user, shows login_fail somewhere under the root
        // container and keeps the login button visible.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idleFor(3000);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(hasText(login.findViewById(R.id.root_container_login), login.getString(R.string.login_fail)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void thePinScreenRefusesAWrongPinAndHandsOnTheExtras() {
        // A stored PIN with hEnterPin set routes sign-in to ActivityPass; commit writes at once,
        // so the values are in place before openLogin.
        prefs().edit().putString("hPrivateKey", "2468").putBoolean("hEnterPin", true).commit();
        // These extras travel from the login intent through the PIN screen to ActivityMain, as the
        // last asserts check.
        Intent fromWidget = new Intent().putExtra("Mood", 4).putExtra("com.jalbemex.alive.NOTIF_ID", 2);
        Intent next = signInOn(openLogin(fromWidget), EMAIL);
        assertEquals(ActivityPass.class.getName(), next.getComponent().getClassName());
        ActivityPass pass = start(ActivityPass.class, next).get();
        EditText pin = pass.findViewById(R.id.password);

        pin.setText("1357");
        pass.findViewById(R.id.sign_in).performClick();
        // A wrong PIN sets an error on the field and keeps the screen open; the right one finishes
        // the screen and starts ActivityMain.
        assertEquals(pass.getString(R.string.error_incorrect_password), pin.getError().toString());
        assertFalse(pass.isFinishing());

        pin.setText("2468");
        pass.findViewById(R.id.sign_in).performClick();
        assertTrue(pass.isFinishing());
        Intent toMain = shadowOf(pass).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), toMain.getComponent().getClassName());
        assertEquals(4, toMain.getIntExtra("Mood", 0));
        assertEquals(2, toMain.getIntExtra("com.jalbemex.alive.NOTIF_ID", -1));
    }

    @Test
    public void signOutReturnsToTheLoginScreen() {
        signIn();
        // Logging out clears the user, finishes ActivityMain and starts ActivityLogin, which shows
        // the login fragment rather than onboarding.
        menu(R.id.action_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        ActivityLogin login = start(ActivityLogin.class, next).get();
        assertTrue(shown(login) instanceof LoginFragment);
    }
}
