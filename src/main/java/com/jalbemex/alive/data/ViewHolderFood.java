/*
 * Holds the text views, progress bar and edit control of one list row. Each is found once by id in
 * the constructor, so an adapter only sets values and listeners on bind.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderFood extends RecyclerView.ViewHolder {
    public final TextView txtKeysPlus;
    public final TextView txtKeysMinus;
    public final TextView txtDate;
    public final TextView txtNote;
    public final TextView txtScore;
    public final View btnEdit;
    public final ProgressBar progressBar;

    /**
     * Форма записи о еде
     *
     * @param rootView View
     */
    public ViewHolderFood(View rootView) {
        super(rootView);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtKeysPlus = (TextView) itemView.findViewById(R.id.txt_keys_plus);
        txtKeysMinus = (TextView) itemView.findViewById(R.id.txt_keys_minus);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        txtScore = (TextView) itemView.findViewById(R.id.txt_score);
        // Cast to ProgressBar, so the view with id progress must be a ProgressBar or a subclass,
        // or a ClassCastException is thrown here.
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        // No cast here, so any view type with id btn_edit works as the edit control.
        btnEdit = itemView.findViewById(R.id.btn_edit);
    }
}
