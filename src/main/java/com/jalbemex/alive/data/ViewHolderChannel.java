/*
 * Holds the title, description, count and image views of one list row, found once so an adapter
 * can refill them on each bind.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderChannel extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtDesc;
    public final ImageView imgChannel;
    public final TextView txtCount;

    public ViewHolderChannel(View rootView) {
        super(rootView);
        // A lookup returns null when the inflated layout lacks that id, so rows must come from a
        // layout that contains all four ids.
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
        imgChannel = (ImageView) itemView.findViewById(R.id.imgChannel);
        txtCount = (TextView) itemView.findViewById(R.id.txt_count);
    }
}
