package com.jalbemex.alive.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.PeerSelection;
import com.jalbemex.alive.R;
import com.jalbemex.alive.data.Peer;

/**
 * Links, invites and mails that leave the app, and opening a chat with a peer.
 */
public final class AppShare {

    /** Id of this app's store page, as used by the rate links. */
    private static final int APP_STORE_ID = 6;

    public static String getDeveloperUrl() {
        return "http://app.example/developer";
    }

    public static String getStoreUrl(int id) {
        return "http://app.example/store/" + id;
    }

    /** Offers the app's name and store link to any app that can send text. */
    public static void sendAppInvite(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n" + getStoreUrl(APP_STORE_ID));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_using)));
    }

    /** Opens a mail app with a message to the feedback address. */
    public static void sendFeedbackEmail(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.complete_action_using)));
    }

    /** Shows the chat screen with the given peer. */
    public static void openPeerChat(ActivityMain activity, Peer peer) {
        PeerSelection screen = activity.screens.getRouter();
        screen.peer = peer;
        activity.showFragment(screen);
    }
}
