/*
 * Counts log entries by event id into six slots and redraws overview.symbols to match: events 4,
 * 5, 6, 7, 8 and 15 map to slots 0 to 5, and any other id is ignored. Counts restart at zero on
 * every event, so each snapshot alone decides the icons.
 */
package com.jalbemex.alive;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;

import com.jalbemex.alive.data.LogData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class LogCountListener implements com.google.firebase.database.ValueEventListener {
    final OverviewFragment overview;
    LogCountListener(OverviewFragment frag){super(); overview = frag;}
    @Override public void onDataChange(DataSnapshot snapshot) {
        int count[] = {0, 0, 0, 0, 0, 0};
        if (snapshot!=null && snapshot.exists())
            for(DataSnapshot shot: snapshot.getChildren())
                switch (shot.getValue(LogData.class).getEventId()){
                    case 4: count[0]++; break;
                    case 6: count[2]++; break;
                    case 7: count[3]++; break;
                    case 5: count[1]++; break;
                    case 8: count[4]++; break;
                    case 15: count[5]++; break;
                }
        for (int i = 0; i < count.length; i++){
            switch (count[i]){
                // Exactly one entry clears any tint and shows that slot's flower icon.
                case 1: overview.symbols[i].setColorFilter(null);
                    overview.symbols[i].setImageResource(overview.flowerIcons[i]); break;
                // With no entries only slots 4 and 5 get a tint, the cancel and water colors;
                // slots 0 to 3 keep whatever icon and filter they had.
                case 0:  if (i == 5) overview.symbols[i].setColorFilter(ContextCompat.getColor(overview.activity, R.color.water), PorterDuff.Mode.SRC_IN);
                    if (i == 4) overview.symbols[i].setColorFilter(ContextCompat.getColor(overview.activity, R.color.cancel), PorterDuff.Mode.SRC_IN);
                    break;
                // Two or more entries show a gold-tinted star.
                default: overview.symbols[i].setColorFilter(ContextCompat.getColor(overview.activity,R.color.gold), PorterDuff.Mode.SRC_IN);
                    overview.symbols[i].setImageResource(R.drawable.ic_star); break;

            }
            overview.symbols[i].invalidate(); }}

    @Override public void onCancelled(DatabaseError error) {}}
