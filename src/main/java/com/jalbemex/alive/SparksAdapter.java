/*
 * Binds spark records from FirebaseUI to rows with a title, text and an optional image. Each row
 * tags itself with its SparkData and uses the fragment's shared click listener. Images load
 * through Glide with the activity's imageCache transformation.
 */
package com.jalbemex.alive;

import android.view.View;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.SparkData;
import com.jalbemex.alive.data.ViewHolderSpark;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class SparksAdapter extends FirebaseRecyclerAdapter<SparkData, ViewHolderSpark> {
    final SparksFragment outer;

    SparksAdapter(final SparksFragment outer, final FirebaseRecyclerOptions<SparkData> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public ViewHolderSpark onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolderSpark(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_spark, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final ViewHolderSpark viewHolderSpark, final int position, final SparkData sparkData) {
        // The first bound row means data has arrived, so the progress view is hidden.
        this.outer.progressView.setVisibility(View.GONE);
        viewHolderSpark.txtText.setText(sparkData.getText());
        viewHolderSpark.txtTitle.setText(sparkData.getTitle());
        // The shared itemClickListener identifies the tapped spark only through this tag, so it
        // must be set on every bind.
        viewHolderSpark.root.setTag(sparkData);
        viewHolderSpark.root.setOnClickListener(this.outer.itemClickListener);
        // Only a non-empty image reference is loaded, and it goes through the imageCache
        // transformation.
        if (!TextUtils.isEmpty(sparkData.getSparkImg())) {
            final RequestOptions options = new RequestOptions().transforms(new Transformation[]{this.outer.activity.imageCache});
            Glide.with(this.outer.activity).load(sparkData.getSparkImg()).apply(options).into(viewHolderSpark.imgSpark);
        } else {
            // Clearing cancels any pending load and empties the view, so a recycled row does not
            // show the previous spark's image.
            Glide.with(this.outer.activity).clear(viewHolderSpark.imgSpark);
        }
    }
}
