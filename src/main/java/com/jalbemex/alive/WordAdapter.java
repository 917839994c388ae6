/*
 * Draws each word in FoodEditFragment's list as a TextView, styling it from the fragment's mode,
 * selection lists and bold-word string, and gives every row the fragment's click listener.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class WordAdapter extends ArrayAdapter<String> {

    final FoodEditFragment fragment;

    WordAdapter(FoodEditFragment fragment, Context context, int resourceId, List<String> words) {
        super(context, resourceId, words);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String wordKey;
        wordKey = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_word, parent, false);
        }

        TextView itemView = (TextView)convertView;
        itemView.setText(wordKey);
        // Reset to false because a recycled convertView may carry a selected word's tag; the click
        // listener reads this tag as the current state.
        itemView.setTag(false);

        // A word is marked when its index in the active list appears in that mode's selection
        // list.
        if ((fragment.badMode && (fragment.badSelected.indexOf(fragment.indexOfWord(fragment.badFoodNames, wordKey)) != -1))
                || (!fragment.badMode && fragment.goodSelected.indexOf(fragment.indexOfWord(fragment.goodFoodNames, wordKey)) != -1)) {
            itemView.setBackgroundResource(fragment.getWordBackground());
            itemView.setTag(true);
        } else {
            itemView.setBackgroundResource(R.drawable.back_word);
        }
        // This is a substring check against the "**"-joined string, not an exact match.
        if (fragment.boldWords.contains(wordKey)) {
            itemView.setTextColor(fragment.getResources().getColor(R.color.cancel));
        } else {
            itemView.setTextColor(Color.WHITE);
        }

        // Every row shares the fragment's listener, which updates the selection lists and the
        // score.
        itemView.setOnClickListener(fragment.wordClickListener);

        return convertView;
    }

}
