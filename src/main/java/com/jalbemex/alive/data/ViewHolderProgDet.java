/*
 * Keeps four text views of one row, found by id at construction, so the adapter only sets their
 * text.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

/**
 * Элемент детального просмотра программы.
 */
public class ViewHolderProgDet extends RecyclerView.ViewHolder {
    public final TextView txtCount;
    public final TextView txtName;
    public final TextView txtDesc;
    public final TextView txtExp;

    public ViewHolderProgDet(View rootView) {
        super(rootView);
        // Each cast assumes a TextView under that id. A different view type throws
        // ClassCastException as soon as the holder is created.
        txtCount = (TextView) itemView.findViewById(R.id.txt_count);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
        txtExp = (TextView) itemView.findViewById(R.id.txt_exp);
    }
}
