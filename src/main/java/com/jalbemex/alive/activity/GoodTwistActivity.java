/*
 * Supplies fixed resource ids for the good-twist activity, whose picture is pic_accident, and
 * returns a duration of 40, the same as the honor activity.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class GoodTwistActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_accident;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_good_twist;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_good_twist;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_good_twist;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_good_twist;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_good_twist;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_good_twist;
    }

    @Override
    public int getDuration() {
        return 40;
    }

    @Override
    public int getType() {
        // Type 8 is the highest of the values 1 to 8, which the eight activity classes each take
        // once.
        return 8;
    }
}
