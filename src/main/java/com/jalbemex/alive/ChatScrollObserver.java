package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;

/*
Keeps scroll position updated when messages are added.
 */
class ChatScrollObserver extends RecyclerView.AdapterDataObserver {
  final PeerSelection fragment;

  ChatScrollObserver(PeerSelection fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    super.onItemRangeInserted(positionStart, itemCount);

    // Not setup yet.
    if (fragment.layoutManager == null)
      return;
    // Scrolls when pos is -1, or when the new items start at or past the last index and pos is
    // just before them. E.g. inserting one item at 10 makes the count 11, so 10 >= 10, and pos 9
    // scrolls.
    int pos = fragment.layoutManager.findLastCompletelyVisibleItemPosition();

    // If the recycler view is initially empty or the new item is visible scroll to bottom.
    if (pos == -1 || (positionStart >= (fragment.adapter.getItemCount() - 1) && pos == positionStart - 1))
      fragment.messageList.scrollToPosition(positionStart);
  }
}
