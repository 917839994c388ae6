/*
 * Feeds Top items from a FirebaseUI query into item_top10_det rows. It reads the owning fragment's
 * fields for the label width, category, user listener, progress bar and empty view. The first bind
 * fades the progress bar, and Top10ProgressHideListener then removes it. When the data set comes
 * back empty no row is bound, so onDataChanged hides the bar directly and shows the empty view
 * instead.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Top;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

/**
 * Binds top-10 detail rows and switches between list and empty view as the item count changes.
 */
class Top10DetailsAdapter extends FirebaseRecyclerAdapter {
    final FragTop10Details fragment;

    Top10DetailsAdapter(FragTop10Details fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        this.bindTop((SimpleViewHolder) holder, position, (Top) model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTopHolder(parent, viewType);
    }

    public SimpleViewHolder createTopHolder(ViewGroup parent, int viewType) {
        // The count label's width is set to the fragment's labelWidth before the holder is built,
        // so the count column has the same width in each row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top10_det, parent, false);
        ((TextView)view.findViewById(R.id.txt_count)).getLayoutParams().width = this.fragment.labelWidth;
        return new SimpleViewHolder(view);
    }

    protected void bindTop(SimpleViewHolder holder, int position, Top top) {
        if (this.fragment.progressBar.isShown()) {
            // The fade starts only while the bar is still shown, so later binds don't restart it.
            this.fragment.progressBar.animate().alpha(0.0F).setDuration(100L).setListener(new Top10ProgressHideListener(this));
        }

        ImageView imgUser = (ImageView)holder.view.findViewById(R.id.imgUser);
        // The Peer tag tells the shared userClickListener which user was tapped.
        imgUser.setTag(new Peer(top.getUserId(), top.getUserName(), top.getUserImg()));
        imgUser.setOnClickListener(this.fragment.userClickListener);
        // The avatar loads through the activity's shared imageCache, so rows showing the same user
        // can reuse it.
        ImageLoader.loadAvatar(top.getUserImg(), imgUser, 0, this.fragment.activity, this.fragment.activity.imageCache);
        ((TextView)holder.view.findViewById(R.id.txt_name)).setText(top.getUserName());
        ((TextView)holder.view.findViewById(R.id.txt_count)).setText(Integer.toString(top.getValue()));
        TextView txtDesc = (TextView)holder.view.findViewById(R.id.txt_desc);
        // Visibility is reset to VISIBLE first because a recycled row may have been hidden for an
        // earlier Top with no keys.
        txtDesc.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(top.getKeys())) {
            txtDesc.setVisibility(View.GONE);
        } else if (this.fragment.category == 0) {
            // In category 0 the fragment turns the keys into a badge summary. Other categories
            // show the keys text as it is.
            txtDesc.setText(this.fragment.summarizeBadges(top.getKeys()));
        } else {
            txtDesc.setText(top.getKeys());
        }

        TextView txtDate = (TextView)holder.view.findViewById(R.id.txt_date);
        // The last-change time is formatted relative to now by AppUtils.formatRelativeDate and
        // placed into the last_change string.
        txtDate.setText(String.format(this.fragment.getString(R.string.last_change), AppUtils.formatRelativeDate(this.fragment.activity, top.getTimestampLastChanged())));
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // With no items no row is ever bound, so the spinner is hidden here and the empty view
        // shown instead.
        if (this.fragment.adapter.getItemCount() == 0) {
            this.fragment.progressBar.setVisibility(View.GONE);
            this.fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            // When items exist, only the empty view is hidden. The progress bar is left for the
            // first bind's fade to remove.
            this.fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
