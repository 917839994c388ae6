/*
 * A form that adds or edits one sleep entry with a start time, a duration in minutes and a note.
 * When the public sleep field is null it creates a new entry; otherwise it edits that entry.
 * onResume reloads date, duration and note from sleep, or resets them, on every resume. The time
 * and duration pickers update those fields and refresh the labels. The save listener is used by
 * both the add button and the FAB. It optionally encrypts the note, then either writes a new Sleep
 * with its logs or sends only the changed fields as an update, and goes back.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Sleep;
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

public class SleepFragment extends Fragment {

    private ActivityMain activity;

    private TextView timeText;
    private TextView durationText;
    private Button addButton;
    private ImageView lockIcon;
    private EditText noteInput;

    /**
     * Start of the sleep; the time picker changes only the hour and minute of this Date.
     */
    private Date date;
    public boolean yesterday;
    public Sleep sleep;
    /**
     * Total minutes; for example, a picked 7:30 gives 7 * 60 + 30 = 450.
     */
    private int duration;

    private com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener timeSetListener;
    private com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener durationSetListener;
    private TimePickerDialog timePicker;
    private View.OnClickListener saveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity ();

        date = new Date ();
        duration = 0;

        saveListener = (v) -> {
            String note = noteInput.getText().toString();
            // Encrypts the note only when local encryption is enabled in the settings.
            if(activity.settings.localEncryption)note = LocalCipher.encrypt(note,
                    activity.settings.privateKey);
            if(sleep == null){
                Sleep s = new Sleep(date.getTime(), duration, note);
                // An entry for the previous day costs coins and is moved back by one day
                if(yesterday) {
                    ToolsUserStatus.getInstance().modifyMoney(activity,-3);
                    // One day in milliseconds: 24 * 60 * 60 * 1000.
                    long shift = 86400000L;
                    s.setTimestampCreated(s.getTimestampCreated() - shift);
                    // Keeps newFirst in step with the timestamp: a newFirst of -T becomes -(T -
                    // shift), which matches the -time form the edit branch writes.
                    s.setNewFirst(s.getNewFirst() + shift);
                }
                DbPaths.saveSleep(s, activity.currentUser.getUid());
                DbPaths.saveLog(5,"",0, activity.currentUser.getUid());
                DbPaths.logExperience(activity, 72, 5, activity.currentUser.getUid());
                activity.getInfoWeb().sleep.entries++;
            } else {
                // Updates the existing entry in place, addressed by its key under the user's sleep
                // node.
                DatabaseReference query = DbPaths.sleepRef(((ActivityMain) getActivity()).currentUser.getUid()).child(sleep.getKey());
                Map<String, Object> d = new HashMap<>();
                d.put("note", note);
                // The note is always sent; duration is sent only when it differs from the stored
                // value.
                if(duration != sleep.getDurate())d.put("durate", duration);
                // A changed start time rewrites both timestampCreated and its negated newFirst so
                // the two stay consistent.
                if(date.getTime() != sleep.getTimestampCreated()) {
                    d.put("timestampCreated", date.getTime());
                    d.put("newFirst", -date.getTime());
                }
                query.updateChildren(d);
                activity.getInfoWeb().sleep.edits++;
            }
            // Both branches leave the form after saving.
            activity.onBackPressed();
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_sleep, container, false);

        lockIcon = v.findViewById(R.id.img_lock);
        v.findViewById(R.id.btn_cancel).setOnClickListener(v1 -> activity.onBackPressed());
        addButton = (Button) v.findViewById(R.id.btn_add);
        addButton.setOnClickListener(saveListener);
        noteInput = v.findViewById(R.id.edt_note);

        // The listeners are assigned here before any picker can be opened from the clicks below.
        timeSetListener = (view12, hourOfDay1, minute1, second1) -> {
            date = AppUtils.timeOfDay(date, hourOfDay1, minute1);
            updateTexts();
        };
        durationSetListener = (view12, hourOfDay1, minute1, second1) -> {
            duration = hourOfDay1 * 60 + minute1;
            updateTexts();
        };
        timeText = v.findViewById(R.id.actionTime);
        timeText.setOnClickListener(v12 -> {
            timePicker = TimePickerDialog.newInstance(timeSetListener,
                    AppUtils.getCalendarField(date, Calendar.HOUR_OF_DAY),
                    AppUtils.getCalendarField(date, Calendar.MINUTE), true);
            if (timePicker != null) {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "1");
            }
        });
        durationText = v.findViewById(R.id.actionDuration);
        durationText.setOnClickListener(v13 -> {
            // Presets the picker by splitting the stored minutes; for example, 450 opens at 7
            // hours and 30 minutes.
            timePicker = TimePickerDialog.newInstance(durationSetListener, duration / 60, duration % 60, true);
            if (timePicker != null) {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "1");
            }
        });
        return v;
    }

    private void updateTexts() {
        timeText.setText(AppUtils.formatTime(date));
        durationText.setText(
                String.format(getString(R.string.format_duration), duration / 60, duration % 60));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The FAB runs the same save path as the add button.
        activity.showFab(R.drawable.ic_done, saveListener);
        activity.applyLockIcon(lockIcon);
        activity.setBackdropResource(R.drawable.pic_sleep);
        // Runs on every resume, so values picked before a pause are replaced by the stored entry
        // or by defaults.
        if(sleep == null){
            activity.setTitleText(getString(R.string.add_sleep));
            date = new Date ();
            duration = 0;
            noteInput.setText(null);
            addButton.setText(R.string.add);
        } else {
            activity.setTitleText(getString(R.string.mod_sleep));
            date = new Date(sleep.getTimestampCreated());
            duration = sleep.getDurate();
            noteInput.setText(LocalCipher.decrypt(sleep.getNote(), activity.settings.privateKey));
            addButton.setText(R.string.modify);
        }
        // Refreshes both labels after date and duration have been set above.
        updateTexts();
        activity.trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }
}
