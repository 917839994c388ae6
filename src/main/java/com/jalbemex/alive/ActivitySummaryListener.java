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

/**
 * Finds the two newest activities, tallies entries per type and counts the entries that fall on
 * today.
 */
class ActivitySummaryListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    ActivitySummaryListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        // isDestroyed exists only from API 17; on older versions the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                overview.activity.isDestroyed()) return;
        overview.lastActivityView.setVisibility(View.GONE);
        overview.prevActivityView.setVisibility(View.GONE);
        long current = new Date().getTime();
        boolean hasActivity = snapshot != null && snapshot.exists();
        if (hasActivity) {
            int count[] = new int[overview.activity.activityTypes.length];
            // act[0] holds the newest and act[1] the second newest. Both start at timestamp 0,
            // which means "none yet".
            HActivity[] act = new HActivity[]{new HActivity(), new HActivity()};
            int happy = 0;
            RequestOptions options = new RequestOptions().transforms(overview.activity.imageTransformation);
            for (DataSnapshot shot : snapshot.getChildren()) {
                long actTime = shot.getValue(Long.class);
                // count[id] grows only for entries that beat the current second place when they
                // are reached. The same-day check still applies to every entry.
                if(act[1].getTimestampCreated() < actTime) {
                    // Keys have the form "<typeId>_..." and the part before the first '_' indexes
                    // activityTypes, so "3_x" gives type 3. A key without '_' makes substring
                    // throw.
                    int id = Integer.parseInt(shot.getKey().substring(0, shot.getKey().indexOf('_')));
                    count[id]++;
                    // A new first place pushes the old first down to second. Example: times 10,
                    // 30, 20 end with first 30 and second 20.
                    if (act[0].getTimestampCreated() < actTime) {
                        act[1].setTimestampCreated(act[0].getTimestampCreated());
                        act[1].setActId(act[0].getActId());
                        act[0].setTimestampCreated(actTime);
                        act[0].setActId(id); }
                    else{
                        act[1].setTimestampCreated(actTime);
                        act[1].setActId(id); }}
                if (AppUtils.isSameDay(actTime, current)) happy++; }
            if (act[0].getTimestampCreated() != 0){
                overview.lastActivityView.setVisibility(View.VISIBLE);
                overview.lastActivityView.setTag(act[0].getActId());
                // The types shown as last and previous get a fixed count of 100 in place of their
                // tally.
                count[act[0].getActId()] = 100;
                overview.lastActivityTime.setText(AppUtils.formatRelativeDate(overview.activity, act[0].getTimestampCreated()));
                Glide.with(overview.activity).load(overview.activity.activityTypes[act[0].getActId()].getIcon()).apply(options).into(overview.lastActivityImage);
                overview.lastActivityName.setText(overview.activity.activityTypes[act[0].getActId()].getName());}
            if (act[1].getTimestampCreated() != 0){
                overview.prevActivityView.setVisibility(View.VISIBLE);
                overview.prevActivityView.setTag(act[1].getActId());
                count[act[1].getActId()] = 100;
                overview.prevActivityTime.setText(AppUtils.formatRelativeDate(overview.activity, act[1].getTimestampCreated()));
                Glide.with(overview.activity).load(overview.activity.activityTypes[act[1].getActId()].getIcon()).apply(options).into(overview.prevActivityImage);
                overview.prevActivityName.setText(overview.activity.activityTypes[act[1].getActId()].getName());}
            overview.setActivityCounts(count);
            overview.happyIcon.setVisibility(View.VISIBLE);
            // 0 entries today hides the icon. 1 shows a flower with singular wording, and more
            // show a star with the number.
            switch (happy){
                case 0: overview.happyIcon.setVisibility(View.GONE);
                    overview.happyNote.setText(R.string.happy_note_0); break;
                case 1: overview.happyIcon.setImageResource(R.drawable.g_flower_02);
                    overview.happyNote.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash),
                            overview.getSingularTitle(), overview.getString(R.string.happy_note_1)))); break;
                default: overview.happyIcon.setImageResource(R.drawable.ic_star);
                    overview.happyNote.setText(DialogUtils.toHtmlText(String.format(overview.getString(R.string.format_note_dash),
                            overview.getPluralTitle(), String.format(overview.getString(R.string.happy_note_more), happy))));}}
        else{overview.happyNote.setText(R.string.happy_note_0);
            overview.setActivityCounts(new int[overview.activity.activityTypes.length]);}
    }
    @Override public void onCancelled(DatabaseError error) { }}
