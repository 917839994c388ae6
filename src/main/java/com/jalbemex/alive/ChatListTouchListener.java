package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.data.Peer;

/*
Can detect tap gestures and respond to them.
 */
class ChatListTouchListener implements RecyclerView.OnItemTouchListener {
  /**
   * Opens the chat with a friend when a row of the chat list is tapped.
   */
  final ChatHistoryFragment fragment;
  final GestureDetector gestureDetector;

  ChatListTouchListener(ChatHistoryFragment fragment) {
    this.fragment = fragment;
    this. gestureDetector = new GestureDetector(fragment.getActivity(), new ChatTapListener(this));
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    // A touch that misses every row, or arrives before the list is set up, is ignored.
    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

    // Setup in progress.
    if (child == null || fragment.chatList == null)
      return false;

    // A single tap up has occured?
    if (gestureDetector.onTouchEvent(e)) {
      // Find the item that was selected and open the chat.
      int position = recyclerView.getChildAdapterPosition(child);
      // The position comes from the adapter, so it matches the chat shown in the tapped row.
      Chat           chat     = fragment.adapter.getItem(position);

      // Go to chat with this friend.
      PeerSelection screen = fragment.activity.screens.getRouter();

      // Select this peer.
      screen.peer = new Peer(chat.getPeerId(), chat.getPeerName(), chat.getPeerImg());
      // peer is set before showFragment because PeerSelection reads it when it resumes.
      fragment.activity.showFragment(screen);
    }

    // Returns false in every case, including after opening a chat, so this listener never claims
    // the touch.
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

  }
}
