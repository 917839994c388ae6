/*
 * Holds references to one list row's date text, score text, day image and day label, looked up
 * once when the row view is created so binding code can reuse them.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderWater extends RecyclerView.ViewHolder {

    public final TextView txtDate;
    public final TextView txtScore;
    public final ImageView imgDay;
    public final TextView lblDay;

    public ViewHolderWater(View v) {
        super(v);
        txtDate = v.findViewById(R.id.txt_date);
        txtScore = v.findViewById(R.id.txt_score);
        imgDay = v.findViewById(R.id.img_day);
        lblDay = v.findViewById(R.id.lbl_day);
    }

}
