/*
 * Adds a new meditation record, or edits the one placed in the public meditation field before the
 * fragment resumes. onResume fills the start time, duration and note from that record, or resets
 * them for a new one. Two time pickers change startDate and durationMinutes and refresh the
 * labels. One save listener is shared by the save button and the activity's floating button. It
 * encrypts the note when local encryption is on, then writes a new record with its log and
 * experience entries or sends only the changed fields. It then closes the screen through
 * onBackPressed.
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

import com.jalbemex.alive.data.Meditation;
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

/**
 * Редактирование записи о медитации
 */
public class MeditationEditFragment extends Fragment {

    // редактируемая медитация, null - новая запись
    public Meditation meditation;
    /**
     * Read only when adding: a backdated new record costs 3 money and is dated one day earlier.
     */
    public boolean backdated;
    private ActivityMain activity;
    private Date startDate;
    /**
     * Whole minutes. Because the value comes from a 24-hour time picker, it stays within 0 to
     * 1439.
     */
    private int durationMinutes;
    private EditText noteEdit;
    private TextView timeText, durationText;
    private View.OnClickListener saveClickListener;
    private ImageView lockIcon;
    private TimePickerDialog timePicker;
    private Button saveButton;

    private com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener startTimeListener, durationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        startDate = new Date();
        durationMinutes = 0;

        // СОХРАНИТЬ результаты
        saveClickListener = v -> {
            String s = noteEdit.getText().toString();
            // The note is encrypted before both insert and update, so with localEncryption on the
            // stored note is always ciphertext.
            if (activity.settings.localEncryption) {
                s = LocalCipher.encrypt(s, activity.settings.privateKey);
            }
            if (meditation == null) {
                Meditation m = new Meditation(startDate.getTime(), durationMinutes, s);
                if (backdated) {
                    // внеурочное время медитации - задним числом списываем часть средств
                    // дата будет 'вчера'
                    ToolsUserStatus.getInstance().modifyMoney(activity, -3);
                    // 86400000 ms is 24 × 60 × 60 × 1000, one day. The start moves to the same
                    // time yesterday, while newFirst is shifted by the same amount in the other
                    // direction.
                    m.setTimestampCreated(m.getTimestampCreated() - 86400000L);
                    m.setNewFirst(m.getNewFirst() + 86400000L);
                }
                // Adding writes the record, a log entry and an experience entry, then increments
                // the entry counter; editing below increments only the edit counter.
                DbPaths.saveMeditation(m, activity.currentUser.getUid());
                DbPaths.saveLog(7, "", 0, activity.currentUser.getUid());
                DbPaths.logExperience(activity, 71, 5, activity.currentUser.getUid());
                activity.getInfoWeb().meditation.entries++;
            } else {
                DatabaseReference query = DbPaths.meditationRef(((ActivityMain) getActivity()).currentUser.getUid()).child(meditation.getKey());
                // Only changed fields go into the update, except the note, which is always
                // written. For example, changing just the duration from 20 to 30 sends note and
                // durate and leaves both timestamps untouched.
                Map<String, Object> result = new HashMap<>();
                result.put("note", s);
                if (durationMinutes != meditation.getDurate()) {
                    result.put("durate", durationMinutes);
                }
                if (startDate.getTime() != meditation.getTimestampCreated()) {
                    result.put("timestampCreated", startDate.getTime());
                    result.put("newFirst", -startDate.getTime());
                }
                query.updateChildren(result);
                activity.getInfoWeb().meditation.edits++;
            }
            // Saving always leaves the screen, whether the record was added or edited.
            activity.onBackPressed();
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_med, container, false);
        lockIcon = view.findViewById(R.id.img_lock);
        view.findViewById(R.id.btn_cancel). setOnClickListener(v -> activity.onBackPressed());
        saveButton = view.findViewById(R.id.btn_add);
        saveButton.setOnClickListener(saveClickListener);
        noteEdit = view.findViewById(R.id.edt_note);

        // диалоги времени
        startTimeListener = (tp, h, m, s) -> {
            // Only the time of day is picked; startDate is replaced by the result of
            // AppUtils.timeOfDay for the chosen hour and minute.
            startDate = AppUtils.timeOfDay(startDate, h, m);
            refreshTimeViews();
        };
        durationListener = (tp, h, m, s) -> {
            // For example, 1 h 25 min gives 85; refreshTimeViews splits it back into 85 / 60 = 1
            // and 85 % 60 = 25.
            durationMinutes = h * 60 + m;
            refreshTimeViews();
        };

        timeText = view.findViewById(R.id.actionTime);
        timeText.setOnClickListener(v -> {
            // Opens on startDate's current hour and minute in 24-hour mode. Both pickers share the
            // timePicker field and the tag "1".
            timePicker = TimePickerDialog.newInstance(
                    startTimeListener,
                    AppUtils.getCalendarField(startDate, Calendar.HOUR_OF_DAY),
                    AppUtils.getCalendarField(startDate, Calendar.MINUTE),
                    true
            );
            if (timePicker != null) {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "1");
            }
        });

        durationText = view.findViewById(R.id.actionDuration);
        durationText.setOnClickListener(v -> {
            // The duration reuses a time-of-day picker, so its hours and minutes are read as a
            // length rather than a clock time.
            timePicker = TimePickerDialog.newInstance(
                    durationListener,
                    durationMinutes / 60,
                    durationMinutes % 60,
                    true
            );
            if (timePicker != null) {
                timePicker.setThemeDark(true);
                timePicker.show(activity.getFragmentManager(), "1");
            }
        });

        return view;
    }

    private void refreshTimeViews() {
        timeText.setText(AppUtils.formatTime(startDate));
        durationText.setText(
                String.format(
                        getString(R.string.format_duration),
                        durationMinutes / 60,
                        durationMinutes % 60
                )
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showFab(R.drawable.ic_done, saveClickListener);
        activity.applyLockIcon(lockIcon);
        activity.setBackdropResource(R.drawable.pic_meditation);

        // Если медитация не задана - все поля пустые, это добавление медитации
        if (meditation == null) {
            activity.setTitleText(getString(R.string.add_med));
            // This runs on every resume, so the fields are rebuilt from the meditation field each
            // time the screen comes back.
            startDate = new Date();
            durationMinutes = 0;
            noteEdit.setText(null);
            saveButton.setText(R.string.add);
        } else {
            // Если медитация есть, это модификация медитации
            activity.setTitleText(getString(R.string.mod_med));
            startDate = new Date(meditation.getTimestampCreated());
            durationMinutes = meditation.getDurate();
            // In edit mode the note field shows the stored note, decrypted.
            noteEdit.setText(LocalCipher.decrypt(meditation.getNote(), activity.settings.privateKey));
            saveButton.setText(R.string.modify);
        }
        refreshTimeViews();
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }
}
