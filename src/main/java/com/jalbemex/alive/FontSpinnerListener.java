/*
 * Copies the font spinner position into the fragment's diary as its font id, which indexes
 * fontFiles, and then refreshes the fragment so the text takes the new typeface.
 */
package com.jalbemex.alive;

import android.view.View;
import android.widget.AdapterView;

class FontSpinnerListener implements AdapterView.OnItemSelectedListener {

    final DiaryFragment fragment;

    FontSpinnerListener(final DiaryFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.diary.setFontId(position);
        fragment.refreshViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
