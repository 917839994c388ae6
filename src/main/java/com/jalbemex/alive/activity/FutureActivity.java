/*
 * Supplies fixed resource ids for the future activity, including its own short description, and
 * returns a duration of 33 and type 1.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class FutureActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_future2;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_future;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_future;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_future;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_future;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_future;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_future;
    }

    @Override
    public int getDuration() {
        return 33;
    }

    @Override
    public int getType() {
        // Each of the eight activity classes returns a different type from 1 to 8; this one takes
        // 1.
        return 1;
    }
}
