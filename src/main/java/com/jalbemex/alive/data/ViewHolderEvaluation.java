/*
 * Holds four text views of one list row, found once when the holder is created so binding only
 * sets their contents.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderEvaluation extends RecyclerView.ViewHolder {
    public final TextView txtDate;
    public final TextView txtNote;
    public final TextView txtDetail;
    public final TextView txtScore;

    public ViewHolderEvaluation(View rootView) {
        super(rootView);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        // The field name txtDetail maps to the id txt_details, so search for the id when tracing
        // the layout.
        txtDetail = (TextView) itemView.findViewById(R.id.txt_details);
        txtScore = (TextView) itemView.findViewById(R.id.txt_score);
    }
}
