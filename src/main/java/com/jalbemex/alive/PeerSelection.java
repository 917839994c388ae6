/*
 * Shows the conversation with one peer and sends new messages to it. The caller sets peer before
 * showing the fragment. onResume backs out when it is null; otherwise it marks the peer's
 * notification as read and listens to the user's chat entry for that peer through
 * ChatDataListener. That listener binds the message list through setupAdapter once per resume,
 * using pendingLoad. onPause removes the chat listener and onStop stops the message adapter.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbemex.alive.data.ChatMsg;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class PeerSelection extends Fragment {
  /**
   * Set by the caller before the fragment is shown, as the chat list does when a row is tapped.
   */
  public Peer                             peer;
  ActivityMain                            activity;
  RecyclerView                            messageList;
  LinearLayoutManager                     layoutManager;
  FirebaseRecyclerAdapter<ChatMsg, SimpleViewHolder> adapter;
  /**
   * Stays null until ChatDataListener finds an existing chat; the send handler pushes new messages
   * under it.
   */
  DatabaseReference                       msgsRef;
  private View.OnClickListener            sendClickListener;
  private AppCompatEditText               input;
  private ImageView                       iconView;
  private ValueEventListener chatListener;
  /**
   * True from each onResume until ChatDataListener has bound the adapter, so repeated chat updates
   * bind it only once.
   */
  boolean                                 pendingLoad;

  //==================================================================================================================
  // Fragment lifecycle.
  //==================================================================================================================

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setHasOptionsMenu(true); // Signal that we have a menu.
    activity = (ActivityMain) getActivity();

    sendClickListener = view -> {
      // Obtain the text from the edit text.
      String text = input.getText().toString();
      // Only zero-length text is turned away here; whitespace is not trimmed.
      if (TextUtils.isEmpty(text)) // Don't allow empty text messages.
        return;

      // Mark this peer as pending.
      synchronized (activity.notifier.pending) {
        // The add is made while holding the list's own monitor, matching any other code that locks
        // on the same list.
        activity.notifier.pending.add(peer.getId());
      }

      // Send the message.
      msgsRef.push().setValue(new ChatMsg(activity.currentUser.getUid(), text));
      DbPaths.sendChatMessage(activity, peer, activity.userProfile, activity.currentUser.getUid());

      input.setText(null); // Start over with fresh text.

      activity.hideKeyboard();
    };

    chatListener = new ChatDataListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // Fragment's root view.
    View fragView = inflater.inflate(R.layout.frag_chat, container, false);

    iconView = (ImageView)fragView.findViewById(R.id.img_icon);

    // Find the children.
    messageList = (RecyclerView) fragView.findViewById(R.id.rv_chat);

    layoutManager = new LinearLayoutManager(activity);
    // With reverse layout and stack-from-end, adapter position 0 sits at the bottom and the list
    // starts there.
    layoutManager.setReverseLayout(true);
    layoutManager.setStackFromEnd(true);
    messageList.setLayoutManager(layoutManager);

    // Editor
    input = (AppCompatEditText) fragView.findViewById(R.id.edt_text);
    fragView.findViewById(R.id.btn_send).setOnClickListener(sendClickListener);
    return fragView;
  }

  @Override
  public void onResume() {
    super.onResume();

    activity.hideFab();

    // No peer selected, go back.
    if (peer == null) {
      // Without a peer nothing can be loaded, so the screen backs out before anything below reads
      // peer.
      activity.onBackPressed();
      return;
    }
    activity.setTitleText(getString(R.string.chat) + peer.getName());

    // Remove the notification, if there is one.
    int index = activity.notifier.peerIds.indexOf(peer.getId());
    // peerIds, readCounts and messageCounts are read at the same index. An index of -1 means there is no
    // notification for this peer.
    if (index != -1) {
      // Restore this entry from its copy.
      activity.notifier.readCounts.set(index, activity.notifier.messageCounts.get(index));
      // Publishing and menu invalidation happen only when this peer had a notification entry to
      // update.
      activity.notifier.publish();
      activity.invalidateOptionsMenu();
    }

    // Load the chat history with this peer.
    pendingLoad = true;
    // The listener fires now and on every later change; onPause removes the same instance from the
    // same path built from peer.
    DbPaths.chatRef(activity.currentUser.getUid()).child(peer.getId()).addValueEventListener(chatListener);

    if (peer.getImg() == null)
      iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.unk_unkn));
    else
      ImageLoader.loadAvatar(peer.getImg(), iconView, 0, activity, activity.imageCache);

    activity.showAdIfLoaded();
  }

  @Override
  public void onStart() {
    super.onStart();
    activity.unlockAppBar(getView());
  }

  @Override
  public void onStop() {
    super.onStop();

    // adapter stays null until ChatDataListener binds an existing chat, so there may be nothing to
    // stop.
    if (adapter != null)
      adapter.stopListening();
  }

  @Override
  public void onPause() {
    super.onPause();
    // peer is null when onResume backed out, and then no listener was added.
    if (peer != null)
      DbPaths.chatRef(activity.currentUser.getUid()).child(peer.getId()).removeEventListener(chatListener);
  }

  // Creates the list adapter for messages.
  void setupAdapter(DatabaseReference msgsRef) {
    // The adapter is built but not started; ChatDataListener attaches it to messageList and calls
    // startListening afterwards.
    FirebaseRecyclerOptions<ChatMsg> options = new FirebaseRecyclerOptions.Builder<ChatMsg>().setQuery(msgsRef, ChatMsg.class).build();
    adapter = new ChatMessagesAdapter(this, options);
    // Each new adapter gets its own ChatScrollObserver, which keeps the view on newly inserted
    // messages.
    adapter.registerAdapterDataObserver(new ChatScrollObserver(this));
  }
}
