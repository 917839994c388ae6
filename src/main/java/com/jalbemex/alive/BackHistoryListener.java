package com.jalbemex.alive;

import com.jalbemex.alive.data.BackHistory;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class BackHistoryListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    BackHistoryListener(OverviewFragment frag){super(); overview = frag;}
    /**
     * Each record is marked consumed and written back under its own key. Money event 11 is then
     * logged with its value, program and backer.
     */
    @Override public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot shot: snapshot.getChildren()){
            BackHistory rec = shot.getValue(BackHistory.class);
            rec.setConsumed(true);
            DbPaths.backHistoryRef(overview.activity.currentUser.getUid()).child(shot.getKey()).setValue(rec);
            DbPaths.saveMoneyLog(overview.activity, 11, rec.getValue(), rec.getProgId(), rec.getBackerId(), overview.activity.currentUser.getUid());
        }
    }
    @Override public void onCancelled(DatabaseError error) {}

}
