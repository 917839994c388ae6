/*
 * Renders diary entries from a FirebaseUI query as cards: text styled through DiaryFragment, an
 * optional sticker, an optional image loaded by Glide, and the creation time. Entries created
 * today or yesterday get a click handler that records the selection in the fragment and opens an
 * edit/delete dialog. That dialog's buttons call the fragment's confirmDelete or confirmEdit;
 * older entries get no handler. Binding hides the fragment's progress bar and empty view, and
 * onDataChanged shows the empty view when the query returns nothing.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.Diary;
import com.jalbemex.alive.data.ViewHolderDiary;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class DiaryEntriesAdapter extends FirebaseRecyclerAdapter {
   final DiaryHistoryFragment fragment;

   DiaryEntriesAdapter(DiaryHistoryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindDiaryItem((ViewHolderDiary)holder, i, (Diary)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderDiary inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diary, parent, false);
      return new ViewHolderDiary(view);
   }

   @Override
   public void onDataChanged() {
      super.onDataChanged();
      if(this.getItemCount() == 0) {
         this.fragment.emptyView.setVisibility(View.VISIBLE);
         this.fragment.progressBar.setVisibility(View.GONE);
      }

   }

   protected void bindDiaryItem(ViewHolderDiary holder, int position, Diary diary) {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.emptyView.setVisibility(View.GONE);
      DiaryFragment.applyDiaryStyle(diary, holder.txtNote, this.fragment.activity);
      // A sticker value of 0 means no sticker, so both views leave the layout. Otherwise
      // sampleMeasure stays INVISIBLE so it still takes its space while the sticker is drawn.
      if(diary.getSticker() == 0) {
         holder.sampleMeasure.setVisibility(View.GONE);
         holder.sampleSticker.setVisibility(View.GONE);
      } else {
         holder.sampleMeasure.setVisibility(View.INVISIBLE);
         holder.sampleSticker.setVisibility(View.VISIBLE);
         DiaryFragment.applyStickerStyle(this.fragment.activity, holder.sampleSticker, diary.getSticker());
      }

      if(TextUtils.isEmpty(diary.getImage())) {
         holder.samplePic.setVisibility(View.GONE);
      } else {
         holder.samplePic.setVisibility(View.VISIBLE);
         Glide.with(this.fragment.activity).load(diary.getImage()).into(holder.samplePic);
      }

      // Only entries from today or yesterday can be edited or deleted.
      long nowInMillis = (new Date()).getTime();
      // An entry created yesterday evening is not the same day but has difference 1, so it is
      // editable. An entry from two days ago has difference 2, so its tag and listener are
      // cleared, which also stops a recycled holder from keeping an earlier row's handler.
      if(!AppUtils.isSameDay(nowInMillis, diary.getTimestampCreated()) && AppUtils.dayDifference(nowInMillis, diary.getTimestampCreated()) != 1L) {
         holder.itemView.setTag(null);
         holder.itemView.setOnClickListener(null);
      } else {
         holder.itemView.setTag(diary);
         holder.itemView.setOnClickListener(v -> {
            // The selection is filled before the dialog is built, so it is already in place when
            // the delete or edit button runs its confirm method. The day comes from the fragment's
            // selectedDate, not from the entry's own timestamp.
            this.fragment.selection.day = AppUtils.toLocalDayNumber(this.fragment.selectedDate);
            this.fragment.selection.diary = (Diary)v.getTag();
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
            // The buttons are styled in the show listener because AlertDialog creates its button
            // views only when it is shown. Each is passed 8 × density (16 at density 2.0), and
            // only the cancel button is also passed an icon.
            alert.setOnShowListener((d) -> {
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEUTRAL), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEGATIVE), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_POSITIVE), (int)(8.0F * this.fragment.activity.density), R.drawable.ic_cancel);
            });
            alert.show();
         });
      }

      holder.txtDate.setText(AppUtils.formatTimeMillis(diary.getTimestampCreated()));
   }
}
