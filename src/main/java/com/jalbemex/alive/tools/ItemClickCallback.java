package com.jalbemex.alive.tools;

import android.view.View;

/**
 * i is the adapter position and may be RecyclerView.NO_POSITION (-1) when the row has no current
 * position.
 */
public interface ItemClickCallback {
    void onItemClick(View view, int i);

    void onItemLongClick(View view, int i);
}
