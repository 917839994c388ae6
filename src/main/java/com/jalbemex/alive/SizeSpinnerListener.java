/*
 * Copies the size spinner position into the fragment's diary as its font size, which indexes
 * fontSizes, and then refreshes the fragment so the text shows at that size.
 */
package com.jalbemex.alive;

import android.view.View;
import android.widget.AdapterView;

class SizeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final DiaryFragment fragment;

    SizeSpinnerListener(final DiaryFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.diary.setFontSize(position);
        fragment.refreshViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
