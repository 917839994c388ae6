/*
 * Rebuilds today's experience figures on every value event. Each child key is a numeric code, and
 * its Long value goes to a text view on the overview, to fields of activity.dailies, or to running
 * totals shown after the loop. lastSeen and dailies are reset before the loop so values from an
 * earlier event don't linger when a key is absent.
 */
package com.jalbemex.alive;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.List;

class DailiesListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    DailiesListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        overview.activity.lastSeen = 0;
        List<String> dailies = new ArrayList<>();
        long total = 0;
        long bonus = 0;
        overview.activity.dailies.clear();
        long bonus51 = 0;
        for (DataSnapshot shot: snapshot.getChildren()){
            Long value = shot.getValue(Long.class); String key = shot.getKey();

            // Key 74 is tested with a plain if, but no later branch matches "74", so it is handled
            // once.
            if (key.equals(Integer.toString(74))){
                overview.flowExpText.setText(Long.toString(value));
                // expDailies sums keys 70 to 75 with +=, so it relies on the reset before the loop
                // to avoid adding onto an earlier event's total.
                overview.activity.dailies.expDailies += value;
                // intValue keeps only the low 32 bits, so a value above Integer.MAX_VALUE wraps.
                overview.activity.dailies.expFlow = value.intValue(); }
            if (key.equals(Integer.toString(71))) {
                overview.medExpText.setText(Long.toString(value));
                overview.activity.dailies.expDailies += value;
                overview.activity.dailies.expMed = value.intValue(); }
            else if (key.equals(Integer.toString(73))) {
                overview.sportExpText.setText(Long.toString(value));
                overview.activity.dailies.expDailies += value;
                overview.activity.dailies.expSport = value.intValue(); }
            else if (key.equals(Integer.toString(72))) {
                overview.sleepExpText.setText(Long.toString(value));
                overview.activity.dailies.expDailies += value;
                overview.activity.dailies.expSleep = value.intValue(); }
            else if (key.equals(Integer.toString(70))) {
                overview.foodExpText.setText(Long.toString(value));
                overview.activity.dailies.expDailies += value;
                overview.activity.dailies.expFood = value.intValue(); }
            else if (key.equals(Integer.toString(75))) {
                overview.waterExpText.setText(Long.toString(value));
                overview.activity.dailies.expDailies += value;
                overview.activity.dailies.expWater = value.intValue(); }
            else if (key.equals(Integer.toString(0))) overview.moodExpText.setText(Long.toString(value));
            else if (key.equals(Integer.toString(50))) bonus += value;
            else if (key.equals(Integer.toString(51))) bonus += value;
            else if (key.equals(Integer.toString(60))) bonus51 = value;
            else if (key.equals(Integer.toString(84))) overview.activity.lastSeen = value;
            else if (key.length() == 1){ // 1 digit keys are activity ids
                if (!dailies.contains(key)) dailies.add(key); total += value;}}
        overview.activity.dailies.isFilled = true;
        // The badge is awarded only when the number of distinct one-digit keys equals the number
        // of tasks.
        if (dailies.size() == overview.activity.tasks.length) overview.activity.syncManager.awardBadge22();
        overview.happyExpText.setText(Long.toString(total));
        // The program figure adds the sum of keys 50 and 51 to the value of key 60.
        overview.progExpText.setText(Long.toString(bonus51+bonus));
        overview.dailyExpText.setText(Integer.toString(overview.activity.dailies.expDailies));
        overview.diaryExpText.setText(Long.toString(overview.activity.lastSeen));}
    @Override public void onCancelled(DatabaseError error) {}
}
