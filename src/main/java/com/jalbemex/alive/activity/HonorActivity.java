/*
 * Supplies fixed resource ids for the honor activity, with its own short description string, and
 * returns a duration of 40, matching good-twist.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class HonorActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_honor;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_honor;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_honor;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_honor;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_honor;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_honor;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_honor;
    }

    @Override
    public int getDuration() {
        return 40;
    }

    @Override
    public int getType() {
        // Type 4 is used by no other of the eight activity classes, which share the range 1 to 8.
        return 4;
    }
}
