/*
 * Lists food entries from a FirebaseUI query, each with a decrypted note and a score from
 * AppUtils.foodScore, shown both as a progress bar and as a colored badge. Two label lines are
 * built from the entry's keys against the fragment's good and bad food lists. Entries from today
 * or yesterday show the edit button, get their database key, and open an edit/delete dialog after
 * placing the entry in fragment.entryDraft; older ones get no handler. Binding hides the
 * fragment's progress bar and empty label.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.ViewHolderFood;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class FoodHistoryAdapter extends FirebaseRecyclerAdapter {
   final FoodHistoryFragment fragment;

   FoodHistoryAdapter(FoodHistoryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindFoodItem((ViewHolderFood)holder, i, (Food)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderFood inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food, parent, false);
      return new ViewHolderFood(view);
   }

   protected void bindFoodItem(ViewHolderFood holder, int position, Food item) {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.emptyLabel.setVisibility(View.GONE);
      String note = LocalCipher.decrypt(item.getNote(), this.fragment.activity.settings.privateKey);
      // The bar spans 0 to 40, so a score of 20 fills it halfway; ProgressBar clamps any value
      // outside that range.
      holder.progressBar.setMax(40);
      int iScore = AppUtils.foodScore(item);
      holder.progressBar.setProgress(iScore);
      int rate;
      holder.txtNote.setText(note);
      holder.txtNote.setVisibility(TextUtils.isEmpty(note)? View.GONE : View.VISIBLE);
      // Only entries from today or yesterday can be edited or deleted.
      long nowInMillis = (new Date()).getTime();
      // Visibility, tag and listener are set on both branches because holders are recycled, and a
      // reused view must not keep an earlier row's edit button or handler.
      if(!AppUtils.isSameDay(nowInMillis, item.getTimestampCreated()) && AppUtils.dayDifference(nowInMillis, item.getTimestampCreated()) != 1L) {
         holder.btnEdit.setVisibility(View.GONE);
         holder.itemView.setTag(null);
         holder.itemView.setOnClickListener(null);
      } else {
         holder.btnEdit.setVisibility(View.VISIBLE);
         // The key from the query reference at this position is stored on the model, so the tagged
         // object identifies its database child.
         item.setKey(this.getRef(position).getKey());
         holder.itemView.setTag(item);
         holder.itemView.setOnClickListener(v -> {
            // The draft is set before the dialog is built, so it is in place when confirmDelete or
            // confirmEdit runs.
            this.fragment.entryDraft.food = (Food)v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
            View view = this.fragment.activity.getLayoutInflater().inflate(R.layout.dialog_edit_delete, null);
            builder.setCustomTitle(DialogUtils.createHeaderView(this.fragment.activity, this.fragment.activity.getString(R.string.edit), this.fragment.activity.density, R.drawable.ic_edit)).setView(view).setPositiveButton(R.string.cancel, (dialog, which) -> {
               dialog.cancel();
            }).setNegativeButton(R.string.delete, (dialog, which) -> {
               this.fragment.confirmDelete();
            }).setNeutralButton(R.string.edit, (dialog, which) -> {
               this.fragment.confirmEdit();
            });
            AlertDialog alert = builder.create();
            // Buttons are styled in the show listener because their views exist only once the
            // dialog is shown. Each is passed 8 × density, and the cancel button an icon as well.
            alert.setOnShowListener((d) -> {
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEUTRAL), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEGATIVE), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_POSITIVE), (int)(8.0F * this.fragment.activity.density), R.drawable.ic_cancel);
            });
            alert.show();
         });
      }

      // The same keys are joined twice, with true for the "+ " line and false for the "- " line;
      // an empty result hides that line.
      String str = AppUtils.joinLabelsWithOffset(item.getKeys(), true, this.fragment.badFoods, this.fragment.goodFoods);
      if(TextUtils.isEmpty(str)) {
         holder.txtKeysPlus.setVisibility(View.GONE);
      } else {
         holder.txtKeysPlus.setVisibility(View.VISIBLE);
         holder.txtKeysPlus.setText("+ " + str);
      }

      str = AppUtils.joinLabelsWithOffset(item.getKeys(), false, this.fragment.badFoods, this.fragment.goodFoods);
      if(TextUtils.isEmpty(str)) {
         holder.txtKeysMinus.setVisibility(View.GONE);
      } else {
         holder.txtKeysMinus.setVisibility(View.VISIBLE);
         holder.txtKeysMinus.setText("- " + str);
      }

      holder.txtDate.setText(AppUtils.formatDateTime(item.getTimestampCreated()));
      // There are three bands: below 19 is orange, above 21 is green, and 19, 20 or 21 is gray.
      // For example, 22 is green and 18 is orange.
      rate = iScore < 19?R.drawable.back_round_orange:(iScore > 21?R.drawable.back_round_green:R.drawable.back_round_gray);
      holder.txtScore.setBackgroundResource(rate);
      holder.txtScore.setText(String.valueOf(iScore));
   }
}
