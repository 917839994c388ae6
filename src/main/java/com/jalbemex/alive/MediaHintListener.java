/*
 * Updates the length field's hint whenever a media type is picked in the spinner, then copies the
 * hint to the surrounding layout so its floating label names the same unit.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class MediaHintListener implements AdapterView.OnItemSelectedListener {
    final LibraryFragment fragment;
    final EditText lengthField;
    final TextInputLayout lengthLayout;

    MediaHintListener(LibraryFragment fragment, EditText lengthField, TextInputLayout lengthLayout) {
        this.fragment = fragment;
        this.lengthField = lengthField;
        this.lengthLayout = lengthLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i is 0-based while media types start at 1, so position 3 is type 4 (pages) and
        // position 4 is type 5 (days), matching the conversions in saveLibraryItem.
        switch (i + 1) {
            case 4:
                lengthField.setHint(R.string.hint_pages);
                break;
            case 5:
                lengthField.setHint(R.string.hint_days);
                break;
            default:
                lengthField.setHint(R.string.hint_mins);
        }
        lengthLayout.setHint(lengthField.getHint());

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
