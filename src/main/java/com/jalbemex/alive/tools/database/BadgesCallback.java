/*
 * Callback that receives the full badge list after BadgesListener has reloaded it.
 */
package com.jalbemex.alive.tools.database;

import com.jalbemex.alive.data.Badge;

import java.util.ArrayList;

public interface BadgesCallback {
    void onBadgesLoaded(ArrayList<Badge> badges);
}
