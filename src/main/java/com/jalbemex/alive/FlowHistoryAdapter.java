/*
 * Lists flow entries from a FirebaseUI query: a decrypted note, a weekday title with a lettered
 * badge, the creation time and a duration split into two parts. Entries from today or yesterday
 * show the edit button and get their database key copied in. Tapping one hands the entry to the
 * fragment's editFragment and opens an edit/delete dialog; other entries get no handler. Binding
 * hides the fragment's progress bar and empty label.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Flow;
import com.jalbemex.alive.data.ViewHolderFlow;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Calendar;
import java.util.Date;

class FlowHistoryAdapter extends FirebaseRecyclerAdapter {
   final FlowHistoryFragment fragment;

   FlowHistoryAdapter(FlowHistoryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindFlowItem((ViewHolderFlow)holder, i, (Flow)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderFlow inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow, parent, false);
      return new ViewHolderFlow(view);
   }

   protected void bindFlowItem(ViewHolderFlow holder, int position, Flow item) {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.emptyLabel.setVisibility(View.GONE);
      // Notes are decrypted with settings.privateKey on every bind; an empty result hides the note
      // view.
      String note = LocalCipher.decrypt(item.getNote(), this.fragment.activity.settings.privateKey);
      holder.txtNote.setText(note);
      holder.txtNote.setVisibility(TextUtils.isEmpty(note)? View.GONE : View.VISIBLE);
      Calendar dayStamp = Calendar.getInstance();
      dayStamp.setTimeInMillis(item.getTimestampCreated());
      // Only entries from today or yesterday can be edited or deleted.
      long nowInMillis = (new Date()).getTime();
      // Both branches set the edit button, tag and listener every time because recycled holders
      // keep whatever an earlier row left there.
      if(!AppUtils.isSameDay(nowInMillis, item.getTimestampCreated()) && AppUtils.dayDifference(nowInMillis, item.getTimestampCreated()) != 1L) {
         holder.btnEdit.setVisibility(View.GONE);
         holder.itemView.setTag(null);
         holder.itemView.setOnClickListener(null);
      } else {
         holder.btnEdit.setVisibility(View.VISIBLE);
         // The key comes from the query reference at this position and is stored on the model, so
         // the object passed through the tag knows which database child it came from.
         item.setKey(this.getRef(position).getKey());
         holder.itemView.setTag(item);
         holder.itemView.setOnClickListener(v -> {
            // The entry is handed to editFragment before the dialog opens, so it is set by the
            // time confirmDelete or confirmEdit runs.
            this.fragment.editFragment.flow = (Flow)v.getTag();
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
            // Buttons are styled once the dialog is shown, since AlertDialog creates its button
            // views only then. Each is passed 8 × density (24 at density 3.0), and the cancel
            // button also gets an icon.
            alert.setOnShowListener((d) -> {
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEUTRAL), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_NEGATIVE), (int)(8.0F * this.fragment.activity.density), 0);
               DialogUtils.styleButton(alert.getButton(DialogInterface.BUTTON_POSITIVE), (int)(8.0F * this.fragment.activity.density), R.drawable.ic_cancel);
            });
            alert.show();
         });
      }

      String title = AppUtils.formatWeekday(item.getTimestampCreated());
      holder.lblDay.setText(title);
      holder.txtDate.setText(AppUtils.formatDateTime(item.getTimestampCreated()));
      // The duration is split by 60 into quotient and remainder; for example, 135 gives 2 and 15
      // to format_duration.
      holder.txtScore.setText(String.format(this.fragment.getString(R.string.format_duration), item.getDurate() / 60, item.getDurate() % 60));
      // The badge shows the first character returned for the weekday title, on a background picked
      // through ImageLoader with the activity's shared Random.
      char letter = AppUtils.getInitial(title);
      int letterBg = ImageLoader.pickLetterColor(this.fragment.activity.random, ' ');
      holder.txtDay.setBackgroundResource(letterBg);
      holder.txtDay.setText(String.valueOf(letter));
   }
}
