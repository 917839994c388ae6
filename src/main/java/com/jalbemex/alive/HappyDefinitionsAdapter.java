/*
 * Shows saved definitions from a FirebaseUI query as cards with a lettered badge, the decrypted
 * note, the creation time and a clap icon; a long press copies the note. A note's parts are joined
 * by the "<s!l>" marker, which becomes a line break for display and is split apart for the
 * fragment's inputs. While binding, the adapter also tracks the newest timestamp seen in
 * fragment.count. When an item is newer, its first three parts are copied into fragment.words
 * before showInputs is called.
 */
package com.jalbemex.alive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Definition;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class HappyDefinitionsAdapter extends FirebaseRecyclerAdapter {
   final DefinitionHappyFragment fragment;

   HappyDefinitionsAdapter(DefinitionHappyFragment fragment, FirebaseRecyclerOptions options) {
      super(options);
      this.fragment = fragment;
   }

   @Override
   protected void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object o) {
      this.bindDefinitionItem((SimpleViewHolder)holder, i, (Definition)o);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
      return this.inflateViewHolder(parent, i);
   }

   public SimpleViewHolder inflateViewHolder(ViewGroup parent, int i) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_def, parent, false);
      return new SimpleViewHolder(view);
   }

   protected void bindDefinitionItem(SimpleViewHolder holder, int position, Definition item) {
      TextView txtNote = (TextView)holder.view.findViewById(R.id.txt_note);
      TextView txtDetails = (TextView)holder.view.findViewById(R.id.txt_date);
      String note = LocalCipher.decrypt(item.getNote(), this.fragment.activity.settings.privateKey);
      TextView lblFirst = (TextView)holder.view.findViewById(R.id.first_letter);
      char letter = AppUtils.getInitial(note);
      int letterBg = ImageLoader.pickLetterColor(this.fragment.activity.random, ' ');
      lblFirst.setBackgroundResource(letterBg);
      lblFirst.setText(String.valueOf(letter));
      txtNote.setText(note.replaceAll("<s!l>", "\n"));
      txtDetails.setText(AppUtils.formatDateTime(item.getTimestampCreated()));
      // Clapping only swaps the icon, and nothing is saved. A long press copies the lines.
      ImageView clap = (ImageView)holder.view.findViewById(R.id.img_clap);
      // The icon is reset on each bind so a recycled row does not show an earlier clap.
      clap.setImageResource(R.drawable.clap);
      clap.setOnClickListener(v -> clap.setImageResource(R.drawable.clapped));
      holder.view.setOnLongClickListener(v -> {
         ((ClipboardManager)this.fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                 .setPrimaryClip(ClipData.newPlainText(null, txtNote.getText()));
         // Returning true consumes the long press, so no click follows it.
         return true;
      });
      // The newest definition fills the input fields.
      if(this.fragment.count < item.getTimestampCreated()) {
         this.fragment.count = item.getTimestampCreated();
         String[] sNote = TextUtils.split(note, "<s!l>");

         // Only parts 0 to 2 are copied, so "a<s!l>b<s!l>c<s!l>d" fills words with a, b and c and
         // drops d. With fewer parts, the remaining words keep their earlier values. Only rows
         // that get bound take part in this check.
         for(int k = 0; k < sNote.length; ++k) {
            if(k < 3) {
               this.fragment.words[k] = sNote[k];
            }
         }

         this.fragment.showInputs();
      }

   }
}
