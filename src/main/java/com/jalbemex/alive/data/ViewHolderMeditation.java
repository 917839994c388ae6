/*
 * Holds four text views and an edit control of one list row, found once so each bind only writes
 * values and listeners.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderMeditation extends RecyclerView.ViewHolder {
    public final TextView txtDate;
    public final TextView txtNote;
    public final TextView txtScore;
    public final TextView txtPercent;
    public final View btnEdit;

    /**
     * Вставка записи о медитации
     *
     * @param rootView View
     */
    public ViewHolderMeditation(View rootView) {
        super(rootView);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        txtScore = (TextView) itemView.findViewById(R.id.txt_score);
        // txtPercent comes from txt_percent, a separate view from the score text above it.
        txtPercent = (TextView) itemView.findViewById(R.id.txt_percent);
        // btnEdit stays an uncast View, so any clickable view type with this id is accepted.
        btnEdit = itemView.findViewById(R.id.btn_edit);
    }
}
