/*
 * Durable retry queue for database operations that ended in an error. Each entry is a string made
 * of an op code and its arguments, and the list is saved to preferences after every change so it
 * survives restarts. A listener on the connection-state node sets connected, and drain replays one
 * entry per pass, rescheduling itself 500 ms later until the list is empty or the connection
 * drops.
 */
package com.jalbemex.alive.tools.database;

import android.text.TextUtils;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.prefs.UserPrefs;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

public final class TransactionQueue {

    private final ActivityMain activity;
    /**
     * Pending entries, oldest first, guarded by their own monitor, which is separate from the
     * queue's lock.
     */
    private final ArrayList<String> pending;
    public boolean connected;
    private final DatabaseReference connectedRef;
    private final ValueEventListener connectionListener;
    /**
     * True while a delayed drain loop runs; drainTask sets it, and drain clears it when there is
     * nothing left to do or no connection.
     */
    boolean draining;
    private final Runnable drainTask;

    public TransactionQueue(ActivityMain activity) {
        this.activity = activity;

        drainTask = () -> {
            synchronized (TransactionQueue.this) {
                draining = true; // keeps further callbacks from starting a second drain loop
                drain();
            }
        };

        draining = false;

        pending = new ArrayList<>();
        synchronized (pending) {
            String pr = UserPrefs.getString(this.activity.preferences, "hTransactStack");

            // Stored entries are joined by "|.|", and the backslashes make the split regex match
            // that literal text. When nothing is stored, the queue starts empty.
            if (!TextUtils.isEmpty(pr))
                pending.addAll(Arrays.asList(TextUtils.split(pr, "\\" + "|\\" + ".\\" + "|")));
        }

        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");

        connectionListener = new ConnectionListener(this);

        connectedRef.addValueEventListener(connectionListener);
    }

    public void detach() {
        // Stops connection updates; a drainTask already posted to the handler still runs.
        connectedRef.removeEventListener(connectionListener);
    }

    public void enqueue(String entry) {
        synchronized (pending) {
            // Saving right away keeps the entry even if the app stops before it is replayed.
            pending.add(entry);

            persist();
        }

        // The pending lock is released before this one is taken, so enqueue never holds both locks
        // at once.
        synchronized (TransactionQueue.this) {
            if (connected && !draining)
                drain();
        }
    }

    boolean hasPending() {
        return !pending.isEmpty();
    }

    // entries look like "<op>|:|<arg>|:|..." and are replayed with retry = true
    void drain() {
        synchronized (pending) {
            if (pending.isEmpty() || !connected) {
              draining = false;
              return;
            }

            // The entry is removed and the list saved before the replay, so an entry that throws
            // or is malformed is not retried from storage.
            String entry = pending.get(0);
            pending.remove(0);

            persist();

            // For example, "6|:|p2|:|100" splits into 6, p2 and 100, three fields, so case 6 calls
            // addBonus with p2 and 100.
            String[] field = TextUtils.split(entry, "\\" + "|\\" + ":\\" + "|");

            // A non-numeric op code throws here. An unknown code matches no case, and a wrong
            // field count breaks out, so in both cases the entry is dropped.
            switch (Integer.parseInt(field[0])) {
                case 0:
                    if (field.length != 3)
                        break;

                    DbPaths.removeLike(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 1:
                    if (field.length != 3)
                        break;

                    DbPaths.addLike(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 2:
                    if (field.length != 2)
                        break;

                    DbPaths.addCount(true, activity, field[1]);
                    break;

                case 3:
                    if (field.length != 2)
                        break;

                    DbPaths.addPlayed(true, activity, field[1]);
                    break;

                case 4:
                    if (field.length != 6)
                        break;

                    // The sender sits in field 1 and is passed as the last argument.
                    DbPaths.pushPeerMessage(true, activity, field[2], field[3], field[4], field[5], field[1]);
                    break;

                case 5:
                    if (field.length != 4)
                        break;

                    DbPaths.addWithNote(true, activity, field[1], Integer.parseInt(field[2]), field[3]);
                    break;

                case 6:
                    if (field.length != 3)
                        break;

                    DbPaths.addBonus(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 7:
                    if (field.length != 3)
                        break;

                    DbPaths.addMoney(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 8:
                    if (field.length != 3)
                        break;

                    DbPaths.addPoints(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 9:
                    if (field.length != 3)
                        break;

                    DbPaths.addExperience(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

                case 10:
                    if (field.length != 3)
                        break;

                    DbPaths.addScore(true, activity, field[1], Integer.parseInt(field[2]));
                    break;

              case 11:
                    if (field.length != 1)
                        break;

                    DbPaths.addSupport(true, activity);
                    break;
            }
        }

        // Only a pass that took an entry gets here, so replays are spaced 500 ms apart.
        activity.handler.postDelayed(drainTask, 500);
    }

    private void persist() {
        // For example, two entries become "2|:|p1|.|6|:|p2|:|100".
        String[] pr = new String[pending.size()];
        pending.toArray(pr);
        String s = TextUtils.join("|.|", pr);
        UserPrefs.setString(activity.preferences, "hTransactStack", s);
    }

}
