/*
 * Collects one self-evaluation: five radio-group questions scored 7 down to 1 plus a free-text
 * note, submitted from either the add button or the floating button, which share submitListener.
 * Submission is refused with a message until every group has an answer. The note is encrypted with
 * the stored private key when local encryption is on, then the evaluation, a log record and an
 * experience entry are saved through DbPaths before navigating back. onResume clears the note and
 * every answer and resets startTime, so each visit starts blank and the saved timestamp is when
 * the form was last shown.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.jalbemex.alive.data.Evaluation;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.database.DbPaths;

import java.util.Date;

public class EvalFragment extends Fragment {


    private ActivityMain activity;

    /**
     * Becomes the evaluation's timestamp; set in onCreate and reset in every onResume.
     */
    private Date startTime;
    private EditText noteEdit;
    private View.OnClickListener submitListener;
    private ImageView lockIcon;
    private RadioGroup q1Group;
    private RadioGroup q2Group;
    private RadioGroup q3Group;
    private RadioGroup q4Group;
    private RadioGroup q5Group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        startTime = new Date();

        submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns -1 when nothing in a group is checked, so all
                // five questions must be answered.
                if (q1Group.getCheckedRadioButtonId() != -1 && q2Group.getCheckedRadioButtonId() != -1 &&  q3Group.getCheckedRadioButtonId() != -1 &&  q4Group.getCheckedRadioButtonId() != -1 && q5Group.getCheckedRadioButtonId() != -1) {


                    String evalNote = noteEdit.getText().toString();

                    // Only the note is encrypted; the five scores and the timestamp are passed to
                    // Evaluation unencrypted.
                    if (activity.settings.localEncryption)
                        evalNote = LocalCipher.encrypt(evalNote, activity.settings.privateKey);

                    Evaluation eval = new Evaluation(startTime.getTime(), scoreOf(q1Group), scoreOf(q2Group), scoreOf(q3Group), scoreOf(q4Group), scoreOf(q5Group), evalNote);

                    DbPaths.saveEvaluation(eval, activity.currentUser.getUid());
                    DbPaths.saveLog(9, "", 0, activity.currentUser.getUid());
                    DbPaths.logExperience(activity, 80, 5, activity.currentUser.getUid());

                    activity.onBackPressed();
                }
                else {
                    activity.showShortMessage(getString(R.string.eval_no_answer));
                }

            }
        };

    }


    // Maps the checked answer to a score from 7 (first option) down to 1
    private int scoreOf(RadioGroup group) {
        // Example: eval3 checked gives 5. The default 0 covers no check or an id outside eval1 to
        // eval7, and the submit guard already rules out no check.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.eval1:
                return 7;
            case R.id.eval2:
                return 6;
            case R.id.eval3:
                return 5;
            case R.id.eval4:
                return 4;
            case R.id.eval5:
                return 3;
            case R.id.eval6:
                return 2;
            case R.id.eval7:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_eval, container,false);



        lockIcon =  v.findViewById(R.id.img_lock);

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // The same listener is handed to the floating button in onResume, so both controls submit
        // identically.
        v.findViewById(R.id.btn_add).setOnClickListener(submitListener);


        noteEdit = v.findViewById(R.id.edt_note);

        q1Group = v.findViewById(R.id.q1);
        q2Group = v.findViewById(R.id.q2);
        q3Group = v.findViewById(R.id.q3);
        q4Group = v.findViewById(R.id.q4);
        q5Group = v.findViewById(R.id.q5);


        return v;
    }




    @Override
    public void onResume() {

        super.onResume();

        startTime = new Date();

        noteEdit.setText(null);

        activity.hideFab();
        activity.setTitleText(getString(R.string.add_eval));
        // The floating button is set to submit this form for as long as it is shown.
        activity.showFab(R.drawable.ic_done, submitListener);
        activity.applyLockIcon(lockIcon);
        activity.setBackdropResource(R.drawable.pic_forest_dash);

        // Clearing on each resume keeps answers from a previous visit from being submitted again.
        q1Group.clearCheck();
        q2Group.clearCheck();
        q3Group.clearCheck();
        q4Group.clearCheck();
        q5Group.clearCheck();

        activity.trackScreen(getClass().getSimpleName());
    }



    @Override
    public void onStart() {
        super.onStart();

        activity.unlockAppBar(getView());
    }


}
