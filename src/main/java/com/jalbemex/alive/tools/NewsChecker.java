/*
 * Loads the stored news counts and times from preferences, and listens to the database's "stats"
 * node between startListening and stopListening. It reports whether newStats holds any count
 * greater than its stored counterpart, and saveOldNews writes both lists back under the keys the
 * constructor read.
 */
package com.jalbemex.alive.tools;

import android.content.SharedPreferences;

import com.jalbemex.alive.prefs.UserPrefs;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class NewsChecker {

    final NewsCallback callback;
    public final ArrayList<Integer> oldNews;
    public final ArrayList<Integer> oldNewsTime;
    public ArrayList<Integer> newStats;
    final SharedPreferences prefs;

    private final com.google.firebase.database.DatabaseReference statsRef;
    /**
     * One listener instance is kept, so stopListening removes the same object that startListening
     * added.
     */
    private final ValueEventListener statsListener;

    public NewsChecker(SharedPreferences prefs, NewsCallback callback) {
        this.callback = callback;
        this.prefs = prefs;
        oldNews = UserPrefs.getIntList(this.prefs, "hOldNews");
        oldNewsTime = UserPrefs.getIntList(this.prefs, "hOldNewsTime");
        statsRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("stats");
        statsListener = new NewsCountListener(this);
    }

    public void startListening() {
        statsRef.addValueEventListener(statsListener);
    }

    public void stopListening() {
        statsRef.removeEventListener(statsListener);
    }

    /**
     * Checks whether the stats retrieved from the database contain unseen news
     * @return true if any retrieved count exceeds the stored one
     */

    public boolean hasNewNews() {

        // newStats is null after construction, so this returns false until it is set.
        if (newStats == null)
            return false;

        int count = 0;
        for (int i = 0; i < newStats.size(); i++) {
            // oldNews must have at least as many entries as newStats, or get throws
            // IndexOutOfBoundsException.
            if (newStats.get(i) > oldNews.get(i))
                count++;
        }
        return count > 0;
    }

    public void saveOldNews() {
        UserPrefs.setIntList(prefs, "hOldNewsTime", oldNewsTime);
        UserPrefs.setIntList(prefs, "hOldNews", oldNews);
    }
}
