/*
 * Holds an image and three text views of one list row, looked up once by id for reuse on every
 * bind.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderSmile extends RecyclerView.ViewHolder {
    public final TextView txtDate;
    public final TextView txtNote;
    public final TextView txtScore;
    public final ImageView imgSmile;

    public ViewHolderSmile(View rootView) {
        super(rootView);
        // The image is resolved before the texts. Lookup order has no effect, since each search is
        // independent.
        imgSmile = (ImageView) itemView.findViewById(R.id.img_smile);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        txtScore = (TextView) itemView.findViewById(R.id.txt_score);
    }
}
