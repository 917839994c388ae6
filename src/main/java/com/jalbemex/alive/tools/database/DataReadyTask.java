/*
 * Runs once both badgesLoaded and programsLoaded are set. It grants program-based badges 13 and
 * 14, then runs every award check on the BadgeManager and replays queued timed, note and streak
 * awards. Until both flags are true it posts the manager's reloadRunnable again after 200 ms, so
 * readiness is polled, not signalled.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.R;
import com.jalbemex.alive.data.Badge;

import java.util.Date;

class DataReadyTask implements Runnable {
    final BadgeManager sync;

    DataReadyTask(BadgeManager badgeSync) {
        sync = badgeSync;
    }

    @Override
    public void run() {
        if (sync.badgesLoaded && sync.programsLoaded) {
            if (!sync.programs.isEmpty()) {
                boolean update = false;
                // Slot 13 of badgeCounts works as an awarded flag: 0 means not yet granted.
                // Setting it to 1 below stops a second grant on a later pass.
                if (sync.badgeCounts[13] == 0) {
                    // The title comes from resources at index 13. The isEmpty check above guards
                    // findOldestProgram, whose result is dereferenced at once.
                    DbPaths.saveBadge(new Badge(13, sync.context.getResources().getStringArray(R.array.badges_name)[13],
                            sync.findOldestProgram().getName(), new Date().getTime()), sync.userId);
                    sync.badgeCounts[13] = 1;
                    update = true;
                }
                // Needs at least ten programs: with 9 programs this badge is skipped, with 10 it
                // is granted once.
                if (sync.programs.size() >= 10 && sync.badgeCounts[14] == 0) {
                    DbPaths.saveBadge(new Badge(14, sync.context.getResources().getStringArray(R.array.badges_name)[14],
                            sync.findNewestProgram().getName(), new Date().getTime()), sync.userId);
                    sync.badgeCounts[14] = 1;
                    update = true;
                }
                // The counts are saved once per pass, even when both badges were granted in it.
                if (update) {
                    sync.saveBadges();
                }
            }
            // These checks run on every ready pass, whether or not any programs exist.
            sync.awardBadge4();
            sync.awardBadge5();
            sync.awardBadge6();
            sync.awardBadge7();
            sync.awardBadge8();
            sync.awardBadge10();
            sync.awardBadge11();
            sync.awardBadge12();
            sync.checkVersionBadges();
            sync.checkBackerBadges();
            // awardTimedBadge takes the stored value first and the key second, while
            // awardNoteBadge takes the key first; keep this order if either signature changes.
            for (int i = 0; i < sync.pendingBadgeTimes.size(); i++) {
                sync.awardTimedBadge(sync.pendingBadgeTimes.valueAt(i), sync.pendingBadgeTimes.keyAt(i));
            }
            for (int i = 0; i < sync.pendingBadgeNotes.size(); i++) {
                sync.awardNoteBadge(sync.pendingBadgeNotes.keyAt(i), sync.pendingBadgeNotes.valueAt(i));
            }
            if (sync.pendingStreak27 != null) {
                sync.onStreak27Update(sync.pendingStreak27);
            }
            if (sync.pendingStreak28 != null) {
                sync.onStreak28Update(sync.pendingStreak28);
            }
        } else {
            // Retries every 200 ms with no limit, for as long as either load flag is false.
            sync.handler.postDelayed(sync.reloadRunnable, 200);
        }
    }
}
