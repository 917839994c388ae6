/*
 * Lets the user type a definition of happiness as three words, reorder them, save them and see
 * their saved definitions in a list. The `words` array mirrors the three input fields:
 * `readInputs` copies field text into it and `showInputs` copies it back. `onCreate` builds the
 * swap listener that `onCreateView` attaches to the two down buttons. Each `onResume` builds a
 * fresh database-backed adapter and starts it, and `onStop` stops it. Saving joins the three words
 * into one string, which is encrypted first when local encryption is on, and stores it under the
 * current user's uid.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbemex.alive.data.Definition;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

import java.util.Locale;

/** Happiness is different for each of us.  Save your own definition here */
public class DefinitionHappyFragment extends Fragment {
    /**
     * Cast from the host in `onCreate`; it supplies settings, the current user and the shared
     * toolbar and FAB helpers.
     */
    ActivityMain activity;
    private RecyclerView definitionList;
    /**
     * Filled in `onCreateView`, where index 0 to 2 match the fields top to bottom and the same
     * indexes in `words`.
     */
    private final TextInputEditText[] inputs = new TextInputEditText[3];
    /**
     * Holds one entry per input, so its length must stay 3; it is replaced by a new empty array on
     * each resume and on clear.
     */
    String[] words;
    long count;
    private View.OnClickListener inputClickListener;
    private ImageView lockImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        count = 0L;
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = ((ActivityMain) getActivity());

        // Built here because `onCreate` runs before `onCreateView`, which hands this same listener
        // to both down buttons.
        inputClickListener = view -> {
            // Swaps the texts of the input at the tag's index and the input below it;
            // the focus moves along with the text.
            readInputs();
            // The tag is 0 or 1, so `i + 1` is at most 2. For example, tag 1 swaps the second and
            // third fields.
            int i = (int) view.getTag();
            if (inputs[i].hasFocus()) {
                inputs[i + 1].requestFocus();
            } else if (inputs[i + 1].hasFocus()) {
                inputs[i].requestFocus();
            }
            // Both values are read from the views, not from `words`, so the swap needs no
            // temporary variable.
            words[i] = inputs[i + 1].getText().toString();
            words[i + 1] = inputs[i ].getText().toString();
            showInputs();
        };
    }

    /**
     * Run before `words` is changed, so any typing not yet copied is kept when `showInputs`
     * rewrites the fields.
     */
    private void readInputs() {
        for (int i = 0; i < inputs.length; i++) {
            words[i] = inputs[i].getText().toString();
        }
    }

    /**
     * Entries left null by a fresh array show as empty fields, since `TextView` treats null text
     * as empty.
     */
    void showInputs() {
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setText(words[i]);
        }
    }

    /**
     * Only builds the adapter for the query; the caller must attach it and call `startListening`.
     */
    private void loadDefinitions(Query query) {
        FirebaseRecyclerOptions<Definition> options =
                new FirebaseRecyclerOptions.Builder<Definition>()
                        .setQuery(query, Definition.class)
                        .build();
        definitionAdapter = new HappyDefinitionsAdapter(this, options);
    }

    /**
     * Replaced on every resume, so it always refers to the adapter currently attached to the list.
     */
    private FirebaseRecyclerAdapter<Definition, SimpleViewHolder> definitionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_def_happy, container, false);
        lockImage = (ImageView) v.findViewById(R.id.img_lock);

        // The tags tell the shared listener which pair to swap: `down1` swaps fields 0 and 1, and
        // `down2` swaps fields 1 and 2.
        View down1 = v.findViewById(R.id.down1);
        down1.setTag(0);
        down1.setOnClickListener(inputClickListener);
        View down2 = v.findViewById(R.id.down2);
        down2.setTag(1);
        down2.setOnClickListener(inputClickListener);
        inputs[0] = (TextInputEditText) v.findViewById(R.id.edt1);
        inputs[1] = (TextInputEditText) v.findViewById(R.id.edt2);
        inputs[2] = (TextInputEditText) v.findViewById(R.id.edt3);
        definitionList = (RecyclerView) v.findViewById(R.id.rv_defs);
        definitionList.setLayoutManager(new LinearLayoutManager(activity));
        v.findViewById(R.id.btn_clear).setOnClickListener(view -> {
            words = new String[3];
            showInputs();
        });
        v.findViewById(R.id.btn_add).setOnClickListener(view -> {
            readInputs();
            // All three words are required; if any is missing, a warning is shown in the dialog
            // style of the current theme and nothing is saved.
            if (TextUtils.isEmpty(words[0]) || TextUtils.isEmpty(words[1]) || TextUtils.isEmpty(words[2])) {
                DialogUtils.showAlert(activity, ResourceIds.textIds[activity.settings.theme], R.string.warn_def);
            } else {
                // For example, "a", "b" and "c" become "a<s!l>b<s!l>c", a single string holding
                // all three words.
                String data = TextUtils.join("<s!l>", words);
                DbPaths.saveDefinition(
                        activity.settings.localEncryption ? LocalCipher.encrypt(data, activity.settings.privateKey) : data,
                        activity.currentUser.getUid());
                // Runs only after a save, recording a log entry and experience for the same uid.
                DbPaths.saveLog(10, "", 0,activity.currentUser.getUid() );
                DbPaths.logExperience(activity,81, 20, activity.currentUser.getUid());
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_your_happy));
        // The previous adapter is stopped before it is replaced, so its database listener does not
        // keep running.
        if (definitionAdapter != null) {
            definitionAdapter.stopListening();
        }
        loadDefinitions(DbPaths.definitionsRef(activity.currentUser.getUid()).orderByChild("newFirst"));
        definitionList.setAdapter(definitionAdapter);
        definitionAdapter.startListening();
        // Each resume starts with empty fields.
        words = new String[3];
        showInputs();
        activity.applyLockIcon(lockImage);
        activity.trackScreen(getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().happiness++;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with `startListening` in `onResume`, so the list gets no updates while the
        // fragment is stopped.
        definitionAdapter.stopListening();
    }
}
