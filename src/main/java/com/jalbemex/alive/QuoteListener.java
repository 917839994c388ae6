/*
 * Shows a quote from the database in the activity's quote view: author picture, text, author name,
 * like state and like count. When the snapshot exists the quote is kept in activity.currentQuote,
 * but the view is filled only while it is on screen.
 */
package com.jalbemex.alive;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.Quote;
import com.jalbemex.alive.tools.ResourceIds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class QuoteListener implements ValueEventListener {

    final ActivityMain activity;

    QuoteListener(ActivityMain activity) {
        this.activity = activity;
    }

    public void onCancelled(DatabaseError error) {}

    public void onDataChange(DataSnapshot ds) {
        if (ds != null && ds.exists()) {
            activity.currentQuote = ds.getValue(Quote.class);
            if (activity.currentQuote != null && activity.quoteView.isShown()) {
                // The quoteDialog counter rises only when a quote is actually shown.
                activity.getInfoWeb().quoteDialog++;
                ImageView imgAuthor = (ImageView) activity.quoteView.findViewById(R.id.img_author);
                TextView textQuote = (TextView) activity.quoteView.findViewById(R.id.txt_quote);
                TextView textAuthor = (TextView) activity.quoteView.findViewById(R.id.txt_author);
                View imageLike = activity.quoteView.findViewById(R.id.img_like);
                TextView textCount = (TextView) activity.quoteView.findViewById(R.id.txt_count);
                // With no author image URL the picture is hidden; otherwise a random icon from
                // iconIds sits as the background while Glide loads the image over it.
                if (TextUtils.isEmpty(activity.currentQuote.getAuthImg())) {
                    imgAuthor.setVisibility(View.GONE);
                } else {
                    imgAuthor.setVisibility(View.VISIBLE);
                    // The request options are built once and reused for later quotes; they apply
                    // the activity's image transformation and a camera placeholder.
                    if (activity.imageTarget == null) {
                        activity.imageTarget = new RequestOptions().transforms(new Transformation[]{activity.imageCache}).placeholder(R.drawable.ic_photo_camera);
                    }
                    imgAuthor.setBackgroundResource(ResourceIds.iconIds[activity.random.nextInt(ResourceIds.iconIds.length)]);
                    Glide.with(activity).load(activity.currentQuote.getAuthImg()).apply(activity.imageTarget).into(imgAuthor);
                }
                textQuote.setText(activity.currentQuote.getText());
                textAuthor.setText(activity.currentQuote.getAuthor());
                // The quote shows as liked only when a profile exists and the favourites contain
                // its id.
                if (activity.userProfile == null || activity.favourites.items.size() <= 0) {
                    imageLike.setBackgroundResource(R.drawable.back_itpic_future);
                } else {
                    imageLike.setBackgroundResource(activity.favourites.items.contains(activity.currentQuote.getId())
                            ? R.drawable.back_voted : R.drawable.back_itpic_future);
                }
                imageLike.setOnClickListener(activity.likeClickListener);
                // The same likeClickListener serves every quote, so the quote id is put in the
                // view's tag.
                imageLike.setTag(activity.currentQuote.getId());
                // The stored like count is negated for display, so a stored -12 shows as 12.
                textCount.setText(String.format(activity.getString(R.string.cnt_likes), -activity.currentQuote.getLikes()));
            }
        }
    }
}
