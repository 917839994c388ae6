/*
 * Binds Support posts from a Firebase query into its fragment's list. Each row shows the post
 * image or a mood icon, the message and a like count, plus either the author line or, for the
 * signed-in author, the owner controls. Binding a row while the fragment's progress bar is showing
 * fades that bar out. Like and edit clicks go to listeners shared through the fragment, and each
 * view's tag carries the Support post they act on.
 */
package com.jalbemex.alive;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.Support;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class SupportPhotoAdapter extends FirebaseRecyclerAdapter {
    final SupportPhotoFragment fragment;

    SupportPhotoAdapter(SupportPhotoFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        this.bindSupport((SimpleViewHolder) holder, position, (Support) model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createSupportHolder(parent, viewType);
    }

    public SimpleViewHolder createSupportHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support, parent, false);
        return new SimpleViewHolder(view);
    }

    protected void bindSupport(SimpleViewHolder holder, int position, Support support) {
        // Only a visible bar starts the 100 ms fade, and ProgressHideListener receives that
        // animation's callbacks.
        if (this.fragment.progressBar.isShown()) {
            this.fragment.progressBar.animate().alpha(0.0F).setDuration(100L).setListener(new ProgressHideListener(this.fragment));
        }
        TextView txtQuote = (TextView)holder.view.findViewById(R.id.txt_quote);
        TextView txtCount = (TextView)holder.view.findViewById(R.id.txt_count);
        TextView txtUser = (TextView)holder.view.findViewById(R.id.txtUser);
        AppCompatImageView imgFace = (AppCompatImageView)holder.view.findViewById(R.id.imgFace);
        if (TextUtils.isEmpty(support.getImage())) {
            // Clearing the Glide request first stops an earlier load for a recycled view from
            // replacing the mood icon later.
            Glide.with(this.fragment.activity).clear(imgFace);
            imgFace.setImageBitmap(null);
            imgFace.setBackgroundResource(AppUtils.getMoodIcon(this.fragment.activity.initialMood));
        } else {
            Glide.with(this.fragment.activity).load(support.getImage()).apply(this.fragment.requestOptions).into(imgFace);
        }

        txtQuote.setText(support.getMessage());
        // likes are stored negated
        txtCount.setText(String.format(this.fragment.getString(R.string.cnt_likes), -support.getLikes()));
        ImageView imgLike = (ImageView)holder.view.findViewById(R.id.img_like);
        ImageView imgEdit = (ImageView)holder.view.findViewById(R.id.imgEdit);
        View ownerStuff = holder.view.findViewById(R.id.owner_stuff);
        // The voted background needs a profile and a non-empty favourites list that contains this
        // post's id; otherwise the default background is used.
        if (this.fragment.activity.userProfile != null && this.fragment.activity.favourites.items.size() > 0) {
            imgLike.setBackgroundResource(this.fragment.activity.favourites.items.contains(support.getId()) ? R.drawable.back_voted : R.drawable.back_itpic_future);
        } else {
            imgLike.setBackgroundResource(R.drawable.back_itpic_future);
        }

        // The listeners are shared across rows, and what they act on comes from the tags set
        // below.
        imgLike.setOnClickListener(this.fragment.likeClickListener);
        imgEdit.setOnClickListener(this.fragment.editClickListener);
        // For the signed-in author, the like tag is cleared and the edit tag is set; for others,
        // the like tag holds the post, so the shared like listener receives a post only from
        // non-authors' rows.
        if (this.fragment.activity.currentUser != null && this.fragment.activity.currentUser.getUid().equals(support.getUserId())) {
            imgLike.setTag(null);
            ownerStuff.setVisibility(View.VISIBLE);
            txtUser.setVisibility(View.GONE);
            imgEdit.setTag(support);
        } else {
            txtUser.setVisibility(View.VISIBLE);
            ownerStuff.setVisibility(View.GONE);
            txtUser.setText(String.format(this.fragment.getString(R.string.author_added), support.getUserName(), AppUtils.formatWithPattern("MMM dd, yyyy", support.getTimestampCreatedLong())));
            imgLike.setTag(support);
        }

    }
}
