/*
 * Lets the user record or edit one mood entry: a level from 0 to 4 picked with five icons, words
 * chosen from a bad or a good list, and a note. Word choices are kept as indices into the string
 * arrays, so the shuffled order of the grid never matters, and MoodWordAdapter reads those lists
 * and the shared click listener to draw and toggle each word. onResume either resets the form or
 * fills it from editingMood, which callers set before showing the fragment. The save listener then
 * either creates a new entry or updates the edited fields, and navigates back.
 */
package com.jalbemex.alive;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.StaggeredTextGridView;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoodCheckerFragment
        extends Fragment
{
    private ActivityMain activity;

    /**
     * Indexed by mood level, so each selectedLevel from 0 to 4 names exactly one icon.
     */
    private final AppCompatImageView[] moodIcons = new AppCompatImageView[5];
    private RadioGroup categoryGroup;
    private EditText noteInput;
    private StaggeredTextGridView wordGrid;
    private ArrayAdapter<String> wordAdapter;
    private ImageView lockIcon;
    private Button addButton;

    String[] badWords;
    String[] goodWords;

    /**
     * Current level from 0 to 4; 2 is the middle icon and the default for a new entry.
     */
    private int selectedLevel = 2;
    /**
     * True while the bad-words category is shown; it decides which word array and index list the
     * click listener and the adapter use.
     */
    boolean isBadFood;

    /**
     * Positions in badWords and goodWords, not in the shuffled grid; e.g. picking the word at
     * badWords[3] and then badWords[1] gives [3, 1].
     */
    ArrayList<Integer> badIndices;
    ArrayList<Integer> goodIndices;

    View.OnClickListener wordClickListener;
    private View.OnClickListener saveClickListener;

    /**
     * Null means create mode; otherwise this entry's level, keys and note are loaded on resume and
     * its key is used on save.
     */
    public Mood editingMood;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        activity = (ActivityMain)getActivity();

        badWords = getResources().getStringArray(R.array.mood_bad);
        goodWords = getResources().getStringArray(R.array.mood_good);

        badIndices = new ArrayList<Integer>();
        goodIndices = new ArrayList<Integer>();

        wordClickListener = view ->
        {
            // The tag holds the word's selected state. MoodWordAdapter always sets it to a Boolean
            // before the view can be clicked.
            Boolean selected = (Boolean)view.getTag();
            view.setBackgroundResource(selected ? R.drawable.back_word : getHighlightResource());
            view.setTag(!selected);

            if (isBadFood)
            {
                // index is a boxed Integer, so remove(index) removes by value rather than by
                // position; with a plain int, unselecting word 3 would remove the fourth element
                // of the list instead.
                Integer index = indexOfWord(badWords, ((TextView)view).getText().toString());
                if (selected)
                    badIndices.remove(index);
                else
                    badIndices.add(index);
            }
            else
            {
                Integer index = indexOfWord(goodWords, ((TextView)view).getText().toString());
                if (selected)
                    goodIndices.remove(index);
                else
                    goodIndices.add(index);
            }
        };

        // Starts empty; refreshWords fills it once a category is known.
        wordAdapter = new MoodWordAdapter(this, getContext(), R.layout.item_word, new ArrayList<String>());

        saveClickListener = view ->
        {
            // Both lists are stored as one string with ",,," between them, e.g. bad [3, 1] and
            // good [0] give "3,1,,,0"; onResume splits it back on the same separator.
            String badKeys = TextUtils.join(",", badIndices);
            String goodKeys = TextUtils.join(",", goodIndices);
            String noteText = noteInput.getText().toString();

            // Encryption happens before either branch, so new and edited notes are stored in the
            // same form.
            if (activity.settings.localEncryption)
                noteText = LocalCipher.encrypt(noteText, activity.settings.privateKey);

            if (editingMood == null)
            {
                // Create mode: stores a new Mood for the current user, then calls saveLog and
                // logExperience for that user and updates the activity's entry counter and badge
                // check.
                DbPaths.saveMood(
                        new Mood(selectedLevel, badKeys + ",,," + goodKeys, noteText),
                        activity.currentUser.getUid());
                DbPaths.saveLog(1, "", 0, activity.currentUser.getUid());
                DbPaths.logExperience(activity, 0, 5, activity.currentUser.getUid());

                activity.getInfoWeb().mood.entries++;
                activity.syncManager.awardBadge21();
            }
            else
            {
                DatabaseReference eventRef = DbPaths.moodRef(((ActivityMain)getActivity()).currentUser.getUid())
                        .child(editingMood.getKey());
                // Note and keys are always written, while level is added only when it differs from
                // the stored one.
                Map<String, Object> eventUpdate = new HashMap<>();
                eventUpdate.put("note", noteText);
                eventUpdate.put("keys", badKeys + ",,," + goodKeys);
                if (editingMood.getLevel() != selectedLevel)
                    eventUpdate.put("level", selectedLevel);
                eventRef.updateChildren(eventUpdate);

                activity.getInfoWeb().mood.edits++;
            }

            // A back stack of [..., MoodHistoryFragment, MoodCheckerFragment] means the history
            // screen sits under this one, so popping returns there; from any other entry point the
            // pop is followed by showing the syncer screen.
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1 &&
                    activity.getSupportFragmentManager().getBackStackEntryAt(
                            activity.getSupportFragmentManager().getBackStackEntryCount() - 2).getName()
                            .equals(MoodHistoryFragment.class.getName()))
            {
                activity.onBackPressed();
            }
            else
            {
                activity.onBackPressed();
                activity.showFragment(activity.screens.getSyncer());
            }
        };
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_mood_checker, container, false);

        lockIcon = view.findViewById(R.id.img_lock);

        // Cancel pops the screen without saving anything.
        view.findViewById(R.id.btn_cancel).setOnClickListener(btn ->
                activity.onBackPressed());

        addButton = (Button)view.findViewById(R.id.btn_add);
        // The same listener is also bound to the floating action button in onResume, so either
        // control saves.
        addButton.setOnClickListener(saveClickListener);

        noteInput = (EditText)view.findViewById(R.id.edt_note);

        moodIcons[0] = (AppCompatImageView)view.findViewById(R.id.mood_1);
        moodIcons[1] = (AppCompatImageView)view.findViewById(R.id.mood_2);
        moodIcons[2] = (AppCompatImageView)view.findViewById(R.id.mood_3);
        moodIcons[3] = (AppCompatImageView)view.findViewById(R.id.mood_4);
        moodIcons[4] = (AppCompatImageView)view.findViewById(R.id.mood_5);
        wordGrid = (StaggeredTextGridView)view.findViewById(R.id.list_feel);
        categoryGroup = (RadioGroup)view.findViewById(R.id.grp_feel);

        // Maps each icon to its level; any id other than the first four falls through to level 4.
        final View.OnClickListener setMoodClickListener = view2 ->
        {
            switch (view2.getId())
            {
                case R.id.mood_1:
                    selectedLevel = 0;
                    break;
                case R.id.mood_2:
                    selectedLevel = 1;
                    break;
                case R.id.mood_3:
                    selectedLevel = 2;
                    break;
                case R.id.mood_4:
                    selectedLevel = 3;
                    break;
                default:
                    selectedLevel = 4;
                    break;
            }

            updateMoodIcons();
        };
        for (AppCompatImageView b : moodIcons)
            b.setOnClickListener(setMoodClickListener);

        // Switching category reshuffles and redraws the grid; the index lists are kept, so choices
        // made in the other category survive.
        categoryGroup.setOnCheckedChangeListener( (radioGroup, i) ->
        {
            isBadFood = i == R.id.btn_bad_food;
            refreshWords();
        } );

        return view;
    }

    @Override
    public void onStart ()
    {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        isBadFood = false;

        activity.hideFab();

        activity.setTitleText(getString(R.string.frag_name_mood_check));

        activity.setBackdropResource(R.drawable.pic_happy_sad);
        activity.showFab(R.drawable.ic_done, saveClickListener);
        activity.applyLockIcon(lockIcon);

        // Selections always start empty and are refilled only from editingMood.
        badIndices.clear();
        goodIndices.clear();

        if (editingMood == null)
        {
            // Create mode clears the note and restarts at the middle level unless the activity
            // asked for a starting mood.
            noteInput.setText(null);
            selectedLevel = 2;

            // initialMood is one-based and 0 means none, so 3 opens at level 2. It is reset
            // here so it applies only once.
            if (activity.initialMood > 0)
            {
                selectedLevel = activity.initialMood - 1;
                activity.initialMood = 0;
            }

            addButton.setText(R.string.add);
        }
        else
        {
            selectedLevel = editingMood.getLevel();
            // Only a value holding exactly one ",,," separator yields two parts; any other layout
            // leaves both lists empty.
            String[] recKeys = TextUtils.split(editingMood.getKeys(), ",,,");
            if (recKeys.length == 2)
            {
                parseIndices(recKeys[0], badIndices);
                parseIndices(recKeys[1], goodIndices);
            }
            noteInput.setText(LocalCipher.decrypt(editingMood.getNote(), activity.settings.privateKey));

            addButton.setText(R.string.modify);
        }

        final Handler handler = new Handler();
        // After 300 ms the icons are tinted and the radio group is checked to match the level;
        // check() fires the change listener only when the selection changes, so the two lines
        // after it set the category and refresh the grid for the case where the button was already
        // checked.
        handler.postDelayed(() ->
        {
            updateMoodIcons();

            isBadFood = categoryGroup.getCheckedRadioButtonId() == R.id.btn_bad_food;
            refreshWords();
        }, 300);

        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onPause ()
    {
        super.onPause();

        //clear the grayscale filters on the mood icons
        for (AppCompatImageView moodIcon : moodIcons)
            moodIcon.getDrawable().setColorFilter(null);
    }

    int getHighlightResource ()
    {
        // The theme must be a valid index into ResourceIds.drawableIds.
        return ResourceIds.drawableIds[activity.settings.theme];
    }

    /**
     * Linear search that returns the position of the first match, or -1 when the word is absent.
     */
    int indexOfWord (String[] wordArray, String word)
    {
        for (int i = 0; i < wordArray.length; ++i)
        {
            if (wordArray[i].equals(word))
                return i;
        }

        return -1;
    }

    /**
     * Replaces the grid contents with a fresh shuffle of the current category's words and sets the
     * adapter on the grid again.
     */
    private void refreshWords ()
    {
        wordAdapter.clear();

        if (isBadFood)
            wordAdapter.addAll(pickRandomWords(badWords));
        else
            wordAdapter.addAll(pickRandomWords(goodWords));

        wordGrid.setAdapter(wordAdapter);
    }

    /**
     * Returns a shuffled copy of names: each step draws a random remaining word and removes it, so
     * three words are drawn from 3, then 2, then 1 candidates and none repeats. An empty array
     * gives an empty result without calling the random generator.
     */
    private String[] pickRandomWords (String[] names)
    {
        String[] finalNames = new String[names.length];
        ArrayList<String> possibleNames = new ArrayList<>();
        Collections.addAll(possibleNames, names);

        for (int i = 0; i < finalNames.length; ++i)
        {
            int r = activity.random.nextInt(possibleNames.size());
            finalNames[i] = possibleNames.get(r);
            possibleNames.remove(r);
        }

        return finalNames;
    }

    /**
     * Shows the selected level's icon in full colour and greys every other icon with a
     * zero-saturation color matrix, then checks the category that matches the level.
     */
    private void updateMoodIcons ()
    {
        for (int i = 0; i < moodIcons.length; ++i)
        {
            if (i == selectedLevel)
            {
                moodIcons[i].getDrawable().setColorFilter(null);
            }
            else
            {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0f);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);

                moodIcons[i].getDrawable().setColorFilter(cf);
            }
        }

        // Levels 0 and 1 count as bad, 2 to 4 as good.
        categoryGroup.check(selectedLevel < 2 ? R.id.btn_bad_food : R.id.btn_good_food);
    }


    /**
     * Appends each comma-separated integer in csv to keys; empty pieces are skipped and a
     * non-numeric piece is logged and dropped, so one bad value does not lose the rest.
     */
    private void parseIndices (String csv, ArrayList<Integer> keys)
    {
        if (!TextUtils.isEmpty(csv))
        {
            String[] values = TextUtils.split(csv, ",");
            for (String s : values)
                if (!TextUtils.isEmpty(s))
                    try
                    {
                        keys.add(Integer.parseInt(s));
                    }
                    catch (Exception e)
                    {
                        ThrowableExtension.printStackTrace(e);
                    }
        }
    }
}
