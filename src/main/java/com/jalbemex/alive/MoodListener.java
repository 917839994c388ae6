/*
 * Updates the mood note and symbol from the snapshot's moods and passes each mood to
 * activity.updateLatestMood.
 */
package com.jalbemex.alive;

import android.view.View;

import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.tools.DialogUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class MoodListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    MoodListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        if (snapshot!=null && snapshot.exists()){
            overview.moodSymbol.setVisibility(View.VISIBLE);
            // One mood gives the flower and goodAdvice; two or more give the star, bestAdvice and
            // the count in the note.
            if (snapshot.getChildrenCount() == 1) {
                overview.moodSymbol.setImageResource(R.drawable.g_flower_01);
                overview.moodNoteText.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash), overview.goodAdvice(),
                        overview.getString(R.string.mood_note_1)))); }
            else {
                overview.moodSymbol.setImageResource(R.drawable.ic_star);
                overview.moodNoteText.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash), overview.bestAdvice(), String.format(overview.getString(R.string.mood_note_more), snapshot.getChildrenCount())))); }
            // Moods are passed in snapshot order, one call per child.
            for (DataSnapshot shot: snapshot.getChildren()){
                Mood mood = shot.getValue(Mood.class);
                overview.activity.updateLatestMood(mood); }}
        else {overview.moodNoteText.setText(R.string.mood_note_0); overview.moodSymbol.setVisibility(View.GONE);
            // With no moods the activity's latest mood is set to null, so code reading latestMood
            // must handle null.
            overview.activity.latestMood = null;}}
    @Override public void onCancelled(DatabaseError error) {}}
