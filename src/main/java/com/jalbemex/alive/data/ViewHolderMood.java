/*
 * Holds an image, three text views and an edit control of one list row, found once so binding only
 * updates their contents.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderMood extends RecyclerView.ViewHolder {
    public final ImageView imgUser;
    public final TextView txtKeysPlus;
    public final TextView txtKeysMinus;
    public final TextView txtDate;
    public final TextView txtNote;
    public final View btnEdit;

    public ViewHolderMood(View rootView) {
        super(rootView);
        // imgUser is read from the id img_prog, so the layout's image must carry that id and be an
        // ImageView.
        imgUser = (ImageView) itemView.findViewById(R.id.img_prog);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtKeysPlus = (TextView) itemView.findViewById(R.id.txt_keys_plus);
        txtKeysMinus = (TextView) itemView.findViewById(R.id.txt_keys_minus);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        btnEdit = itemView.findViewById(R.id.btn_edit);
    }
}
