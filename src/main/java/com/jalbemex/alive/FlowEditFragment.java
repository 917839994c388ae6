/*
 * Screen for adding a new flow entry or editing an existing one, chosen by whether the public flow
 * field is null when the fragment is shown. onResume loads the time, duration and note from flow,
 * or resets them for a new entry. The two time pickers change those values and redraw the labels.
 * One save listener, attached to both the Add button and the activity's floating button, writes
 * the result to the database and goes back, encrypting the note first when local encryption is on.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Flow;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlowEditFragment extends Fragment {

    /**
     * Built once in onCreate and shared by the Add button and the floating action button, so both
     * save the same way.
     */
    private View.OnClickListener saveClickListener;
    private ImageView lockIcon;
    private Button saveButton;
    private EditText noteInput;
    private TextView timeText, durationText;
    private Date selectedTime;
    /**
     * Duration in whole minutes, built from the duration picker as hours times 60 plus minutes.
     */
    private int durationMinutes;
    private ActivityMain activity;
    /**
     * Both are set by the caller before showing this fragment: a null flow means a new entry, and
     * pastEntry only matters for new entries.
     */
    public Flow flow;
    public boolean pastEntry;
    private TimePickerDialog.OnTimeSetListener timeSetListener, durationSetListener;
    private TimePickerDialog timePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        selectedTime = new Date();
        durationMinutes = 0;

        saveClickListener = view -> {
            String note = noteInput.getText().toString();
            // Encryption happens before branching, so new and edited records store the note in the
            // same form.
            if (activity.settings.localEncryption) {
                note = LocalCipher.encrypt(note, activity.settings.privateKey);
            }
            if (flow == null) {     //New flow
                // This local flow shadows the field, which stays null in this branch.
                Flow flow = new Flow(selectedTime.getTime(), durationMinutes, note);
                if (pastEntry) {
                    // Back-dated entry: moved one day into the past
                    ToolsUserStatus.getInstance().modifyMoney(activity, -3);
                    // Moving the timestamp back by 86400000 ms and newFirst forward by the same
                    // amount keeps newFirst the negation of the timestamp, as the edit branch
                    // writes it.
                    flow.setTimestampCreated(flow.getTimestampCreated() - 86400000L);
                    flow.setNewFirst(flow.getNewFirst() + 86400000L);
                }
                DbPaths.saveFlow(flow, activity.currentUser.getUid());
                DbPaths.saveLog(8, "", 0, activity.currentUser.getUid());
                DbPaths.logExperience(activity, 74, 5, activity.currentUser.getUid());
                // The counters from getInfoWeb record one new entry here and one edit in the other
                // branch.
                activity.getInfoWeb().flow.entries++;
            } else {    //Flow editing
                DatabaseReference ref = DbPaths.flowRef(((ActivityMain) getActivity()).currentUser.getUid()).child(flow.getKey());
                // Only changed fields go into the partial update, apart from the note, which is
                // always written; timestamp and newFirst always change together.
                Map<String, Object> taskMap = new HashMap<>();
                taskMap.put("note", note);
                if (durationMinutes != flow.getDurate()) {
                    taskMap.put("durate", durationMinutes);
                }
                if (selectedTime.getTime() != flow.getTimestampCreated()) {
                    // newFirst holds the negated timestamp for newest-first ordering
                    taskMap.put("timestampCreated", selectedTime.getTime());
                    taskMap.put("newFirst", -selectedTime.getTime());
                }
                ref.updateChildren(taskMap);
                activity.getInfoWeb().flow.edits++;
            }
            // Return to the previous screen after either branch; the database writes are not
            // awaited.
            activity.onBackPressed();
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_flow, container, false);

        lockIcon = v.findViewById(R.id.img_lock);

        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> activity.onBackPressed());
        saveButton = v.findViewById(R.id.btn_add);
        saveButton.setOnClickListener(saveClickListener);
        noteInput = v.findViewById(R.id.edt_note);

        timeText = v.findViewById(R.id.actionTime);
        timeSetListener = (viewHolder, hourOfDay, minute, seconds) -> {
            selectedTime = AppUtils.timeOfDay(selectedTime, hourOfDay, minute);
            updateLabels();
        };
        durationSetListener = (viewHolder, hourOfDay, minute, seconds) -> {
            // Example: picking 1:30 gives 90 minutes, and the duration picker later reverses it
            // with 90 / 60 = 1 and 90 % 60 = 30.
            durationMinutes = hourOfDay * 60 + minute;
            updateLabels();
        };
        timeText.setOnClickListener(view -> {
            // The picker opens at the hour and minute of selectedTime in 24-hour mode; both
            // pickers share the tag "1" and the timePickerDialog field.
            timePickerDialog = TimePickerDialog.newInstance(timeSetListener,
                    AppUtils.getCalendarField(selectedTime, Calendar.HOUR_OF_DAY),
                    AppUtils.getCalendarField(selectedTime, Calendar.MINUTE),
                    true);
            if (timePickerDialog != null) {
                timePickerDialog.setThemeDark(true);
                timePickerDialog.show(activity.getFragmentManager(), "1");
            }
        });
        durationText = v.findViewById(R.id.actionDuration);
        durationText.setOnClickListener(view -> {
            timePickerDialog = TimePickerDialog.newInstance(durationSetListener, durationMinutes / 60, durationMinutes % 60, true);
            if (timePickerDialog != null) {
                timePickerDialog.setThemeDark(true);
                timePickerDialog.show(activity.getFragmentManager(), "1");
            }
        });

        return v;
    }

    private void updateLabels() {
        timeText.setText(AppUtils.formatTime(selectedTime));
        // Duration is shown as hours and minutes, so 90 minutes fills the format string with 1 and
        // 30.
        durationText.setText(String.format(getString(R.string.format_duration), durationMinutes / 60, durationMinutes % 60));
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.showFab(R.drawable.ic_done, saveClickListener);
        activity.applyLockIcon(lockIcon);
        activity.setBackdropResource(R.drawable.pic_flow);

        // State is reloaded on every resume, so a reused instance never keeps values from a
        // previous entry.
        if (flow == null) {
            activity.setTitleText(getString(R.string.add_flow));
            selectedTime = new Date();
            durationMinutes = 0;
            noteInput.setText(null);
            saveButton.setText(R.string.add);
        } else {
            activity.setTitleText(getString(R.string.mod_flow));
            selectedTime = new Date(flow.getTimestampCreated());
            durationMinutes = flow.getDurate();
            noteInput.setText(LocalCipher.decrypt(flow.getNote(), activity.settings.privateKey));
            saveButton.setText(R.string.modify);
        }
        updateLabels();

        activity.trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }
}
