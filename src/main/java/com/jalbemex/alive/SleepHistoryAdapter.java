/*
 * Binds each Sleep entry into an item_sleep row showing the decrypted note, the date, the duration
 * in hours and minutes, and a colored percentage of an eight-hour night. Entries created today or
 * one day earlier can be edited. Tapping such a row stores the entry, with its database key, in
 * the fragment's edit request and opens a dialog whose buttons call the fragment's delete or edit
 * methods. Any bind hides the fragment's progress bar and empty label.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Sleep;
import com.jalbemex.alive.data.ViewHolderSleep;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class SleepHistoryAdapter extends FirebaseRecyclerAdapter<Sleep, ViewHolderSleep> {

    final SleepHistoryFragment fragment;

    SleepHistoryAdapter(SleepHistoryFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public ViewHolderSleep onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_sleep, parent, false);
        return new ViewHolderSleep(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolderSleep holder, int position, Sleep entry) {

        // Binding any row shows the list has entries, so both placeholders go away.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.emptyLabel.setVisibility(View.GONE);

        // The note is decrypted with the key from the activity's settings; an empty result hides
        // the note view.
        final String note = LocalCipher.decrypt(entry.getNote(), fragment.activity.settings.privateKey);
        // duration is in minutes; 480 minutes (8 hours) counts as 100%
        final int percent = entry.getDurate() * 100 / 480;

        holder.txtNote.setText(note);
        holder.txtNote.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

        // A single "now" serves both the same-day check and the day-difference check.
        long nowL = new Date().getTime();

        // The edit window covers entries from today and from one day back; older entries get no
        // edit button and no row click.
        if (AppUtils.isSameDay(nowL, entry.getTimestampCreated()) ||
                AppUtils.dayDifference(nowL, entry.getTimestampCreated()) == 1) {

            holder.btnEdit.setVisibility(View.VISIBLE);
            // The database key is copied into the entry so the fragment's edit and delete know
            // which node to change. The click handler then reads the entry back from the row's
            // tag.
            entry.setKey(getRef(position).getKey());
            holder.itemView.setTag(entry);

            holder.itemView.setOnClickListener(view -> {
                // The tapped entry becomes the target of whichever edit or delete follows.
                fragment.editRequest.sleep = (Sleep) view.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                View dialogView = fragment.activity.getLayoutInflater().inflate(R.layout.dialog_edit_delete, null);
                // The positive button is labelled cancel and only closes the dialog; the negative
                // button deletes and the neutral button edits through the fragment.
                builder.setCustomTitle(DialogUtils.createHeaderView(fragment.activity,
                        fragment.activity.getString(R.string.edit), fragment.activity.density, R.drawable.ic_edit))
                        .setView(dialogView)
                        .setPositiveButton(R.string.cancel, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .setNegativeButton(R.string.delete, (dialog, which) -> {
                            fragment.deleteEntry();
                        })
                        .setNeutralButton(R.string.edit, (dialog, which) -> {
                            fragment.editEntry();
                        });
                AlertDialog alert = builder.create();
                // AlertDialog creates its buttons only once it is shown, so styling happens in the
                // show listener. Each button gets 8 dp in pixels (16 at density 2.0), and only the
                // cancel button gets an icon.
                alert.setOnShowListener(dialogInterface -> {
                    DialogUtils.styleButton(alert.getButton(
                            DialogInterface.BUTTON_NEUTRAL),
                            (int)(8 * fragment.activity.density), 0);
                    DialogUtils.styleButton(alert.getButton(
                            DialogInterface.BUTTON_NEGATIVE),
                            (int)(8 * fragment.activity.density), 0);
                    DialogUtils.styleButton(alert.getButton(
                            DialogInterface.BUTTON_POSITIVE),
                            (int)(8 * fragment.activity.density), R.drawable.ic_cancel);
                });
                alert.show();
            });

        } else {
            // Rows outside the window lose their tag and click listener, so a recycled row cannot
            // open an older entry's dialog.
            holder.btnEdit.setVisibility(View.GONE);
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(null);
        }

        holder.txtDate.setText(AppUtils.formatDateTime(entry.getTimestampCreated()));
        // The duration in minutes splits into hours and minutes; for example, 450 gives 7 and 30.
        holder.txtScore.setText(String.format(fragment.getString(R.string.format_duration),
                entry.getDurate() / 60, entry.getDurate() % 60));

        // The percent uses integer division, so 450 minutes gives 45000 / 480 = 93 and an orange
        // circle. Exactly 95 (456 to 460 minutes) is gray, and 96 or more (from 461 minutes) is
        // green.
        holder.txtPercent.setBackgroundResource(
                percent < 95 ? R.drawable.back_round_orange :
                        (percent > 95 ? R.drawable.back_round_green : R.drawable.back_round_gray));
        holder.txtPercent.setText(String.valueOf(percent));
    }
}
