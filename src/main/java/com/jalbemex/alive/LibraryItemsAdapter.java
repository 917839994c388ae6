/*
 * Binds library items from a FirebaseUI query into cards with title, author, text, like count, a
 * media-type icon and a length label. The click listeners are shared and come from the fragment,
 * and the view tags tell them which item was touched. The root carries the link and the vote view
 * carries the database key; for the current user's own items, the edit view carries the item
 * itself. The activity's favourites decide the vote background.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.LibraryData;
import com.jalbemex.alive.data.ViewHolderLibrary;
import com.jalbemex.alive.tools.AppUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class LibraryItemsAdapter extends FirebaseRecyclerAdapter {
   final LibraryFragment fragment;

   LibraryItemsAdapter(LibraryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindLibraryItem((ViewHolderLibrary)holder, i, (LibraryData)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderLibrary inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false);
      return new ViewHolderLibrary(view);
   }

   protected void bindLibraryItem(ViewHolderLibrary holder, int i, LibraryData lib) {
      this.fragment.progressBar.setVisibility(View.GONE);
      holder.root.setTag(lib.getLink());
      holder.root.setOnClickListener(this.fragment.linkListener);
      holder.txtText.setText(lib.getText());
      holder.txtTitle.setText(lib.getTitle());
      holder.txtAuthor.setText(lib.getAuthor());
      // This row's database key, used both to look up favourites and as a tag.
      String id = this.getRef(i).getKey();
      // Likes are stored negated.
      holder.txtCount.setText(String.format(this.fragment.getString(R.string.cnt_likes), -lib.getLikes()));
      int drawable = 0;
      // Types 1, 2 and 3 show the duration as is with length_mins, and type 4 halves it for
      // length_pages. Type 5 divides by 120 for length_days, so 240 shows 2 and 100 shows 0 after
      // integer division. Any other value falls back to minutes with the movie icon.
      switch (lib.getMediaType()) {
         case 1:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_mins), lib.getDuration()));
            drawable = R.drawable.ic_audio_w;
            break;
         case 2:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_mins), lib.getDuration()));
            drawable = R.drawable.ic_movie_w;
            break;
         case 3:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_mins), lib.getDuration()));
            drawable = R.drawable.ic_article_w;
            break;
         case 4:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_pages), lib.getDuration() / 2));
            drawable = R.drawable.ic_book_w;
            break;
         case 5:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_days), lib.getDuration() / 120));
            drawable = R.drawable.ic_course_w;
            break;
         default:
            holder.txtDuration.setText(String.format(this.fragment.getString(R.string.length_mins), lib.getDuration()));
            drawable = R.drawable.ic_movie_w;
      }

      holder.imgType.setImageResource(drawable);
      // Favourites are checked only when there is a user profile and the list is not empty;
      // otherwise every row gets the not-voted background.
      if(this.fragment.activity.userProfile != null && this.fragment.activity.favourites.items.size() > 0) {
         holder.imgVote.setBackgroundResource(this.fragment.activity.favourites.items.contains(id)?R.drawable.back_voted:R.drawable.back_itpic_future);
      } else {
         holder.imgVote.setBackgroundResource(R.drawable.back_itpic_future);
      }

      holder.imgVote.setOnClickListener(this.fragment.likeListener);
      holder.imgEdit.setOnClickListener(this.fragment.editListener);
      // When currentUser.getUid() equals the item's user id, the like tag is null and the edit tag
      // carries the item with its key as msgId. For all other rows the like tag is the key.
      if(this.fragment.activity.currentUser != null && this.fragment.activity.currentUser.getUid().equals(lib.getUserId())) {
         holder.imgVote.setTag(null);
         holder.vOwner.setVisibility(View.VISIBLE);
         holder.txtUser.setVisibility(View.GONE);
         // The key is written into the bound model's msgId, so the edit listener receives it along
         // with the item.
         lib.setMsgId(id);
         holder.imgEdit.setTag(lib);
      } else {
         holder.txtUser.setVisibility(View.VISIBLE);
         holder.vOwner.setVisibility(View.GONE);
         // Other users' items show the adder's name and the creation date in "MMM dd, yyyy" form.
         holder.txtUser.setText(String.format(this.fragment.getString(R.string.author_added), lib.getUserName(), AppUtils.formatWithPattern("MMM dd, yyyy", lib.getTimestampCreatedLong())));
         holder.imgVote.setTag(id);
      }

   }
}
