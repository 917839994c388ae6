package com.jalbemex.alive;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Takes a goal typed by the user over the one computed from the weight.
 */
class GoalValueTextWatcher implements TextWatcher
{
    final WaterGoalFragment fragment;

    GoalValueTextWatcher(WaterGoalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Catches unparsable text and a goal that has not loaded yet; both keep the goal unchanged.
        try {
            fragment.goal.setGoal(Float.parseFloat(editable.toString()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
