package com.jalbemex.alive.tools;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds only the row's root view; adapters look up the child views themselves.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public final View view;

    public SimpleViewHolder(View view) {
        super(view);
        this.view = view;
    }
}
