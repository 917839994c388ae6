package com.jalbemex.alive.tools;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Reads the news counts under "stats" into the checker and reports them to its callback.
 */
class NewsCountListener implements ValueEventListener {

    final NewsChecker checker;

    NewsCountListener(NewsChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        ArrayList<Integer> stats = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            stats.add(child.getValue(Integer.class));
        }
        // Types never seen before count from 0, so hasNewNews can index the old lists by the new one.
        while (checker.oldNews.size() < stats.size()) checker.oldNews.add(0);
        while (checker.oldNewsTime.size() < stats.size()) checker.oldNewsTime.add(0);
        checker.newStats = stats;
        checker.callback.onNewsLoaded(checker);
    }

    @Override
    public void onCancelled(DatabaseError error) {}
}
