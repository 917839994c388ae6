/*
 * Edits the water reminder settings: whether alerts are on, the interval, and two times stored as
 * minutes after midnight. On resume a WaterAlertListener is attached to the user's alerts node; it
 * fills alerts and calls updateViews. The switch, the interval field and the time pickers then
 * edit that object in place. On pause the listener is detached. When the alerts differ from the
 * copy in the activity settings, they are written to the database and to the settings, and a WATER
 * broadcast is sent.
 */
package com.jalbemex.alive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbemex.alive.data.WaterAlerts;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Lets the user set the water reminder alerts.
 */
public class WaterAlertFragment extends Fragment
{
    /**
     * Package-private so WaterAlertListener can write default alerts to this path.
     */
    DatabaseReference alertsRef;
    private ValueEventListener alertsListener;

    private EditText intervalInput;
    private TextView startText;
    private TextView endText;
    private Switch alarmSwitch;

    /**
     * Null until the listener delivers data; the switch, the time fields and onPause return early
     * while it is null.
     */
    WaterAlerts alerts;

    ActivityMain activity;

    private TimePickerDialog timePicker;
    private TimePickerDialog.OnTimeSetListener timeSetListener;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = (ActivityMain) getActivity();
        alertsRef = DbPaths.waterAlertsRef(((ActivityMain) getActivity()).currentUser.getUid());
        alertsListener = new WaterAlertListener(this);
    }


    void updateViews()
    {
        intervalInput.setText(Integer.toString(alerts.getInterval()));
        startText.setText(formatTime(alerts.getStart()));
        endText.setText(formatTime(alerts.getEnd()));
        alarmSwitch.setChecked(alerts.isActive());
    }


    /**
     * Splits minutes after midnight into hour and minute on today's calendar before formatting;
     * for example 1320 becomes hour 22, minute 0.
     */
    private String formatTime(int time)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, time / 60);
        c.set(Calendar.MINUTE, time % 60);
        return AppUtils.formatTime(c.getTime());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.frag_water_alert, container, false);

        // The alarm active switch
        alarmSwitch = (Switch) view.findViewById(R.id.sw_alarms);
        // This also fires when updateViews sets the switch. That happens after the interval field
        // is filled, so the re-read interval matches the loaded one.
        alarmSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            if(alerts == null)
                return;

            alerts.setActive(isChecked);
            if(isChecked)
            {
                compoundButton.setText(R.string.yes_alerts_water);
                // Turning alerts on copies the typed interval; empty or non-numeric text falls
                // back to 30 and rewrites the field.
                try
                {
                    alerts.setInterval(Integer.parseInt(intervalInput.getText().toString()));
                }
                catch(NumberFormatException e)
                {
                    alerts.setInterval(30);
                    intervalInput.setText("30");
                }
            }

            else
                compoundButton.setText(R.string.no_alerts_water);
        });


        // The interval input field
        intervalInput = (EditText) view.findViewById(R.id.edt_interval);
        intervalInput.addTextChangedListener(new IntervalTextWatcher(this));


        // The start text field
        startText = (TextView) view.findViewById(R.id.txt_start);
        startText.setOnClickListener((View v) -> {
            if(alerts == null)
                return;
            // The picker opens at the stored time, so 480 opens at 8:00. The tag "1" passed to
            // show marks it as the start picker.
            timePicker = TimePickerDialog.newInstance(timeSetListener, alerts.getStart() / 60,
                    alerts.getStart() % 60, true);
            if(timePicker != null)
            {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "1");
            }
        });


        // The end text field
        endText = (TextView) view.findViewById(R.id.txt_end);
        endText.setOnClickListener((View v) -> {
            if(alerts == null)
                return;
            // Tag "2" marks the end picker; the set listener treats any tag other than "1" as the
            // end time.
            timePicker = TimePickerDialog.newInstance(timeSetListener, alerts.getEnd() / 60,
                    alerts.getEnd() % 60, true);
            if(timePicker != null)
            {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "2");
            }
        });

        // Time Picker listener
        timeSetListener = (v, h, m, s) -> {

            if("1".equals(v.getTag()))
                alerts.setStart(h * 60 + m);
            else
                alerts.setEnd(h * 60 + m);
            updateViews();
        };

        return view;
    }


    /**
     * Last lifecycle method before fragment displayed
     */
    @Override
    public void onResume() 
    {
        super.onResume();

        // Each snapshot from this listener replaces alerts and refreshes the views.
        alertsRef.addValueEventListener(alertsListener);

        activity.hideFab();

        // Set the title and icon
        activity.setTitleText(getString(R.string.set_water_remind));
        activity.hideFab();
        activity.setBackdropResource(R.drawable.pic_water);

        activity.trackScreen(this.getClass().getSimpleName());
    }


    @Override
    public void onPause() 
    {
        super.onPause();

        if(alerts == null)
            return;

        // The switch state is copied into alerts when it is flipped and again here; the alerts are
        // saved on pause.
        alerts.setActive(alarmSwitch.isChecked());

        // Detached before the write below, so that setValue does not come back into alerts through
        // the listener.
        alertsRef.removeEventListener(alertsListener);

        // Save the alerts if changed
        if(hasChanged())
        {
            // Saved to both the database and the local settings, so the next hasChanged compares
            // against this copy.
            alertsRef.setValue(alerts);
            activity.settings.saveWaterAlerts(alerts, activity.preferences);

            // Notify alert receiver that there are new alerts
            Intent broadcast = new Intent("com.jalbemex.alive.WATER");
            activity.sendBroadcast(broadcast);
        }
    }


    /**
     * Compares against the copy in the activity settings, not the database. It reports a change
     * when there is no saved copy or when the active flag, interval, start or end differs.
     */
    private boolean hasChanged()
    {
        // Compare to old alerts, if they are there
        WaterAlerts oldAlerts = activity.settings.loadWaterAlerts(activity.preferences);
        if(oldAlerts == null)
            return true;
        if(oldAlerts.isActive() != alerts.isActive())
            return true;
        if(oldAlerts.getInterval() != alerts.getInterval())
            return true;
        if((oldAlerts.getStart() != alerts.getStart()) || (oldAlerts.getEnd() != alerts.getEnd()))
            return true;

        return false;
    }


    @Override
    public void onStart() 
    {
        super.onStart();

        activity.unlockAppBar(getView());
    }
}
