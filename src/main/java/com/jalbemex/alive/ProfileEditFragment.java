/*
 * Lets the signed-in user edit their profile name, gender, date of birth and avatar. onStart
 * copies activity.userProfile into the fields and local state, and the picker, gender button and
 * avatar buttons change only that local state. Save compares each local value with the profile,
 * writes the differing ones into activity.userProfile, and if anything changed stores the whole
 * profile in the database. Once the database write succeeds, the profile is applied to local
 * settings and the header is rebound. The avatar can come from a clipart pick through onItemPicked
 * or from the linked Google account's photo.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.database.DbPaths;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileEditFragment extends Fragment implements PickListener {

    private DatePickerDialog datePicker;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private EditText nameField; private TextView dobText, genderText;
    private ActivityMain activity;
    private ImageView genderButton;
    private ImageView iconView;

    /**
     * gender codes are 0 unknown, 1 male and 2 female; birthYear -1 means no date of birth is set,
     * and then month and day are not read.
     */
    private int birthYear, birthMonth, birthDay, gender;

    private String imageUrl;
    /**
     * 0 means no new avatar was chosen, 1 a clipart pick and 2 the Google photo; only a nonzero
     * value lets imageUrl be saved.
     */
    private int imageSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ActivityMain) getActivity();
        imageSource = 0; //default
        View rootView = inflater.inflate(R.layout.frag_profile_edit, container, false);
        nameField = rootView.findViewById(R.id.edt_name);

        dobText = rootView.findViewById(R.id.btnDoB);
        // Month is kept in the same zero-based form that onStart reads from Calendar.MONTH, and is
        // passed back to initialize in that form.
        dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            birthYear = year;
            birthMonth = monthOfYear;
            birthDay = dayOfMonth;
            updateDobText();
        };
        datePicker = DatePickerDialog.newInstance(dateSetListener);
        datePicker.setThemeDark(true);

        dobText.setOnClickListener(v -> {
            if (datePicker != null) {
                // With no stored date the picker opens at today's date.
                if(birthYear == -1)
                {
                    java.util.Calendar cal = new GregorianCalendar();
                    cal.setTime(new Date());
                    datePicker.initialize(dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
                else
                    datePicker.initialize(dateSetListener, birthYear, birthMonth, birthDay);
                datePicker.show(activity.getFragmentManager(), "2");
            }

        });

        rootView.findViewById(R.id.btn_save).setOnClickListener(v -> {
            if (TextUtils.isEmpty(nameField.getText().toString())) {

                showEmptyNameError();
                return;
            }

            //set changes
            boolean edited = false;
            if (!activity.userProfile.getName().equals(nameField.getText().toString())) {
                activity.userProfile.setName(nameField.getText().toString());
                edited = true;
            }

            // Gender code 0 maps to a null string, so cycling back to unknown clears the stored
            // gender.
            if (gender != AppUtils.genderToCode(activity.userProfile.getGender())) {
                String str = null;
                if (gender == 1) {
                    str = "M";
                } else if (gender == 2) {
                    str = "F";
                }

                activity.userProfile.setGender(str);
                edited = true;
            }

            //previous date
            Date oldDob = null;
            // A dob of 0L means unset.
            if (activity.userProfile.getDob() != 0L)
                oldDob = new Date(activity.userProfile.getDob());

            Date changedDob = null;
            if(birthYear != -1)
                changedDob = AppUtils.dateOf(birthYear,birthMonth,birthDay);

            if (changedDob != null) {
                // The date is only ever replaced, never cleared: with birthYear -1 changedDob
                // stays null and the stored dob is left as it is.
                if (oldDob == null || !changedDob.equals(oldDob)) {
                    activity.userProfile.setDob(changedDob.getTime());
                    edited = true;
                }
            }

            // imageSource must be nonzero so that an untouched avatar, where imageUrl is still
            // null, does not count as a change.
            if (!activity.userProfile.getImg().equals(imageUrl) && imageSource != 0) {
                activity.userProfile.setImg(imageUrl);
                edited = true;
            }

            if (!edited) {
                activity.showShortMessage(activity.getString(R.string.no_changes));
                return;
            }

            //if both gender and DOB are set
            if (!TextUtils.isEmpty(activity.userProfile.getGender()) && activity.userProfile.getDob() != 0L)
                activity.syncManager.awardBadge25();

            activity.hideKeyboard();

            //start updating
            DbPaths.profileRef(activity.currentUser.getUid()).setValue(activity.userProfile, (databaseError, databaseReference) -> {
                // The local profile was already modified above; on error only a message is shown
                // and those in-memory changes are kept.
                if (databaseError == null) {
                    AppUtils.applyProfile(activity.settings, activity.userProfile, activity.preferences);
                    activity.bindProfileHeader();
                    activity.showShortMessage(activity.getString(R.string.saved_ok));
                } else
                    activity.showShortMessage(activity.getString(R.string.unexpected_error));
            });

        });

        genderText = rootView.findViewById(R.id.txtGender);
        genderButton = rootView.findViewById(R.id.ibtnGender);
        genderButton.setOnClickListener(v -> {
            // Each tap cycles 0, 1, 2, 0 (unknown, male, female).
            gender += 1;
            if (gender == 3)
                gender = 0;

            updateGenderViews();
        });
        iconView = rootView.findViewById(R.id.imgIcon);

        //loading external buttons
        ImageButton g = rootView.findViewById(R.id.btn_facebook);
        // The button starts hidden and is shown with the Google icon only when the account is
        // linked; the click handler checks the link again.
        g.setVisibility(View.INVISIBLE);

        if (AppUtils.isGoogleLinked(activity.currentUser)) {
            g.setVisibility(View.VISIBLE);
            g.setImageResource(R.drawable.fui_ic_googleg_color_24dp);
        }

        g.setOnClickListener(v -> {
            if (AppUtils.isGoogleLinked(activity.currentUser)) {
                imageSource = 2;
                imageUrl = AppUtils.getPhotoUrl(activity.currentUser);
                // The placeholder shows while the remote photo loads.
                ImageLoader.loadPlaceholder(Glide.with(this), iconView);
                ImageLoader.loadImage(getActivity(), iconView, imageUrl, activity.imageCache);
            }
        });

        Button clipart = rootView.findViewById(R.id.btn_clipart);
        clipart.setOnClickListener(v -> {
            AvatarDialog newFragment = new AvatarDialog();
            newFragment.show(activity.getSupportFragmentManager(), "frag_change_avatar");
        });

        return rootView;
    }

    private void updateDobText() {
        dobText.setText(AppUtils.formatWithPattern("MMM dd, yyyy", AppUtils.dateOf(birthYear, birthMonth, birthDay)));
    }

    private void updateGenderViews() {
        genderButton.setImageResource((gender == 2) ? R.drawable.female_icon : (gender == 1) ? R.drawable.male_icon : R.drawable.ic_help);
        genderText.setText((gender == 2) ? R.string.female : (gender == 1) ? R.string.male : R.string.unknown_gender);

        // The avatar is reloaded with the new gender only when no image has been picked this
        // session, so a chosen avatar is not replaced.
        if (TextUtils.isEmpty(imageUrl))
            ImageLoader.loadAvatar(activity.userProfile.getImg(), iconView, gender, activity.getBaseContext(), activity.imageCache);
    }

    @Override
    public void onStart() {
        super.onStart();

        nameField.setText(activity.userProfile.getName());

        Calendar cal = new GregorianCalendar();
        Date dob = null;
        if (activity.userProfile.getDob() != 0L)
            dob = new Date(activity.userProfile.getDob());

        // Reset on every start so a profile without a dob leaves the picker at today's date.
        birthYear = -1;
        if (dob != null) {
            cal.setTime(dob);
            birthYear = cal.get(Calendar.YEAR);
            birthMonth = cal.get(Calendar.MONTH);
            birthDay = cal.get(Calendar.DAY_OF_MONTH);
            updateDobText();
        }

        // Stored gender is turned into the same 0 to 2 code that the button cycles through.
        gender = AppUtils.genderToCode(activity.userProfile.getGender());

        updateGenderViews();

        ImageLoader.loadAvatar(activity.userProfile.getImg(), iconView, gender, activity.getBaseContext(), activity.imageCache); //by default
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActivityMain) getActivity()).hideFab();
        ((ActivityMain) getActivity()).setTitleText(getString(R.string.title_section_profile_edit));
    }

    @Override
    public void onItemPicked(int itemID, String itemCode) {
        // Clipart is stored as "drawable:" followed by the numeric resource id.
        imageUrl = "drawable:" + itemID;
        imageSource = 1;
        ImageLoader.loadIconResource(Glide.with(this), iconView, itemID, activity.imageCache);
    }

    public void showEmptyNameError() {
        // The name label wobbles alongside the message to mark the field.
        activity.smallBang.wobbleLeft(getView().findViewById(R.id.lblName));
        activity.showLongMessage(getString(R.string.empty_name));
    }
}
