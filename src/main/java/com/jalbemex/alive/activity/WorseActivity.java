/*
 * Supplies fixed resource ids for the worse activity, with its own short description string, and
 * returns a duration of 46, a value no other activity returns.
 */
package com.jalbemex.alive.activity;

import com.jalbemex.alive.R;

public class WorseActivity implements ActivityInfo {
    @Override
    public int getImageRes() {
        return R.drawable.pic_worse;
    }

    @Override
    public int getNameRes() {
        return R.string.act_name_worse;
    }

    @Override
    public int getDescRes() {
        return R.string.act_desc_worse;
    }

    @Override
    public int getHelpRes() {
        return R.string.act_help_worse;
    }

    @Override
    public int getHelpTitleRes() {
        return R.string.act_help_t_worse;
    }

    @Override
    public int getHelpSummaryRes() {
        return R.string.act_help_s_worse;
    }

    @Override
    public int getShortDescRes() {
        return R.string.act_short_worse;
    }

    @Override
    public int getDuration() {
        return 46;
    }

    @Override
    public int getType() {
        // Type 2 is unique; the eight activity classes each take one value from 1 to 8.
        return 2;
    }
}
