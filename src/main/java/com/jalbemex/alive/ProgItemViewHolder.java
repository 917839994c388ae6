/*
 * Holds the row views of one list entry, looked up once so the adapter can fill them and attach
 * listeners on each bind. The drag selection and clear callbacks are empty, so dragging gives a
 * row no visual change from this class.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.touch.ItemTouchViewHolder;

public class ProgItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
    final TextView nameText;
    final TextView descText;
    final ImageView moveHandle;
    final View editButton;
    final TextView expText;
    final View deleteButton;

    /**
     * The casts assume the inflated layout's ids match these view types.
     */
    ProgItemViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        descText = (TextView) itemView.findViewById(R.id.txt_desc);
        expText = (TextView) itemView.findViewById(R.id.txt_exp);
        moveHandle = (ImageView) itemView.findViewById(R.id.img_move);
        editButton = itemView.findViewById(R.id.imgEdit);
        deleteButton = itemView.findViewById(R.id.imgDelete);
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
