/*
 * Recomputes the daily water goal whenever the weight field changes. The text is parsed as a mass
 * and passed to WaterGoalFragment.computeGoal with the goal's current units. A nonzero result is
 * stored in the shared goal, together with the mass, and written into the goal field.
 */
package com.jalbemex.alive;

import android.text.Editable;
import android.text.TextWatcher;

class GoalTextWatcher implements TextWatcher 
{
    final WaterGoalFragment fragment;

    GoalTextWatcher(WaterGoalFragment fragment) 
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Empty or non-numeric text throws NumberFormatException here, and the catch below
            // leaves the goal unchanged.
            float mass = Float.parseFloat(editable.toString());

            float goal = fragment.computeGoal(mass, fragment.goal.getUnitMass(), fragment.goal.getUnitVolume());

            // computeGoal returns 0 for weights out of range, so such entries keep the previous
            // goal and mass.
            if (goal != 0.0) {
                // Set water goal and text
                fragment.goal.setGoal(goal);
                fragment.goal.setMass(mass);
                fragment.goalInput.setText(String.format("%1$.1f", fragment.goal.getGoal()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
