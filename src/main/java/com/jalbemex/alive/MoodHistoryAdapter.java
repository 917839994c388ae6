/*
 * Shows the user's mood history from FirebaseUI, one row per entry, with its decrypted note,
 * positive and negative labels, a level icon and the date. Only entries created on the current day
 * can be opened for editing. Editing first asks for confirmation, then passes the entry to the
 * MoodCheckerFragment and shows that screen. Views are recycled, so every bind sets or clears the
 * tag, listener and visibility of each optional line.
 */
package com.jalbemex.alive;

import android.view.View;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.ViewHolderMood;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

/**
 * Adapter for mood history. Notes are decrypted for each row with the settings' private key.
 */
class MoodHistoryAdapter extends FirebaseRecyclerAdapter<Mood, ViewHolderMood> {
    final MoodHistoryFragment outer;

    MoodHistoryAdapter(final MoodHistoryFragment outer, final FirebaseRecyclerOptions<Mood> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public ViewHolderMood onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolderMood(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mood, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final ViewHolderMood viewHolderMood, final int position, final Mood mood) {
        // Any bound row means data has arrived, so the loading and empty indicators are hidden on
        // every bind.
        this.outer.progressBar.setVisibility(View.GONE);
        this.outer.emptyLabel.setVisibility(View.GONE);
        final String decrypt = LocalCipher.decrypt(mood.getNote(), this.outer.activity.settings.privateKey);
        viewHolderMood.txtNote.setText(decrypt);
        viewHolderMood.txtNote.setVisibility(TextUtils.isEmpty(decrypt) ? View.GONE : View.VISIBLE);
        // Only an entry created today can be edited. Entries from earlier days go to the else
        // branch.
        if (AppUtils.isSameDay(new Date().getTime(), mood.getTimestampCreated())) {
            viewHolderMood.btnEdit.setVisibility(View.VISIBLE);
            // The database key is copied from the snapshot reference onto the model, so the
            // checker screen can update the existing record instead of creating a new one.
            mood.setKey(this.getRef(position).getKey());
            viewHolderMood.itemView.setTag(mood);
            viewHolderMood.itemView.setOnClickListener(view -> {
                final Mood selectedMood = (Mood) view.getTag();
                // The theme must be a valid index into ResourceIds.textIds. The mood is set on
                // the checker before the checker is shown.
                DialogUtils.createTextMessageDialog(this.outer.activity, R.string.edit, this.outer.getString(R.string.edit_sure) + "\n" + this.outer.getString(R.string.are_you_sure), ResourceIds.textIds[this.outer.activity.settings.theme], (dialogInterface, which) -> {
                    final MoodCheckerFragment checker = this.outer.activity.screens.getParser();
                    checker.editingMood = selectedMood;
                    this.outer.activity.showFragment(checker);
                }).show();
            });
        }
        else {
            // A recycled row may still hold a tag and listener from a same-day entry, so both are
            // cleared.
            viewHolderMood.btnEdit.setVisibility(View.GONE);
            viewHolderMood.itemView.setTag(null);
            viewHolderMood.itemView.setOnClickListener(null);
        }
        // The same key list is joined twice: true yields the positive labels shown after "+", and
        // false yields the negative labels shown after "-". Both use the fragment's good and bad
        // word lists.
        final String joinLabels = AppUtils.joinLabels(mood.getKeys(), true, this.outer.goodWords, this.outer.badWords);
        // An empty result hides the line instead of showing a bare prefix.
        if (TextUtils.isEmpty(joinLabels)) {
            viewHolderMood.txtKeysPlus.setVisibility(View.GONE);
        }
        else {
            viewHolderMood.txtKeysPlus.setVisibility(View.VISIBLE);
            viewHolderMood.txtKeysPlus.setText("+ " + joinLabels);
        }
        final String joinLabels2 = AppUtils.joinLabels(mood.getKeys(), false, this.outer.goodWords, this.outer.badWords);
        if (TextUtils.isEmpty(joinLabels2)) {
            viewHolderMood.txtKeysMinus.setVisibility(View.GONE);
        }
        else {
            viewHolderMood.txtKeysMinus.setVisibility(View.VISIBLE);
            viewHolderMood.txtKeysMinus.setText("- " + joinLabels2);
        }
        // The icon is chosen from the entry's mood level.
        viewHolderMood.imgUser.setImageResource(AppUtils.getMoodIcon(mood.getLevel()));
        viewHolderMood.txtDate.setText(AppUtils.formatDateTime(mood.getTimestampCreated()));
    }
}
