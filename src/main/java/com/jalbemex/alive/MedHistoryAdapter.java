/*
 * Shows the user's meditation history from FirebaseUI, one row per session, with the decrypted
 * note, date, duration and a score badge. A session created today or one day earlier can be opened
 * from its row into an edit/delete dialog. The chosen session is handed to the owning
 * MedHistoryFragment through its request object before either confirm action runs. Rows are
 * recycled, so every bind sets or clears the click state and the badge colour.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Meditation;
import com.jalbemex.alive.data.ViewHolderMeditation;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class MedHistoryAdapter extends FirebaseRecyclerAdapter<Meditation, ViewHolderMeditation> {
    final MedHistoryFragment outer;

    MedHistoryAdapter(final MedHistoryFragment outer, final FirebaseRecyclerOptions<Meditation> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public ViewHolderMeditation onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolderMeditation(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_med, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final ViewHolderMeditation viewHolderMeditation, final int position, final Meditation meditation) {
        this.outer.progressBar.setVisibility(View.GONE);
        this.outer.emptyLabel.setVisibility(View.GONE);
        // The note is stored encrypted and is decrypted with the private key from the activity's
        // settings on every bind. Nothing decrypted is cached between binds.
        final String decrypt = LocalCipher.decrypt(meditation.getNote(), this.outer.activity.settings.privateKey);
        // Integer arithmetic truncates the result: a duration of 19 gives 1900 / 20 = 95, and 20
        // gives 100.
        final int percent = meditation.getDurate() * 100 / 20;
        viewHolderMeditation.txtNote.setText(decrypt);
        // A row with no note text collapses its note line.
        viewHolderMeditation.txtNote.setVisibility(TextUtils.isEmpty(decrypt) ? View.GONE : View.VISIBLE);
        final long time = new Date().getTime();
        // Rows created today or one calendar day earlier stay editable. Anything older falls to
        // the else branch, which shows no edit affordance.
        if (AppUtils.isSameDay(time, meditation.getTimestampCreated()) || AppUtils.dayDifference(time, meditation.getTimestampCreated()) == 1L) {
            viewHolderMeditation.btnEdit.setVisibility(View.VISIBLE);
            // The database key is copied from the snapshot reference onto the model, so the
            // dialog's edit and delete actions know which record to change.
            meditation.setKey(this.getRef(position).getKey());
            // The listener reads the session back from the view's tag rather than from the bound
            // variable, so it always acts on whatever the row currently shows.
            viewHolderMeditation.itemView.setTag(meditation);
            viewHolderMeditation.itemView.setOnClickListener(view -> {
                // The selection must be stored on the fragment's request before the dialog opens,
                // because confirmDelete and confirmEdit run later from the buttons and take
                // nothing else.
                this.outer.request.meditation = (Meditation) view.getTag();
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.activity);
                final View editView = this.outer.activity.getLayoutInflater().inflate(R.layout.dialog_edit_delete, null);
                // Positive closes the dialog, negative goes to the delete confirmation and neutral
                // goes to the edit confirmation. The labels are assigned to match those roles.
                builder.setCustomTitle(DialogUtils.createHeaderView(this.outer.activity, this.outer.activity.getString(R.string.edit), this.outer.activity.density, R.drawable.ic_edit)).setView(editView)
                        .setPositiveButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.cancel())
                        .setNegativeButton(R.string.delete, (dialogInterface, which) -> this.outer.confirmDelete())
                        .setNeutralButton(R.string.edit, (dialogInterface, which) -> this.outer.confirmEdit());
                final AlertDialog dialog = builder.create();
                // getButton returns real buttons only once the dialog is showing, so styling is
                // deferred to the show listener. Each button gets padding of 8 density-scaled
                // pixels, and only the cancel button gets an icon.
                dialog.setOnShowListener(dialogInterface -> {
                    DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), (int) (this.outer.activity.density * 8.0f), 0);
                    DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), (int) (this.outer.activity.density * 8.0f), 0);
                    DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), (int) (this.outer.activity.density * 8.0f), R.drawable.ic_cancel);
                });
                dialog.show();
            });
        }
        else {
            // A recycled row may still carry a tag and listener from an editable session, so both
            // are cleared here.
            viewHolderMeditation.btnEdit.setVisibility(View.GONE);
            viewHolderMeditation.itemView.setTag(null);
            viewHolderMeditation.itemView.setOnClickListener(null);
        }
        viewHolderMeditation.txtDate.setText(AppUtils.formatDateTime(meditation.getTimestampCreated()));
        // The duration is split into whole minutes and the remaining seconds: 125 becomes 2 and 5.
        viewHolderMeditation.txtScore.setText(String.format(this.outer.getString(R.string.format_duration), meditation.getDurate() / 60, meditation.getDurate() % 60));
        int background;
        // Below 95 the badge is orange, above 95 it is green, and exactly 95 (for example, a
        // duration of 19) is gray.
        if (percent < 95) {
            background = R.drawable.back_round_orange;
        }
        else if (percent > 95) {
            background = R.drawable.back_round_green;
        }
        else {
            background = R.drawable.back_round_gray;
        }
        viewHolderMeditation.txtPercent.setBackgroundResource(background);
        viewHolderMeditation.txtPercent.setText(String.valueOf(percent));
    }
}
