/*
 * Holds the four text views of a water intake row, found once when the row is inflated so that
 * each bind writes straight into them.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class WaterViewHolder extends RecyclerView.ViewHolder {
    final TextView dateText;
    final TextView qtyText;
    final TextView totalText;
    final TextView noteText;

    WaterViewHolder(View itemView) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.txt_date);
        qtyText = (TextView) itemView.findViewById(R.id.txt_qty);
        totalText = (TextView) itemView.findViewById(R.id.txt_total);
        noteText = (TextView) itemView.findViewById(R.id.txt_note);
    }
}
