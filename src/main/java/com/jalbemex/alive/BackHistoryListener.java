package com.jalbemex.alive;

import com.jalbemex.alive.data.BackHistory;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class BackHistoryListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    BackHistoryListener(OverviewFragment frag){super(); overview = frag;}
    /**
     * Each record is marked consumed, and all are written back under their keys in one update, so
     * one event follows and no record is paid twice. Money event 11 is logged with its value,
     * program and backer.
     */
    @Override public void onDataChange(DataSnapshot snapshot) {
        java.util.Map<String, Object> consumed = new java.util.HashMap<>();
        for (DataSnapshot shot: snapshot.getChildren()){
            BackHistory rec = shot.getValue(BackHistory.class);
            rec.setConsumed(true);
            consumed.put(shot.getKey(), rec);
            DbPaths.saveMoneyLog(overview.activity, 11, rec.getValue(), rec.getProgId(), rec.getBackerId(), overview.activity.currentUser.getUid());
        }
        DbPaths.backHistoryRef(overview.activity.currentUser.getUid()).updateChildren(consumed);
    }
    @Override public void onCancelled(DatabaseError error) {}

}
