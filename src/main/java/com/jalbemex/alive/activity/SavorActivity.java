/*
 * Supplies fixed resource ids for the savor activity and returns a duration of 35 and type 6.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class SavorActivity implements ActivityInfo {

    @Override
    public int getShortDescRes() {
        // Reuses the name resource, as the forgiveness activity does, so short description and
        // name resolve to the same string.
        return getNameRes();
    }

    @Override
    public int getImageRes() {
        return R.drawable.pic_savour;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_savor;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_savor;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_savor;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_savor;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_savor;
    }

    @Override
    public int getDuration() {
        return 35;
    }

    @Override
    public int getType() {
        // Type 6 is unique among the eight activity classes.
        return 6;
    }
}
