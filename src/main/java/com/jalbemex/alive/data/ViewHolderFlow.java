/*
 * Holds five text views and an edit control of one list row, resolved once so an adapter can bind
 * and attach click handling cheaply.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderFlow extends RecyclerView.ViewHolder {
    public final TextView txtDate;
    public final TextView txtNote;
    public final TextView txtScore;
    public final TextView txtDay;
    public final TextView lblDay;
    public final View btnEdit;

    public ViewHolderFlow(View rootView) {
        super(rootView);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        txtScore = (TextView) itemView.findViewById(R.id.txt_score);
        txtDay = (TextView) itemView.findViewById(R.id.txt_day);
        // txtDay and lblDay are separate views, read from the ids txt_day and lbl_day.
        lblDay = (TextView) itemView.findViewById(R.id.lbl_day);
        // btnEdit is typed as a plain View, so the layout may use any view class for it without a
        // cast failing.
        btnEdit = itemView.findViewById(R.id.btn_edit);
    }
}
