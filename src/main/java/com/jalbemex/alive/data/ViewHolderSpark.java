/*
 * Holds a title, a text, an image and the row view itself, found once so an adapter can refill
 * them.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderSpark extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtText;
    public final ImageView imgSpark;
    public final View root;

    public ViewHolderSpark(View rootView) {
        super(rootView);
        // root keeps the same row view that super stores as itemView.
        root=rootView;
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        txtText = (TextView) itemView.findViewById(R.id.txt_quote);
        imgSpark = (ImageView) itemView.findViewById(R.id.imgSpark);

    }
}
