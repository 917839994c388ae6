/*
 * Shows diary days as calendar cells fed by a FirebaseUI query. Each child snapshot's key is
 * parsed as a day number and turned into a day-start timestamp through AppUtils. The cell then
 * shows the day of month, the short weekday, the short month and a mark string built from the
 * child count. Every cell shares the fragment's dateClickListener and carries its timestamp as the
 * view tag. Any bind hides the fragment's progress bar and empty view, and an empty result shows
 * the empty view instead.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.DiaryCal;
import com.jalbemex.alive.data.ViewHolderCal;
import com.jalbemex.alive.tools.AppUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;

class DiaryDaysAdapter extends FirebaseRecyclerAdapter {
   final DiaryHistoryFragment fragment;

   DiaryDaysAdapter(DiaryHistoryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindCalItem((ViewHolderCal)holder, i, (DiaryCal)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderCal inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal, parent, false);
      // One listener serves all cells; the timestamp tag set in bindCalItem is what tells the
      // cells apart.
      view.setOnClickListener(this.fragment.dateClickListener);
      return new ViewHolderCal(view);
   }

   @Override
   public void onDataChanged() {
      super.onDataChanged();
      if(this.getItemCount() == 0) {
         this.fragment.emptyView.setVisibility(View.VISIBLE);
         this.fragment.progressBar.setVisibility(View.GONE);
      }

   }

   protected void bindCalItem(ViewHolderCal holder, int position, DiaryCal calItem) {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.emptyView.setVisibility(View.GONE);

      try {
         DataSnapshot snap = (DataSnapshot)this.getSnapshots().getSnapshot(position);
         int localDayNumber = Integer.parseInt(snap.getKey());
         long dayStartTs = AppUtils.dayStartMillis(localDayNumber);
         holder.txtDay.setText(AppUtils.formatDayOfMonth(dayStartTs));
         // The else branch clears the background because holders are recycled, so a cell reused
         // from the selected day would otherwise keep its highlight.
         if(AppUtils.isSameDay(dayStartTs, this.fragment.selectedDate)) {
            holder.txtDay.setBackgroundResource(R.drawable.back_sel_cal);
         } else {
            holder.txtDay.setBackground(null);
         }

         holder.txtWDay.setText(AppUtils.formatWeekdayShort(dayStartTs));
         holder.txtMonth.setText(AppUtils.formatMonthShort(dayStartTs));
         // For example, a day key with three stored entries passes 3 to buildOpenMarks.
         holder.txtEntries.setText(this.fragment.buildOpenMarks(snap.getChildrenCount()));
         holder.itemView.setTag(dayStartTs);
      } catch (NumberFormatException e) {
         // Keys that are not day numbers are skipped.
      }

   }
}
