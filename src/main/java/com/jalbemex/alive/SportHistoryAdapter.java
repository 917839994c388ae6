/*
 * Binds sport entries from a Firebase query into its fragment's list, showing the decrypted note,
 * creation time, duration and a colored percentage measured against 30. Binding reaches into the
 * owning fragment and its activity for the progress bar, the empty label, the private key and the
 * screen density. Rows created today or yesterday get an edit button and a click handler. That
 * handler stores the entry in the fragment and opens a dialog whose delete and edit buttons call
 * back into the fragment.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Sport;
import com.jalbemex.alive.data.ViewHolderSport;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class SportHistoryAdapter extends FirebaseRecyclerAdapter {
    final SportHistoryFragment fragment;

    SportHistoryAdapter(SportHistoryFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        // The raw adapter types are cast here, so holders must come from createSportHolder and
        // every model must be a Sport, or the cast fails.
        this.bindSport((ViewHolderSport) holder, position, (Sport) model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createSportHolder(parent, viewType);
    }

    public ViewHolderSport createSportHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sport, parent, false);
        return new ViewHolderSport(view);
    }

    protected void bindSport(ViewHolderSport holder, int position, Sport sport) {
        // Any bound row means the list has data, so the spinner and empty placeholder are hidden.
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.noRecordsLabel.setVisibility(View.GONE);
        // Notes are stored encrypted and are decrypted with the private key from the activity
        // settings; an empty result hides the note view.
        String note = LocalCipher.decrypt(sport.getNote(), this.fragment.activity.settings.privateKey);
        // Integer percent of a 30 target, truncated: 20 gives 66 and 30 gives 100.
        int percent = sport.getDurate() * 100 / 30;
        holder.txtNote.setText(note);
        holder.txtNote.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        long now = (new Date()).getTime();
        // only entries from today or yesterday can be edited
        if (!AppUtils.isSameDay(now, sport.getTimestampCreated()) && AppUtils.dayDifference(now, sport.getTimestampCreated()) != 1L) {
            holder.btnEdit.setVisibility(View.GONE);
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.btnEdit.setVisibility(View.VISIBLE);
            // The database key is copied onto the model, so the Sport passed through the view tag
            // carries its key to the fragment.
            sport.setKey(this.getRef(position).getKey());
            holder.itemView.setTag(sport);
            holder.itemView.setOnClickListener((view) -> {
                this.fragment.currentSport.sport = (Sport)view.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                LayoutInflater inflater = this.fragment.activity.getLayoutInflater();
                View content = inflater.inflate(R.layout.dialog_edit_delete, null);
                // The positive button is labeled cancel and only closes the dialog; delete and
                // edit hand off to the fragment.
                builder.setCustomTitle(DialogUtils.createHeaderView(this.fragment.activity, this.fragment.activity.getString(R.string.edit), this.fragment.activity.density, R.drawable.ic_edit)).setView(content).setPositiveButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                }).setNegativeButton(R.string.delete, (dialog, which) -> {
                    this.fragment.confirmDelete();
                }).setNeutralButton(R.string.edit, (dialog, which) -> {
                    this.fragment.confirmEdit();
                });
                AlertDialog alertDialog = builder.create();
                // Styling waits for the show listener because an AlertDialog's buttons do not
                // exist until the dialog is shown.
                alertDialog.setOnShowListener((dialog) -> {
                    DialogUtils.styleButton(alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL), (int)(8.0F * this.fragment.activity.density), 0);
                    DialogUtils.styleButton(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), (int)(8.0F * this.fragment.activity.density), 0);
                    DialogUtils.styleButton(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), (int)(8.0F * this.fragment.activity.density), R.drawable.ic_cancel);
                });
                alertDialog.show();
            });
        }

        holder.txtDate.setText(AppUtils.formatDateTime(sport.getTimestampCreated()));
        // Duration is split into two numbers by 60, so 90 shows as 1 and 30.
        holder.txtScore.setText(String.format(this.fragment.getString(R.string.format_duration), sport.getDurate() / 60, sport.getDurate() % 60));
        int background = R.drawable.back_round_orange;
        // Below 95 is orange, above 95 is green and exactly 95 is gray; the initial orange is the
        // fallback.
        if (percent < 95) {
            background = R.drawable.back_round_orange;
        } else if (percent > 95) {
            background = R.drawable.back_round_green;
        } else if (percent == 95) {
            background = R.drawable.back_round_gray;
        }

        holder.txtPercent.setBackgroundResource(background);
        holder.txtPercent.setText(String.valueOf(percent));
    }
}
