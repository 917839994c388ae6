/*
 * Supplies fixed resource ids for the gratitude activity, with pic_water_direction as its picture,
 * and returns a duration of 50, the same as forgiveness.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class GratitudeActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_water_direction;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_gratit;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_gratit;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_gratit;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_gratit;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_gratit;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_gratit;
    }

    @Override
    public int getDuration() {
        return 50;
    }

    @Override
    public int getType() {
        // Type 3 sets it apart, since each of the eight activity classes returns a different value
        // from 1 to 8.
        return 3;
    }
}
