package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the program as its user does: ActivityLogin, sign-in through the login screen and the
 * auth stand-in, then ActivityMain. Each test starts with no user and an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "ann@example.org";
    protected static final long DAY = 86_400_000L;

    private final List<ActivityController<?>> started = new ArrayList<>();
    protected ActivityMain main;

    @Before
    public void emptyServices() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    @After
    public void closeActivities() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /** ActivityLogin as the launcher starts it, past the onboarding pages. */
    protected ActivityLogin openLogin(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("hLoginOnboarding", 1).commit();
        return start(ActivityLogin.class, intent).get();
    }

    /** Presses the login button, signs in on the stand-in's screen and waits for the next screen. */
    protected Intent signInOn(ActivityLogin login, String email) {
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(request);
        SignInActivity signIn = start(SignInActivity.class, request.intent).get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(email);
        signIn.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
        idleFor(3000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in from the launcher and opens ActivityMain with the intent the login screen sent. */
    protected ActivityMain signIn() {
        Intent next = signInOn(openLogin(new Intent()), EMAIL);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        main = start(ActivityMain.class, next).get();
        return main;
    }

    protected String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer item: NavigationView hands it to ActivityMain.onNavigationItemSelected. */
    protected void drawer(int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps an item of the options menu (the activity's or the current screen's). */
    protected void menu(int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        idle();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** A view of the screen shown in ActivityMain's container. */
    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return text(screen().getView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    protected int rows(int listId) {
        return ((android.support.v7.widget.RecyclerView) view(listId)).getAdapter().getItemCount();
    }

    /** Selects a period tab of a history or statistics screen. */
    protected void selectTab(int position) {
        ((android.support.design.widget.TabLayout) view(R.id.tab_history)).getTabAt(position).select();
        idle();
    }

    /** The user's coins, as users/<uid>/status/money holds them. */
    protected static int coins(String uid) {
        return read(com.jalbemex.alive.tools.database.DbPaths.userRef(uid).child("status").child("money"))
                .getValue(Integer.class);
    }

    protected int coins() {
        return coins(uid());
    }

    protected void seedCoins(int coins) {
        com.jalbemex.alive.tools.database.DbPaths.userRef(uid()).child("status").child("money").setValue(coins);
    }

    /** Overrides the backend's counts of content (NewsChecker reads them) where a test needs counts its content doesn't give. */
    protected static void seedStats(Integer... counts) {
        FirebaseDatabase.getInstance().getReference("stats").setValue(java.util.Arrays.asList(counts));
    }

    /** The one value stored under ref. */
    protected static <T> T only(DatabaseReference ref, Class<T> type) {
        DataSnapshot all = read(ref);
        assertEquals(1, all.getChildrenCount());
        return all.getChildren().iterator().next().getValue(type);
    }

    /** The value stored at a path, read back through the database stand-in. */
    protected static DataSnapshot read(DatabaseReference ref) {
        final DataSnapshot[] out = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /**
     * Glide lets its view tag id be set once a process, but Robolectric starts a new AliveApp for
     * every test in the same process: forget it after each test.
     */
    @After
    public void forgetGlideTagId() throws ReflectiveOperationException {
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            java.lang.reflect.Field field = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
        }
    }

    /** All texts shown under a view, one per line. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "\n" : "");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps the first text view under root that shows text (word grids have no ids). */
    protected static boolean tapText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
            idle();
            return true;
        }
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                if (tapText(((android.view.ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    protected static void press(int which) {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The text of the snackbar shown last, or null. */
    protected String snack() {
        List<View> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : ((android.widget.TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View v, List<View> found) {
        if (v.getId() == android.support.design.R.id.snackbar_text) found.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), found);
    }

    /** Touches a row of a list with a down and up event, as a finger tap does. */
    protected static void touchRow(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The screen title ActivityMain shows in its collapsing toolbar. */
    protected String screenTitle() {
        return ((android.support.design.widget.CollapsingToolbarLayout) main.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString();
    }
}
