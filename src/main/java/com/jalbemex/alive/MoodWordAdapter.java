/*
 * Draws each word in the MoodCheckerFragment grid. A word is highlighted when its index in the
 * current category's array is among the fragment's selected indices, and every word gets the
 * fragment's shared click listener.
 */
package com.jalbemex.alive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class MoodWordAdapter
        extends ArrayAdapter<String>
{
    final MoodCheckerFragment fragment;

    MoodWordAdapter (MoodCheckerFragment fragment, Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        String name = getItem(position);
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_word, parent, false);

        TextView contactView = (TextView)listItem;
        contactView.setText(name);
        // Recycled views may carry another word's state, so the tag is reset to false before the
        // selection check sets it again; the click listener reads this Boolean to decide whether
        // to select or unselect.
        contactView.setTag(false);

        //if name is current selection, highlight
        if ((fragment.isBadFood && fragment.badIndices.indexOf(fragment.indexOfWord(fragment.badWords, name)) != -1) ||
                (!fragment.isBadFood && fragment.goodIndices.indexOf(fragment.indexOfWord(fragment.goodWords, name)) != -1))
        {
            contactView.setBackgroundResource(fragment.getHighlightResource());
            contactView.setTag(true);
        }
        else
            contactView.setBackgroundResource(R.drawable.back_word);

        contactView.setOnClickListener(fragment.wordClickListener);

        return listItem;
    }
}
