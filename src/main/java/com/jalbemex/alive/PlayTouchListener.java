/*
 * Watches taps on FragProgPlay's item list and opens a dialog to confirm, skip or cancel the
 * tapped item. A GestureDetector backed by SingleTapListener reports true only for a completed
 * single tap, so drags never open the dialog. Confirm calls markDone with the item's id tag and
 * skip with the negated id. Every path returns false, so the RecyclerView keeps handling all
 * touches itself.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.tools.DialogUtils;

class PlayTouchListener implements RecyclerView.OnItemTouchListener {

  final FragProgPlay owner;
  final GestureDetector gestures;

  PlayTouchListener(FragProgPlay playProgram) {
    owner = playProgram;
    gestures = new GestureDetector(owner.getActivity(), new SingleTapListener(this));
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    final View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

    // The detector only sees events that land on a child row, and it answers true on the tap-up
    // event.
    if (child != null && owner.playList != null && gestures.onTouchEvent(motionEvent)) {
      // The item id tag set in onBindViewHolder.
      final int pos = (int) child.getTag();

      // done or skipped items can't be played again
      if (owner.doneItems.contains(pos) || owner.doneItems.contains(-pos)) return false;

      // The adapter position differs from the id tag; it drives both the playable check and
      // getItem.
      int idx = recyclerView.getChildAdapterPosition(child);
      // only the next item after the last done one is playable
      if (idx <= owner.lastDone + 1) {
        final ProgItem item = owner.adapter.getItem(idx);

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setCustomTitle(DialogUtils.createHeaderView(
            owner.activity, owner.activity.getString(R.string.play_check),
            owner.activity.density, R.drawable.ic_play));

        View v = owner.activity.getLayoutInflater().inflate(R.layout.dialog_note_play, null);
        final AppCompatEditText edtNote = (AppCompatEditText) v.findViewById(R.id.ed_note);
        builder.setView(v);

        // The note is read from the text field when the button is pressed, not when the dialog is
        // built.
        builder.setPositiveButton(R.string.ok, (dialog, id) ->
            owner.markDone(pos, edtNote, item));

        builder.setNegativeButton(R.string.skip, (dialog, id) ->
            owner.markDone(-pos, edtNote, item));

        builder.setNeutralButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        // Styled in the show listener, once the buttons exist; at density 2.0 the padding is 16
        // px.
        dialog.setOnShowListener(dialog1 -> {
          DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
              (int) (owner.activity.density * 8F), R.drawable.ic_check);
          DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
              (int) (owner.activity.density * 8F), 0);
          DialogUtils.styleButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL),
              (int) (owner.activity.density * 8F), R.drawable.ic_cancel);
        });

        dialog.show();
      } else {
        return false;
      }
    }
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}
  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallow) {}
}
