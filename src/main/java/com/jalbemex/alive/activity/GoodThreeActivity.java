/*
 * Supplies the resource ids for the good-three activity, namely picture, name, description, short
 * description and three help texts, plus a duration of 35.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class GoodThreeActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_good3;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_good3;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_good3;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_good3;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_good3;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_good3;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_good3;
    }

    @Override
    public int getDuration() {
        return 35;
    }

    @Override
    public int getType() {
        // Type 5 is unique among the eight activity classes, which together use each value from 1
        // to 8 once.
        return 5;
    }
}
