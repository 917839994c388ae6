package com.jalbemex.alive;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the diary's note equal to the typed text, so a save without encryption stores it.
 */
class DiaryTextWatcher implements TextWatcher {
    final DiaryFragment fragment;

    DiaryTextWatcher(DiaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.diary.setNote(s.toString());
    }
}
