/*
 * Re-checks the dialog title after every edit. It shows the empty-title error while the trimmed
 * text is blank and clears it once any non-space character is typed. The fragment attaches it
 * after a submit with an empty title.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class TitleTextWatcher implements TextWatcher {
    final SupportPhotoFragment fragment;
    final TextInputLayout wrapper;

    TitleTextWatcher(SupportPhotoFragment fragment, TextInputLayout wrapper) {
        this.fragment = fragment;
        this.wrapper = wrapper;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString().trim())) {
            wrapper.setError(fragment.activity.getString(R.string.empty_title));
        } else {
            wrapper.setError(null);
        }
    }
}
