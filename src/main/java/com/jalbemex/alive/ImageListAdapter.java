/*
 * Fills a RecyclerView with one image per entry in ResourceIds.layoutIds. Each item is inflated
 * from item_list_img, and Glide loads the entry into it with a center crop, with requests tied to
 * the given fragment. The RecyclerView callbacks only forward to createHolder and bindHolder.
 */
package com.jalbemex.alive;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;

class ImageListAdapter extends RecyclerView.Adapter {

    private final Fragment fragment;

    public ImageListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The item count follows ResourceIds.layoutIds, so binding can index it by position
        // directly.
        return ResourceIds.layoutIds.length;
    }

    public SimpleViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_img, parent, false);
        return new SimpleViewHolder(itemView);
    }

    public void bindHolder(SimpleViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image);
        // Center crop fills the whole image view and trims whatever overflows.
        RequestOptions options = new RequestOptions()
                .centerCrop();
        Glide.with(fragment)
                .load(ResourceIds.layoutIds[position])
                .apply(options)
                .into(imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only SimpleViewHolder instances.
        bindHolder((SimpleViewHolder) holder, position);
    }
}
