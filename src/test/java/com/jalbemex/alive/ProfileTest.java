/*
 * Covers the profile editor, the settings list, and the help and about screens of the main
 * activity through its UI. Tests reach screens through the drawer, then act on rows and dialogs.
 * They check saved profile, badge and settings values, and which activities and services were
 * started. The helpers at the end find the first RecyclerView under a view, tap a settings row by
 * child position, set the private key through row 3 and read a row's switch. Row 0 opens the theme
 * choice, row 3 the private key, and rows 4 and 5 are switches that need the key.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ProfileTest extends AppTest {

    @Test
    public void profileIsSavedAndShownInTheDrawerHeader() {
        signIn();
        // The drawer header carries both the edit button and the name that must update after
        // saving.
        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        click(header, R.id.img_edit);
        assertTrue(screen() instanceof ProfileEditFragment);
        View v = screen().getView();
        ((EditText) v.findViewById(R.id.edt_name)).setText("Ann Lee");
        // One tap on the gender button sets "M". The date picker's OK keeps the preset date, which
        // the check below finds is today.
        click(v, R.id.ibtnGender);
        click(v, R.id.btnDoB);
        ShadowDialog.getLatestDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        click(v, R.id.btn_clipart);
        // Row 2 of the clipart dialog's list is stored as "drawable:2".
        touchRow(list(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 2);
        click(v, R.id.btn_save);

        UserProfile saved = read(DbPaths.profileRef(uid())).getValue(UserProfile.class);
        assertEquals("Ann Lee", saved.getName());
        assertEquals("M", saved.getGender());
        assertEquals("drawable:2", saved.getImg());
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(saved.getDob());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), dob.get(Calendar.DAY_OF_YEAR));
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(main.getString(R.string.saved_ok), snack());
        // Saving the profile here also records a badge of type 25.
        assertEquals(25, read(DbPaths.badgesRef(uid())).getChildren().iterator().next().getValue(Badge.class).getTypeId());
    }

    @Test
    public void anEmptyNameOpensTheEditorAndBlocksBack() {
        // Signing in with this email leaves the stored name empty, so the editor opens at once.
        main = start(ActivityMain.class, signInOn(openLogin(new Intent()), "@example.org")).get();
        assertTrue(screen() instanceof ProfileEditFragment);
        // Back is refused while the name is empty, and a snack explains why. Saving is refused
        // too, so the stored name stays empty.
        main.onBackPressed();
        idle();
        assertTrue(screen() instanceof ProfileEditFragment);
        assertEquals(main.getString(R.string.empty_name), snack());
        click(screen().getView(), R.id.btn_save);
        assertEquals(main.getString(R.string.empty_name), snack());
        assertEquals("", read(DbPaths.profileRef(uid()).child("name")).getValue());

        ((EditText) screen().getView().findViewById(R.id.edt_name)).setText("Ann");
        click(screen().getView(), R.id.btn_save);
        // Once a name is saved, back leaves the editor for the overview.
        main.onBackPressed();
        idle();
        assertTrue(screen() instanceof OverviewFragment);
    }

    @Test
    public void choosingAThemeRestartsTheMainScreenWithIt() {
        signIn();
        drawer(R.id.nav_settings);
        preference(0);
        // Picking theme 3 finishes the activity and queues a restart of ActivityMain. Starting
        // that intent applies the theme.
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_3).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        main = start(ActivityMain.class, restart).get();
        assertEquals(3, main.settings.theme);
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The restarted theme's colorPrimary must resolve to entry 3 of ResourceIds.colorIds.
        assertEquals(main.getResources().getColor(ResourceIds.colorIds[3]), primary.data);
    }

    @Test
    public void aPinOrEncryptionNeedsThePrivateKeyFirst() {
        signIn();
        drawer(R.id.nav_settings);
        preference(4);
        // Without a private key, switch 4 stays off and a dialog asks for the key first.
        assertFalse(switchAt(4).isChecked());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.key_first)));

        privateKey("s3cret");
        preference(4);
        preference(5);
        assertTrue(switchAt(4).isChecked() && switchAt(5).isChecked());
        // Started services are cleared so that the one read after back is the one started by
        // leaving settings.
        shadowOf(main).clearStartedServices();
        main.onBackPressed();
        idle();
        assertEquals("com.jalbemex.alive.ACTION", shadowOf(main).getNextStartedService().getAction());
        assertTrue(main.settings.pinEnabled && main.settings.localEncryption);
        assertEquals("s3cret", main.settings.privateKey);
        ActivityLogin login = start(ActivityLogin.class, new Intent()).get();
        // With both switches on, a fresh login activity must go on to ActivityPass.
        assertEquals(ActivityPass.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingThePrivateKeyTurnsPinAndEncryptionOff() {
        signIn();
        drawer(R.id.nav_settings);
        privateKey("s3cret");
        preference(4);
        preference(5);
        // An empty key turns both switch 4 and switch 5 off.
        privateKey("");
        assertFalse(switchAt(4).isChecked() || switchAt(5).isChecked());
    }

    @Test
    public void helpShowsItsTextAndLinks() {
        signIn();
        drawer(R.id.nav_help);
        View v = screen().getView();
        // The help body is HTML. Its rendered plain text is compared with the screen's text, both
        // trimmed.
        assertEquals(android.text.Html.fromHtml(main.getString(R.string.help_body)).toString().trim(),
                text(v, R.id.text).trim());
        click(v, R.id.youtube);
        // The video button must fire an ACTION_VIEW intent carrying the video link.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://youtu.be/exampleVideo", link.getDataString());
    }

    @Test
    public void readingHelpForAMinuteDownToTheSocialLinksEarnsItsBadge() throws InterruptedException {
        signIn();
        drawer(R.id.nav_help);
        NestedScrollView scroll = screen().getView().findViewById(R.id.nested_scroll);
        // Scrolling down before a minute has passed earns no badge.
        drag(scroll, -1);
        assertFalse(read(DbPaths.badgesRef(uid())).exists());
        // Scrolling back up, waiting a full minute and reaching the bottom again earns badge 39.
        drag(scroll, 1);
        Thread.sleep(60_000);  // the screen measures the minute by the wall clock
        drag(scroll, -1);
        assertEquals(39, read(DbPaths.badgesRef(uid())).getChildren().iterator().next().getValue(Badge.class).getTypeId());
    }

    @Test
    public void aboutOffersContactRateAndInvite() {
        signIn();
        drawer(R.id.nav_about);
        ActivityAbout about = start(ActivityAbout.class, shadowOf(main).getNextStartedActivity()).get();
        click(about.getWindow().getDecorView(), R.id.btn_contact);
        // Contact and invite go through choosers, so the target intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        click(about.getWindow().getDecorView(), R.id.btn_rate);
        assertEquals("http://app.example/store/6", shadowOf(about).getNextStartedActivity().getDataString());
        click(about.getWindow().getDecorView(), R.id.btn_jalbemex);
        assertEquals("http://app.example/developer", shadowOf(about).getNextStartedActivity().getDataString());
        click(about.getWindow().getDecorView(), R.id.btn_bcl);
        Intent invite = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        click(about.getWindow().getDecorView(), R.id.facebook);
        assertEquals("https://www.facebook.com/example-app-page", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsWhatsNewThanksAndDisclaimer() {
        signIn();
        drawer(R.id.nav_about);
        ActivityAbout about = start(ActivityAbout.class, shadowOf(main).getNextStartedActivity()).get();
        // Each pair is a button id and the string its dialog must show.
        int[][] shown = {{R.id.btn_new, R.string.title_whatisnew}, {R.id.btn_thanks, R.string.about_thanks},
                {R.id.btn_disc, R.string.title_disc}};
        for (int[] pair : shown) {
            click(about.getWindow().getDecorView(), pair[0]);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(about.getString(pair[1])));
        }
    }

    /** Drags the finger across the view, up to scroll down (-1) or down to scroll up (1). */
    static void drag(View v, int direction) {
        long t = SystemClock.uptimeMillis();
        // The finger starts centred horizontally: 5 px from the bottom to scroll down, or 5 px
        // from the top to scroll up.
        float x = v.getWidth() / 2f, y = direction < 0 ? v.getHeight() - 5 : 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 40 px each, 10 ms apart, carry the finger 800 px. The UP at 220 ms
            // ends at that same distance.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + direction * i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + direction * 800, 0));
        idle();
    }

    /** Taps the preference row at the given position of the settings list. */
    void preference(int position) {
        // The position is a child index among the rows laid out, so it only reaches rows that are
        // on screen.
        list(screen().getView()).getChildAt(position).performClick();
        idle();
    }

    void privateKey(String key) {
        // Row 3 opens the key dialog. Its text field is android.R.id.edit, and the positive button
        // saves the key.
        preference(3);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText(key);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    SwitchCompat switchAt(int position) {
        // The row's SwitchCompat is found by the preference library's switchWidget id.
        return list(screen().getView()).getChildAt(position).findViewById(android.support.v7.preference.R.id.switchWidget);
    }

    static RecyclerView list(View v) {
        // Searches depth first and returns the first RecyclerView at or under v, or null if there
        // is none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
