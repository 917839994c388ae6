package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbemex.alive.data.Water;
import com.jalbemex.alive.data.WaterGoal;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Adds water intakes to the record of one day and lists that day's intakes. Amounts are stored in
 * US fluid ounces and shown in the unit of the user's water goal.
 */
public class FragWater extends Fragment implements ValueEventListener {

    /**
     * The local day of this time picks the day's record. Set before each show.
     */
    long entryTime;
    private ActivityMain activity;
    private DatabaseReference goalRef;
    private DatabaseReference dayRef;
    private WaterGoal goal;
    private Water water;
    private EditText qtyInput;
    private EditText noteInput;
    private TextView unitText;
    private RecyclerView recyclerView;

    /**
     * Unit 0 is litres, 1 US ounces and 2 UK ounces, with the factors of
     * WaterGoalFragment.computeGoal. 100 US ounces give 2.96 litres.
     */
    public static float toDisplayUnit(float amount, int unitVolume) {
        switch (unitVolume) {
            case 0: return amount * 0.0295735f;
            case 2: return amount * 1.04084f;
            default: return amount;
        }
    }

    public static float totalVolume(Water water) {
        float total = 0;
        for (Float step : water.getSteps()) total += step;
        return total;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        goalRef = DbPaths.waterGoalRef(activity.currentUser.getUid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_water, container, false);
        qtyInput = (EditText) view.findViewById(R.id.edt_qty);
        noteInput = (EditText) view.findViewById(R.id.edt_note);
        unitText = (TextView) view.findViewById(R.id.lbl_unit);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_water);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        view.findViewById(R.id.btn_add).setOnClickListener(v -> addIntake());
        return view;
    }

    /**
     * Appends the typed amount, converted from the goal's unit, with its time and note, and saves
     * the whole day's record. An empty or unreadable amount is ignored.
     */
    private void addIntake() {
        if (goal == null || water == null) return;
        float amount;
        try {
            amount = Float.parseFloat(qtyInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        float unitsPerOunce = toDisplayUnit(1f, goal.getUnitVolume());
        water.getSteps().add(amount / unitsPerOunce);
        water.getWhens().add(System.currentTimeMillis());
        water.getNotes().add(noteInput.getText().toString());
        water.setGoal(goal.getGoal() / unitsPerOunce);
        dayRef.setValue(water);
        DbPaths.saveLog(15, "", 0, activity.currentUser.getUid());
        DbPaths.logExperience(activity, 75, 5, activity.currentUser.getUid());
        activity.getInfoWeb().water.entries++;
        qtyInput.setText(null);
        noteInput.setText(null);
    }

    /**
     * Receives both the goal and the day's record; the list is shown once both have arrived.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (goalRef.getKey().equals(snapshot.getKey())) {
            goal = snapshot.exists() ? snapshot.getValue(WaterGoal.class) : WaterGoalFragment.defaultGoal();
            unitText.setText(getResources().getStringArray(R.array.volume_unit)[goal.getUnitVolume()]);
        } else {
            water = snapshot.exists() ? snapshot.getValue(Water.class) : new Water();
        }
        if (goal != null && water != null) {
            recyclerView.setAdapter(new WaterAdapter(activity, water, goal.getUnitVolume()));
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {}

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.water));
        activity.setBackdropResource(R.drawable.pic_water);
        goal = null;
        water = null;
        dayRef = DbPaths.waterRef(activity.currentUser.getUid())
                .child(Integer.toString(AppUtils.toLocalDayNumber(entryTime)));
        goalRef.addValueEventListener(this);
        dayRef.addValueEventListener(this);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        goalRef.removeEventListener(this);
        dayRef.removeEventListener(this);
    }
}
