/*
 * Fills the dialog's word grid and highlights each word whose position in the fragment's mood word
 * array is selected. The Boolean tag set here is what the fragment's word click listener reads and
 * flips.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class SupportWordAdapter extends ArrayAdapter<String> {
    final SupportPhotoFragment outer;

    SupportWordAdapter(SupportPhotoFragment outer, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.outer = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String word = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_word, parent, false);
        }
        TextView wordView = (TextView) convertView;
        wordView.setText(word);
        // Recycled views are reset to unselected first, so an earlier word's state does not carry
        // over.
        wordView.setTag(false);

        // Selection is looked up by the word's original index, so it survives the shuffle. With
        // moodWords [calm, sad] and selection [1], sad is highlighted wherever it lands in the
        // grid.
        if (outer.selectedWordIds.indexOf(outer.indexOfWord(outer.moodWords, word)) != -1) {
            wordView.setBackgroundResource(outer.getWordBackgroundRes());
            wordView.setTag(true);
        } else {
            wordView.setBackgroundResource(R.drawable.back_word);
        }
        wordView.setOnClickListener(outer.wordClickListener);

        return convertView;
    }
}
