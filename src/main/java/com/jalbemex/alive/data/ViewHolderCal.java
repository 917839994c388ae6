/*
 * Holds the four text views of one list row, looked up once by id so a RecyclerView adapter can
 * rebind them without searching again.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderCal extends RecyclerView.ViewHolder {
    public final TextView txtWDay;
    public final TextView txtDay;
    public final TextView txtMonth;
    public final TextView txtEntries;

    public ViewHolderCal(View rootView) {
        // super must run first, because it assigns itemView, which every lookup below reads.
        super(rootView);
        txtWDay = (TextView) itemView.findViewById(R.id.txt_wday);
        txtDay = (TextView) itemView.findViewById(R.id.txt_day);
        txtMonth = (TextView) itemView.findViewById(R.id.txt_month);
        txtEntries = (TextView) itemView.findViewById(R.id.txt_entries);
    }

}
