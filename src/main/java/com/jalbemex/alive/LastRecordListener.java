/*
 * Shows the date of the last diary record: the first child key in the snapshot is read as a day
 * number, turned into that day's start in milliseconds and formatted into the last_record text.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.tools.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class LastRecordListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    LastRecordListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        if (snapshot!=null && snapshot.exists())
            for (DataSnapshot shot: snapshot.getChildren()){
                int date = Integer.parseInt(shot.getKey());
                overview.diaryDescText.setText(String.format(overview.getString(R.string.last_record),AppUtils.formatDateLong(AppUtils.dayStartMillis(date))));
                // Only the first child is used; an empty or missing snapshot leaves the text
                // unchanged.
                break;}}

    @Override public void onCancelled(DatabaseError error) {}
}
