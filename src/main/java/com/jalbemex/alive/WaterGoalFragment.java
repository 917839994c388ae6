/*
 * Edits the daily water goal, which is derived from body weight and the chosen units. On resume a
 * WaterGoalListener attached to the user's goal node fills goal and calls updateViews. Typing a
 * weight runs GoalTextWatcher, which calls computeGoal and writes the result back. The unit radio
 * group converts the stored weight between kilograms and pounds. The goal is written to the
 * database only by the add button; cancel just goes back.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.WaterGoal;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Lets the user set a daily water goal computed from body weight.
 */
public class WaterGoalFragment extends Fragment
{
    /**
     * Package-private because WaterGoalListener writes the default goal here when the node is
     * empty.
     */
    DatabaseReference goalRef;
    private ValueEventListener goalListener;

    private AppCompatEditText intervalInput;
    /**
     * GoalTextWatcher writes the computed goal into this field.
     */
    AppCompatEditText goalInput;
    private RadioGroup unitGroup;
    private TextView intervalLabel;
    private AppCompatEditText noteInput;

    /**
     * Shared with GoalTextWatcher and WaterGoalListener; null until the first snapshot arrives.
     */
    WaterGoal goal;

    ActivityMain activity;

    private ImageView lockIcon;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = (ActivityMain) getActivity();
        goalRef = DbPaths.waterGoalRef(((ActivityMain) getActivity()).currentUser.getUid());
        goalListener = new WaterGoalListener(this);
    }


    /**
     * WaterHistoryGoalListener also writes this when no goal exists, so both screens start from
     * the same values.
     */
    public static WaterGoal defaultGoal()
    {
        return new WaterGoal(0, 0, (float) 65, (float) 2.7, "");
    }


    void updateViews()
    {
        if(goal == null)
            return;

        // Saved before the weight field is filled, because that setText runs GoalTextWatcher,
        // which can overwrite the goal with one computed from the weight. Restoring it keeps the
        // stored value on screen.
        float whichGoal = goal.getGoal();

        intervalLabel.setText(String.format(getString(R.string.your_weight_in_um),
                goal.getUnitMass() == 0 ? "kgs" : "pounds"));
        intervalInput.setText(String.format("%1$.1f", goal.getMass()));
        noteInput.setText(goal.getNote());

        goal.setGoal(whichGoal);
        goalInput.setText(String.format("%1$.1f", goal.getGoal()));

        // Set the unit of measure
        RadioButton rb = (RadioButton) unitGroup.getChildAt(goal.getUnitVolume());
        rb.setChecked(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_water_goal, container, false);

        // The interval input field
        intervalInput = (AppCompatEditText) view.findViewById(R.id.edt_interval);
        intervalInput.addTextChangedListener(new GoalTextWatcher(this));

        goalInput = (AppCompatEditText) view.findViewById(R.id.edt_goal);
        goalInput.addTextChangedListener(new GoalValueTextWatcher(this));

        // The unit of measure group
        unitGroup = (RadioGroup) view.findViewById(R.id.radio_um);
        unitGroup.setOnCheckedChangeListener((rg, checkedId) -> {
            // Ignores events that arrive before a goal has been loaded.
            if((checkedId == 0) || (goal == null))
                return;

            // Determine which volume radio button was checked
            int volume;
            switch(checkedId)
            {
                case R.id.rb_litre:
                    volume = 0;
                    break;
                case R.id.rb_us_oz:
                    volume = 1;
                    break;
                default:
                    volume = 2;
            }

            if(volume != goal.getUnitVolume())
            {
                // Convert weight to opposite measure (english or metric)
                int oldUnit = goal.getUnitMass();

                goal.setUnitVolume(volume);
                // Litres pair with kilograms, and both other units pair with pounds, so switching
                // between those two keeps the weight as it is.
                goal.setUnitMass(volume == 0 ? 0 : 1);

                // 70 kg becomes 154.3 pounds; going back divides by the same factor.
                if((oldUnit == 0) && (goal.getUnitMass() == 1))
                    goal.setMass(goal.getMass() * 2.20462f);

                else if((oldUnit == 1) && (goal.getUnitMass() == 0))
                    goal.setMass(goal.getMass() / 2.20462f);

                // Update views
                intervalLabel.setText(String.format(getString(R.string.your_weight_in_um),
                        goal.getUnitMass() == 0 ? "kgs" : "pounds"));
                // The unit is updated before this setText, so the GoalTextWatcher it triggers
                // recomputes the goal in the new volume unit.
                intervalInput.setText(String.format("%1$.1f", goal.getMass()));
            }
        });

        // The interval label
        intervalLabel = (TextView) view.findViewById(R.id.lbl_interval);

        // The note edit view
        noteInput = (AppCompatEditText) view.findViewById(R.id.edt_note);

        // The cancel button
        View btn = view.findViewById(R.id.btn_cancel);
        btn.setOnClickListener((View v) -> activity.onBackPressed());


        // The add button
        btn = view.findViewById(R.id.btn_add);
        // The goal is saved only here. The note is copied in first because typing in the note
        // field does not update goal.
        btn.setOnClickListener((View v) -> {
            if(goal != null)
            {
                goal.setNote(noteInput.getText().toString());
                goalRef.setValue(goal);
            }

            activity.onBackPressed();
        });

        // the lock icon
        lockIcon = (ImageView) view.findViewById(R.id.img_lock);

        return view;
    }


    /**
     * Last lifecycle method before fragment displayed
     */
    @Override
    public void onResume() 
    {
        super.onResume();

        goalRef.addValueEventListener(goalListener);

        activity.applyLockIcon(lockIcon);

        activity.hideFab();

        // Set the title and icon
        activity.setTitleText(getString(R.string.set_water_goal));
        activity.setBackdropResource(R.drawable.pic_water);

        activity.trackScreen(this.getClass().getSimpleName());
    }


    @Override
    public void onPause() 
    {
        super.onPause();

        goalRef.removeEventListener(goalListener);
    }


    @Override
    public void onStart() 
    {
        super.onStart();

        activity.unlockAppBar(getView());
    }


    /**
     * Converts kilograms to pounds when unitMass is 0, and returns 0 for weights outside 90 to 350
     * pounds. Otherwise it takes 0.67 ounces per pound and scales by volume unit: 0 multiplies by
     * 0.0295735, 1 keeps ounces, 2 multiplies by 1.04084, and any other unit gives 0. Example: 70
     * kg is 154.32 pounds, giving 103.40 ounces, or 3.06 in unit 0.
     */
    float computeGoal(float mass, int unitMass, int unitVolume)
    {
        if(unitMass == 0)
            mass *= 2.20462f;

        // Check for gross erroneous weights
        if((mass < 90.0f) || (mass > 350.0f))
            return 0.0f;

        // Convert weight in pounds to a water goal in ounces
        float goal = mass * 0.67f;

        switch(unitVolume)
        {
            case 0:
                goal *= 0.0295735f;
                break;
            case 1:
                break;
            case 2:
                goal *= 1.04084f;
                break;
            default:
                goal = 0.0f;
                break;
        }

        return goal;
    }
}
