/*
 * Reacts to the current user's chat entry for the fragment's peer: with no entry it calls
 * DbPaths.sendChatMessage, and with one it binds the message list to that chat's message node.
 */
package com.jalbemex.alive;

import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class ChatDataListener implements ValueEventListener {
  final PeerSelection fragment;

  ChatDataListener(PeerSelection fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onDataChange(DataSnapshot chatSnapshot) {
    // Check if the chat exists.
    Chat chat = chatSnapshot.getValue(Chat.class);
    if (chat == null) {
      // No history yet.
      DbPaths.sendChatMessage(fragment.activity, fragment.peer,
              fragment.activity.userProfile, fragment.activity.currentUser.getUid());
    } else {
      // pendingLoad is set by PeerSelection.onResume and cleared below, so later changes to the
      // same chat entry do not rebuild the adapter.
      if (!fragment.pendingLoad)
        return;

      // Load the chat history with this peer.
      fragment.msgsRef = DbPaths.chatMsgRef(chat.getMsgsId());
      fragment.setupAdapter(fragment.msgsRef);
      fragment.messageList.setAdapter(fragment.adapter);
      fragment.adapter.startListening();

      fragment.pendingLoad = false;
    }
  }

  @Override
  public void onCancelled(DatabaseError databaseError) {
  }
}
