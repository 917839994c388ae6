/*
 * Lets the user select words from a good or a bad list, shows a score, and saves a Food entry with
 * a note, either as a new record or as an edit of food. onResume resets both selection lists and,
 * when editing, parses the stored keys back into them. After a 300 ms delay it fills the word grid
 * through WordAdapter and attaches the radio listener. The word click listener toggles a word's
 * index in the active list, and the save listener encodes both lists into one comma-separated
 * string before writing. food and copyMode are public and are read on resume and on save.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.ToolsUserStatus;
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

public class FoodEditFragment extends Fragment {

    /**
     * When null, a save creates a new entry; otherwise only this entry's note and keys are
     * updated, under its key.
     */
    public Food food;
    /**
     * Checked only when food is null: the new entry is moved back one day and money is deducted.
     */
    public boolean copyMode;
    /**
     * WordAdapter tests contains() against this string, so good words 15 and 16, and any word that
     * is a substring of it, get the cancel color.
     */
    String boldWords;
    String[] badFoodNames;
    String[] goodFoodNames;
    boolean badMode;
    View.OnClickListener wordClickListener;
    /**
     * Both lists hold indices into badFoodNames and goodFoodNames; WordAdapter reads them to mark
     * selected words.
     */
    ArrayList<Integer> badSelected;
    ArrayList<Integer> goodSelected;

    private ActivityMain activity;
    private StaggeredTextGridView wordGrid;
    private RadioGroup feelGroup;
    private TextView scoreText;
    private EditText noteInput;
    private ArrayList<String> wordList;
    private ArrayAdapter<String> wordAdapter;
    private ImageView lockIcon;
    private Button addButton;
    private RadioButton goodFoodButton;
    private View.OnClickListener saveListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain)getActivity();

        badFoodNames = getResources().getStringArray(R.array.bad_food);
        goodFoodNames = getResources().getStringArray(R.array.good_food);
        boldWords = "**" + goodFoodNames[15] + "**" + goodFoodNames[16] + "**";

        badSelected = new ArrayList<>();
        goodSelected = new ArrayList<>();
        wordList = new ArrayList<>();

        wordClickListener = (view) -> {
            // The tag holds whether the word is currently selected, and it is flipped on each
            // click.
            Boolean isDone = (Boolean) view.getTag();

            view.setBackgroundResource(isDone ? R.drawable.back_word : getWordBackground());
            view.setTag(!isDone);
            Integer wordIndex;

            if (badMode) {
                wordIndex = indexOfWord(badFoodNames, ((TextView)view).getText().toString());
                if (isDone) {
                    // Because wordIndex is a boxed Integer, remove() takes out that value rather
                    // than the element at that position.
                    badSelected.remove(wordIndex);
                } else {
                    badSelected.add(wordIndex);
                }
            } else {
                wordIndex = indexOfWord(goodFoodNames, ((TextView)view).getText().toString());
                if (isDone) {
                    goodSelected.remove(wordIndex);
                } else goodSelected.add(wordIndex);
            }
            updateScore();
        };

        wordAdapter = new WordAdapter(this, getContext(), R.layout.item_word, wordList);

        saveListener = (v) -> {
            // bad food indices are stored shifted by 30 after the good ones
            StringBuilder badString = new StringBuilder();
            for (int bad : badSelected) {
                badString.append(",");
                badString.append(bad + 30);
            }

            // For example, good [2,5] and bad [1] give "2,5,31"; with no good words the string
            // starts with a comma, and onResume skips the empty piece.
            String keys = TextUtils.join(",", goodSelected) + badString.toString();
            String note = noteInput.getText().toString();
            // The note is encrypted only when localEncryption is set, while onResume always calls
            // decrypt with privateKey.
            if (activity.settings.localEncryption) {
                note = LocalCipher.encrypt(note, activity.settings.privateKey);
            }
            if (food == null) {
                Food f = new Food(keys, note);
                // Moves timestampCreated back and newFirst forward by one day (86400000 ms), so
                // the two values shift in opposite directions, and modifyMoney is called with -3.
                if (copyMode) {
                    ToolsUserStatus.getInstance().modifyMoney(activity, -3);
                    f.setTimestampCreated(f.getTimestampCreated() - 86400000L);
                    f.setNewFirst(f.getNewFirst() + 86400000L);
                }
                DbPaths.saveFood(f, activity.currentUser.getUid());
                DbPaths.saveLog(4, "", 0, activity.currentUser.getUid());
                DbPaths.logExperience(activity, 70, 5, activity.currentUser.getUid());
                ++activity.getInfoWeb().food.entries;
            } else {
                // updateChildren touches only note and keys, leaving the entry's other fields as
                // they were.
                DatabaseReference entryRef = DbPaths.foodRef(((ActivityMain) getActivity()).currentUser.getUid()).child(food.getKey());
                Map<String, Object> editMap = new HashMap<>();
                editMap.put("note", note);
                editMap.put("keys", keys);
                entryRef.updateChildren(editMap);

                ++activity.getInfoWeb().food.edits;
            }
            // Both the add and edit paths leave the screen after saving.
            activity.onBackPressed();
        };
    }

    int getWordBackground() {
        // The current theme index picks the drawable used for selected words.
        return ResourceIds.drawableIds[activity.settings.theme];
    }

    /**
     * Uses a linear search by equals and returns -1 when the word is absent.
     */
    int indexOfWord(String[] wordArray, String word) {
        for (int i = 0; i < wordArray.length; i++) {
            if (wordArray[i].equals(word)) return i;
        }
        return -1;
    }

    private void updateScore() {
        // The score starts at 20, adds one per good word and subtracts one per bad word, so 3 good
        // and 1 bad give 22.
        scoreText.setText(Integer.toString(20 + goodSelected.size() - badSelected.size()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_food, container, false);

        lockIcon = (ImageView) rootView.findViewById(R.id.img_lock);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener((v) -> activity.onBackPressed());

        addButton = (Button) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(saveListener);

        noteInput = (EditText) rootView.findViewById(R.id.edt_note);
        wordGrid = (StaggeredTextGridView) rootView.findViewById(R.id.list_feel);
        feelGroup = (RadioGroup) rootView.findViewById(R.id.grp_feel);
        goodFoodButton = (RadioButton) rootView.findViewById(R.id.btn_good_food);
        scoreText = (TextView) rootView.findViewById(R.id.val_score);

        return rootView;
    }

    private RadioGroup.OnCheckedChangeListener createFeelListener() {
        return (group, checkedId) -> {
            // Switching the radio button changes badMode and reshuffles the grid for the other
            // list.
            badMode = (checkedId == R.id.btn_bad_food);
            refreshWords();
        };
    }

    private void refreshWords() {
        wordAdapter.clear();
        if (badMode) wordAdapter.addAll(pickRandomWords(badFoodNames));
        else wordAdapter.addAll(pickRandomWords(goodFoodNames));
        wordGrid.setAdapter(wordAdapter);
    }

    /**
     * Draws without replacement, so the result is every word in random order and has the same
     * length as the input.
     */
    private String[] pickRandomWords(String[] allWords) {
        String[] result = new String[allWords.length];
        ArrayList<String> tempList = new ArrayList<>();
        Collections.addAll(tempList, allWords);
        for (int i = 0; i < result.length; i++) {
            int pos = activity.random.nextInt(tempList.size());
            result[i] = tempList.get(pos);
            tempList.remove(pos);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Good mode is forced on every resume; the check is set before the delayed runnable
        // attaches the radio listener, so it does not trigger a refresh.
        badMode = false;
        goodFoodButton.setChecked(true);
        activity.showFab(R.drawable.ic_done, saveListener);
        activity.applyLockIcon(this.lockIcon);
        activity.setBackdropResource(R.drawable.pic_good_food);

        wordList.clear();
        badSelected.clear();
        goodSelected.clear();

        if (food == null) {
            activity.setTitleText(getString(R.string.add_food));
            noteInput.setText(null);
            addButton.setText(R.string.add);
        } else {
            activity.setTitleText(getString(R.string.mod_food));
            // Pieces of 30 or more go to the bad list after subtracting 30, so "2,5,31" gives good
            // [2,5] and bad [1]; pieces that fail to parse only print a stack trace.
            String[] keys = TextUtils.split(food.getKeys(), ",");
            for (String id : keys) {
                if (!TextUtils.isEmpty(id)) {
                    try {
                        int valFeel = Integer.parseInt(id);
                        if (valFeel >= 30){
                            valFeel -= 30;
                            badSelected.add(valFeel);
                        }
                        else goodSelected.add(valFeel);
                    }
                    catch(Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            noteInput.setText(LocalCipher.decrypt(food.getNote(), activity.settings.privateKey));
            addButton.setText(R.string.modify);
        }

        // After 300 ms this fills the grid, attaches the radio listener and shows the score for
        // the restored selections.
        new Handler().postDelayed(() -> {
            refreshWords();
            feelGroup.setOnCheckedChangeListener(createFeelListener());
            updateScore();

        }, 300);

        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the listener that the delayed runnable in onResume attached.
        feelGroup.setOnCheckedChangeListener(null);
    }
}
