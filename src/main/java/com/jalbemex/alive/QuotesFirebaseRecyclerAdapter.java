/*
 * Binds each Quote into an item_quote row for FragQuotes: the author image or a random fallback
 * icon, the text, author and like count, and a like button whose tag and listener hand the quote
 * id back to the fragment. Binding row 0 makes the fragment record the page's boundary keys for
 * paging. A bind while the fragment's progress bar is shown starts its fade.
 */
package com.jalbemex.alive;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.Quote;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class QuotesFirebaseRecyclerAdapter extends FirebaseRecyclerAdapter<Quote, SimpleViewHolder> {

    final FragQuotes fragment;

    QuotesFirebaseRecyclerAdapter(FragQuotes fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_quote, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder holder, int position, Quote quote) {

        // HideOnEndListener receives this adapter when the 100 ms fade reports.
        if (fragment.progressBar.isShown()) fragment.progressBar.animate().alpha(0.f)
                .setDuration(100).setListener(new HideOnEndListener(this));

        // Row 0 binds after every new query and again whenever that row is rebound, so the page
        // keys always follow the data on screen.
        if (position == 0) fragment.updatePageKeys();

        TextView textView = holder.view.findViewById(R.id.txt_text);
        TextView authorView = holder.view.findViewById(R.id.txt_author);
        TextView likesView = holder.view.findViewById(R.id.txt_likes);
        AppCompatImageView imageView = holder.view.findViewById(R.id.img_author);
        // Without an image URL, the pending Glide load is cleared and the bitmap nulled so a
        // recycled row cannot keep the previous author's picture. A background icon is then drawn
        // from the pool with the activity's shared Random.
        if (TextUtils.isEmpty(quote.getAuthImg())) {
            Glide.with(fragment.activity).clear(imageView);
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(AppUtils.randomIconFromPool(fragment.activity.random));
        } else {
            Glide.with(fragment.activity).load(quote.getAuthImg())
                    .apply(fragment.requestOptions).into(imageView);
        }

        textView.setText(quote.getText());
        authorView.setText(quote.getAuthor());
        // Likes are stored negated, so a stored -12 is shown as 12 through the cnt_likes format.
        likesView.setText(String.format(fragment.getString(R.string.cnt_likes), -quote.getLikes()));
        // A new random flower background is chosen on every bind, so the same quote can change
        // background when rebound.
        holder.view.findViewById(R.id.funny_back).setBackgroundResource(
                AppUtils.randomFlowerIcon(fragment.activity.random));

        ImageView likeView = holder.view.findViewById(R.id.img_like);
        // The voted background appears only when a profile exists and favourites is non-empty;
        // otherwise every row gets the neutral background.
        if (fragment.activity.userProfile != null
                && fragment.activity.favourites.items.size() > 0) {
            likeView.setBackgroundResource(fragment.activity.favourites.items
                    .contains(quote.getId()) ? R.drawable.back_voted : R.drawable.back_itpic_future);
        } else {
            likeView.setBackgroundResource(R.drawable.back_itpic_future);
        }
        likeView.setOnClickListener(fragment.likeListener);
        // likeListener reads this tag. It is reset on every bind, so a recycled row never keeps
        // the previous quote's id.
        likeView.setTag(quote.getId());
    }
}
