/*
 * Shows a sideways-scrolling grid of avatar images in three rows and passes the tapped one to the
 * importer screen before closing. onCreateDialog inflates the grid and makes the touch listener.
 * onStart sets the layout manager and adapter, and the listener is attached only between onResume
 * and onPause.
 */
package com.jalbemex.alive;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbemex.alive.tools.DialogUtils;

public class AvatarDialog extends DialogFragment {

    RecyclerView recyclerView;
    private RecyclerView.OnItemTouchListener touchListener;

    /**
     * Passes the position and a "drawable:<position>" string, e.g. "drawable:4" for position 4,
     * then dismisses the dialog.
     */
    public void selectAvatar(int position) {
        ((ActivityMain)getActivity()).screens.getImporter().onItemPicked(position, "drawable:" + position);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final ActivityMain activity = (ActivityMain) getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_avatar, null);

        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        touchListener = new AvatarTouchListener(this);

        return new AlertDialog.Builder(getContext())
                .setCustomTitle(DialogUtils.createHeaderView(activity, getString(R.string.set_avatar), activity.density, R.drawable.ic_sentiment_satisfied))
                .setView(dialogView)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on each resume and removed on each pause, so the listener is never registered
        // twice.
        recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        recyclerView.removeOnItemTouchListener(touchListener);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // 0 is the horizontal orientation, so the 3 spans become rows and the grid scrolls
        // sideways.
        gridLayoutManager.setOrientation(0);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new ImageListAdapter(this));
    }
}
