/*
 * Keeps the author field's error in step with its text after a failed save. On each change, a
 * blank or whitespace-only value shows the empty-author message on the wrapping layout, and
 * anything else clears it. The fragment is used only to resolve that string through its activity.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class AuthorEmptyWatcher implements TextWatcher {
    final LibraryFragment fragment;
    final TextInputLayout layout;

    AuthorEmptyWatcher(LibraryFragment fragment, TextInputLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (TextUtils.isEmpty(editable.toString().trim()))
            layout.setError(fragment.activity.getString(R.string.empty_author));
        else
            layout.setError(null);
    }
}
