package com.jalbemex.alive.tools;

import android.content.SharedPreferences;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Counts unread chat messages per peer. The three lists are index-aligned: the message count of
 * each chat comes from the user's chats node, the read count is kept in preferences.
 */
public class ChatUnreadTracker implements ValueEventListener {

    public final ArrayList<String> peerIds;
    public final ArrayList<Integer> messageCounts = new ArrayList<>();
    public final ArrayList<Integer> readCounts;
    /** Peers this user just wrote to: their next count is this user's own message, so it is read. */
    public final HashSet<String> pending = new HashSet<>();
    private final ActivityMain activity;
    private final SharedPreferences prefs;
    private final DatabaseReference chatsRef;

    public ChatUnreadTracker(ActivityMain activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
        peerIds = UserPrefs.getStringList(prefs, "hChatPeers");
        readCounts = UserPrefs.getIntList(prefs, "hChatReads");
        messageCounts.addAll(readCounts);
        chatsRef = DbPaths.chatRef(activity.currentUser.getUid());
    }

    public void startListening() {
        chatsRef.addValueEventListener(this);
    }

    public void stopListening() {
        chatsRef.removeEventListener(this);
    }

    /** Number of chats with unread messages. */
    public int getUnreadCount() {
        int count = 0;
        for (int i = 0; i < peerIds.size(); i++) {
            if (messageCounts.get(i) > readCounts.get(i)) count++;
        }
        return count;
    }

    /** Stores the read counts. */
    public void publish() {
        UserPrefs.setStringList(prefs, "hChatPeers", peerIds);
        UserPrefs.setIntList(prefs, "hChatReads", readCounts);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot child : snapshot.getChildren()) {
            Chat chat = child.getValue(Chat.class);
            int i = peerIds.indexOf(chat.getPeerId());
            if (i == -1) {
                i = peerIds.size();
                peerIds.add(chat.getPeerId());
                messageCounts.add(0);
                readCounts.add(0);
            }
            messageCounts.set(i, chat.getCount());
            synchronized (pending) {
                if (pending.remove(chat.getPeerId())) readCounts.set(i, chat.getCount());
            }
        }
        publish();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCancelled(DatabaseError error) {}
}
