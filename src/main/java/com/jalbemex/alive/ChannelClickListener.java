/*
 * Handles taps on FragCommunity's channel list by opening a screen through the hosting activity;
 * long presses do nothing.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.view.View;

import com.jalbemex.alive.tools.ItemClickCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Only the first row opens channelFragment with its arguments; every other row opens
 * the library (screens.getTheme()).
 */
class ChannelClickListener implements ItemClickCallback {
    final FragCommunity fragment;
    ChannelClickListener(FragCommunity fr){super(); fragment = fr;}

    @Override public void onItemClick(View v, int position) {
        if (position == 0) {
            Bundle bundle = new Bundle();
            // The row's database key must parse as an int, otherwise parseInt throws before
            // anything opens.
            bundle.putInt("curItem", Integer.parseInt(fragment.adapter.getRef(position).getKey()));
            bundle.putString("curText", fragment.adapter.getItem(position).getTitle());
            try {
            // setArguments throws IllegalStateException once the shared channel fragment is added
            // and its state saved; the error is printed and the fragment is shown anyway with its
            // earlier arguments.
            fragment.channelFragment.setArguments(bundle);
            } catch (Exception e){ThrowableExtension.printStackTrace(e);}
            fragment.activity.showFragment(fragment.channelFragment);
        }
        else {
            fragment.activity.showFragment(fragment.activity.screens.getTheme());

        }
    }

    @Override public void onItemLongClick(View v, int position) {
    }
}
