/*
 * Lists stored evaluations from a FirebaseUI query, each with a decrypted note, its creation time,
 * a total score and a colored level label. The total is the sum of the five answers, and it picks
 * both the badge drawable and the level string used in the eval_score_format text. Tapping a row
 * rebuilds a details message from the tagged evaluation and shows it in a message dialog. Binding
 * hides the fragment's progress bar and empty view.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Evaluation;
import com.jalbemex.alive.data.ViewHolderEvaluation;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class EvalHistoryAdapter extends FirebaseRecyclerAdapter {
   final EvalHistoryFragment fragment;

   EvalHistoryAdapter(EvalHistoryFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindEvalItem((ViewHolderEvaluation)holder, i, (Evaluation)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public ViewHolderEvaluation inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eval, parent, false);
      return new ViewHolderEvaluation(view);
   }

   protected void bindEvalItem(ViewHolderEvaluation holder, int i, Evaluation evaluation) {
      this.fragment.progressBar.setVisibility(View.GONE);
      this.fragment.emptyView.setVisibility(View.GONE);
      // The click handler reads the evaluation back from the tag rather than capturing the
      // parameter, so it shows the object last bound to this view.
      holder.itemView.setTag(evaluation);
      // Tapping shows a dialog with one line per answer, numbered 1 to 5. Its text style is the
      // one at settings.theme.
      holder.itemView.setOnClickListener(v -> {
         Evaluation item = (Evaluation)v.getTag();
         StringBuilder messageBuilder = new StringBuilder();
         this.fragment.appendEvalDetail(messageBuilder, 1, R.string.eval_q1, item.getQ1());
         this.fragment.appendEvalDetail(messageBuilder, 2, R.string.eval_q2, item.getQ2());
         this.fragment.appendEvalDetail(messageBuilder, 3, R.string.eval_q3, item.getQ3());
         this.fragment.appendEvalDetail(messageBuilder, 4, R.string.eval_q4, item.getQ4());
         this.fragment.appendEvalDetail(messageBuilder, 5, R.string.eval_q5, item.getQ5());
         DialogUtils.showMessageDialog(this.fragment.activity, ResourceIds.textIds[this.fragment.activity.settings.theme], this.fragment.getString(R.string.eval_details), messageBuilder.toString());
      });
      // Notes are stored encrypted and decrypted with settings.privateKey on each bind; an empty
      // result hides the note view.
      String note = LocalCipher.decrypt(evaluation.getNote(), this.fragment.activity.settings.privateKey);
      holder.txtNote.setText(note);
      holder.txtNote.setVisibility(TextUtils.isEmpty(note)? View.GONE : View.VISIBLE);
      holder.txtDate.setText(AppUtils.formatDateTime(evaluation.getTimestampCreated()));
      // The range checks below run in order: under 10, 10 to 14, 15 to 19, exactly 20, 21 to 25,
      // 26 to 30, and 31 and up. For example, answers 4, 4, 4, 4 and 5 sum to 21, giving the green
      // badge and slig_sat.
      int sum = evaluation.getQ1() + evaluation.getQ2() + evaluation.getQ3() + evaluation.getQ4() + evaluation.getQ5();
      holder.txtScore.setText(Integer.toString(sum));
      int scoreBg;
      int levelText;
      if(sum < 10) {
         scoreBg = R.drawable.back_round_purple;
         levelText = R.string.extr_diss;
      } else if(sum < 15) {
         scoreBg = R.drawable.back_round_red;
         levelText = R.string.diss;
      } else if(sum < 20) {
         scoreBg = R.drawable.back_round_orange;
         levelText = R.string.slig_diss;
      } else if(sum == 20) {
         scoreBg = R.drawable.back_round_gray;
         levelText = R.string.neutral;
      } else if(sum < 26) {
         scoreBg = R.drawable.back_round_green;
         levelText = R.string.slig_sat;
      } else if(sum < 31) {
         scoreBg = R.drawable.back_round_blue;
         levelText = R.string.sat;
      } else {
         scoreBg = R.drawable.back_round_indigo;
         levelText = R.string.extr_sat;
      }
      // The level string is lowercased to fit inside the format, which receives the sum first and
      // the level second.
      String statusText = String.format(this.fragment.getString(R.string.eval_score_format), sum, this.fragment.getString(levelText).toLowerCase());
      holder.txtDetail.setText(statusText);
      holder.txtScore.setBackgroundResource(scoreBg);
   }
}
