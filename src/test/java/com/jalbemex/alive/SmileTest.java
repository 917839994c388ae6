/*
 * Robolectric tests of the smile-o-meter screen: its history tabs, a recording session, and the
 * network and storage checks before a session starts. seed() writes a backdated Smile record under
 * the user's smile path, where a sample of -1 means no face was found, and rows() forces the
 * history list to lay out so its rows can be read as text. The session test grants the camera
 * permission only after the first attempt, so both the permission request and the recording path
 * are exercised.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.jalbemex.alive.data.Smile;
import com.jalbemex.alive.tools.database.DbPaths;

import org.junit.Test;

import java.util.Arrays;

public class SmileTest extends AppTest {


    /**
     * Backdates the record by age milliseconds and idles so the history list receives it before
     * rows() reads.
     */
    private void seed(long age, Integer... samples) {
        Smile smile = new Smile(Arrays.asList(samples), "");
        smile.setTimestampCreated(System.currentTimeMillis() - age);
        DbPaths.smileRef(uid()).push().setValue(smile);
        idle();
    }

    /** The texts of all rows the history list shows. */
    private String rows() {
        RecyclerView list = screen().getView().findViewById(R.id.rv_smile);
        // Measuring with 0, an unspecified spec, and laying out at 1000 by 4000 makes the list
        // bind and attach its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_score)).getText()).append('\n');
        return out.toString();
    }

    @Test
    public void historyByTab() {
        signIn();
        drawer(R.id.nav_smileometer);
        assertTrue(screen() instanceof SmileOMeterFragment);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.lbl_no_recs).getVisibility());
        seed(0, 20, 30, -1);
        seed(10 * DAY, -1, -1);
        seed(100 * DAY, 40);
        assertEquals("3 samples, 2 with a face, score 50\n", rows());
        TabLayout tabs = screen().getView().findViewById(R.id.tab_history);
        tabs.getTabAt(1).select();
        idle();
        assertEquals("2 samples, no face found\n3 samples, 2 with a face, score 50\n", rows());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(3, rows().split("\n").length);
    }

    @Test
    public void sessionSavesOneSamplePerSecond() {
        signIn();
        drawer(R.id.nav_smileometer);
        main.fab.performClick();
        idle();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(screen() instanceof SmileOMeterFragment);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(R.id.action_add);
        assertTrue(screen() instanceof SmileSessionFragment);
        assertEquals(main.getString(R.string.face_dect_loading),
                ((TextView) screen().getView().findViewById(R.id.txt_status)).getText().toString());
        idleFor(10000);
        // After 10 of the 30 seconds the counter shows 20 left.
        assertEquals("20", ((TextView) screen().getView().findViewById(R.id.txt_cnt)).getText().toString());
        idleFor(21000);
        assertTrue(screen() instanceof SmileOMeterFragment);
        DataSnapshot saved = read(DbPaths.smileRef(uid())).getChildren().iterator().next();
        Smile smile = saved.getValue(Smile.class);
        assertEquals(30, smile.getSamples().size());
        // No face is detected here, so every sample is -1 and the row reads "no face found".
        assertTrue(smile.getSamples().stream().allMatch(v -> v == -1));
        assertEquals("30 samples, no face found\n", rows());
    }

    @Test
    public void sessionNeedsNetworkAndWarnsOfLowStorage() {
        signIn();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drawer(R.id.nav_smileometer);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.fab.performClick();
        idle();
        assertEquals(main.getString(R.string.cannot_offline), snack());
        assertTrue(screen() instanceof SmileOMeterFragment);
        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        main.fab.performClick();
        idle();
        assertTrue(screen() instanceof SmileSessionFragment);
        assertEquals(main.getString(R.string.low_storage_error), snack());
    }
}
