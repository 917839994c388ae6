/*
 * Turns channel records from FirebaseUI into rows showing a title, a description, a message count
 * and a picture. Each bind also hides the owning fragment's progress view. It uses the fragment's
 * activity for strings, drawables and Glide, so the fragment must hold an activity while rows
 * bind.
 */
package com.jalbemex.alive;

import android.view.View;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.ChannelsData;
import com.jalbemex.alive.data.ViewHolderChannel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

/**
 * Adapter for the channel list, filled from FirebaseUI options supplied by LibrarySectionsFragment.
 */
class LibraryChannelsAdapter extends FirebaseRecyclerAdapter<ChannelsData, ViewHolderChannel> {
    final LibrarySectionsFragment outer;

    LibraryChannelsAdapter(final LibrarySectionsFragment outer, final FirebaseRecyclerOptions<ChannelsData> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public ViewHolderChannel onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolderChannel(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_channel, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final ViewHolderChannel viewHolderChannel, final int position, final ChannelsData channelsData) {
        // Every bind hides the progress view, so the first row to arrive removes the loading
        // indicator. Later binds repeat this harmlessly.
        this.outer.progressView.setVisibility(View.GONE);
        viewHolderChannel.txtTitle.setText(channelsData.getTitle());
        viewHolderChannel.txtDesc.setText(channelsData.getDesc());
        // The count is formatted into the cnt_mess pattern, using the activity's resources rather
        // than the fragment's.
        viewHolderChannel.txtCount.setText(String.format(this.outer.activity.getString(R.string.cnt_mess), channelsData.getCount()));
        // Only a null URL gets the ic_group placeholder. An empty string still goes to Glide. The
        // early return keeps Glide from loading for this row.
        if (channelsData.getPhotoUrl() == null) {
            viewHolderChannel.imgChannel.setImageDrawable(ContextCompat.getDrawable(this.outer.activity, R.drawable.ic_group));
            return;
        }
        // Glide is tied to the activity, so the load follows the activity's lifecycle rather than
        // the fragment's.
        Glide.with(this.outer.activity).load(channelsData.getPhotoUrl()).into(viewHolderChannel.imgChannel);
    }
}
