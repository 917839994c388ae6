/*
 * Turns a snapshot of timestamped activity entries into the overview screen's summary. The two
 * most recent entries fill the two recent cards, per-type counts go to
 * OverviewFragment.pickAdvice, and the number of today's entries picks the happiness symbol and
 * note. The listener holds only the fragment it writes to and runs again on every value event,
 * rebuilding these views each time.
 */
package com.jalbemex.alive;

import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.HActivity;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.Date;

class ActivitySummaryListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    ActivitySummaryListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        // isDestroyed exists only from API 17, so older devices skip the check; on a destroyed
        // activity the handler returns before any view or Glide call, since Glide rejects a
        // destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                overview.activity.isDestroyed()) return;
        // Both cards start hidden so that a place left unfilled below stays hidden.
        overview.recentHappyCard.setVisibility(View.GONE);
        overview.recent2HappyCard.setVisibility(View.GONE);
        long current = new Date().getTime();
        boolean hasActivity = snapshot != null && snapshot.exists();
        if (hasActivity) {
            int count[] = new int[overview.activity.tasks.length];
            // act[0] holds the newest entry and act[1] the second newest; a place whose timestamp
            // is still 0 is treated as empty when the cards are filled.
            HActivity[] act = new HActivity[]{new HActivity(), new HActivity()};
            int happy = 0;
            RequestOptions options = new RequestOptions().transforms(overview.activity.imageCache);
            for (DataSnapshot shot : snapshot.getChildren()) {
                long actTime = shot.getValue(Long.class);
                // The type id is the number before the first '_' of the key, so "3_x" gives 3; a
                // key without '_' makes substring throw, and the id must be a valid index into
                // tasks.
                int id = Integer.parseInt(shot.getKey().substring(0, shot.getKey().indexOf('_')));
                // Every entry counts for its type; only entries newer than the current second
                // place can take a place.
                count[id]++;
                // Worked example with timestamps 5, 9, 7: 5 goes to act[0]; 9 pushes 5 down to
                // act[1] and takes act[0]; 7 beats act[1] but not act[0], so it replaces act[1],
                // leaving 9 and 7.
                if(act[1].getTimestampCreated() < actTime) {
                    if (act[0].getTimestampCreated() < actTime) {
                        act[1].setTimestampCreated(act[0].getTimestampCreated());
                        act[1].setActId(act[0].getActId());
                        act[0].setTimestampCreated(actTime);
                        act[0].setActId(id); }
                    else{
                        act[1].setTimestampCreated(actTime);
                        act[1].setActId(id); }}
                // happy counts the entries that fall on the same calendar day as now, as judged by
                // AppUtils.isSameDay.
                if (AppUtils.isSameDay(actTime, current)) happy++; }
            if (act[0].getTimestampCreated() != 0){
                overview.recentHappyCard.setVisibility(View.VISIBLE);
                overview.recentHappyCard.setTag(act[0].getActId());
                // The shown activity's count is overwritten with 100 before the array reaches
                // pickAdvice.
                count[act[0].getActId()] = 100;
                overview.dateRecent0.setText(AppUtils.formatRelativeDate(overview.activity, act[0].getTimestampCreated()));
                Glide.with(overview.activity).load(overview.activity.tasks[act[0].getActId()].getImageRes()).apply(options).into(overview.imgRecent0);
                overview.nameRecent0.setText(overview.activity.tasks[act[0].getActId()].getNameRes());}
            if (act[1].getTimestampCreated() != 0){
                overview.recent2HappyCard.setVisibility(View.VISIBLE);
                overview.recent2HappyCard.setTag(act[1].getActId());
                count[act[1].getActId()] = 100;
                overview.dateRecent1.setText(AppUtils.formatRelativeDate(overview.activity, act[1].getTimestampCreated()));
                Glide.with(overview.activity).load(overview.activity.tasks[act[1].getActId()].getImageRes()).apply(options).into(overview.imgRecent1);
                overview.nameRecent1.setText(overview.activity.tasks[act[1].getActId()].getNameRes());}
            overview.pickAdvice(count);
            // The symbol is made visible first so that cases 1 and more show it; case 0 hides it
            // again.
            overview.happySymbol.setVisibility(View.VISIBLE);
            switch (happy){
                case 0: overview.happySymbol.setVisibility(View.GONE);
                    overview.happyNoteText.setText(R.string.happy_note_0); break;
                case 1: overview.happySymbol.setImageResource(R.drawable.g_flower_02);
                    overview.happyNoteText.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash),
                            overview.goodAdvice(), overview.getString(R.string.happy_note_1)))); break;
                default: overview.happySymbol.setImageResource(R.drawable.ic_star);
                    overview.happyNoteText.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash),
                            overview.bestAdvice(), String.format(overview.getString(R.string.happy_note_more), happy))));}}
        else{overview.happyNoteText.setText(R.string.happy_note_0);
            // With no entries both cards stay hidden and pickAdvice gets an array of zeros sized
            // to tasks.
            overview.pickAdvice(new int[overview.activity.tasks.length]);}
    }
    /**
     * Cancelled reads are ignored; the views keep whatever the last event drew.
     */
    @Override public void onCancelled(DatabaseError error) { }}
