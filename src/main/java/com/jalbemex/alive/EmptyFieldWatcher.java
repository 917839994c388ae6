/*
 * Marks a TextInputLayout with an error whenever its text is empty after trimming, and clears the
 * error otherwise.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Наблюдатель изменений в поле ввода
 * Показывает ошибку при пустом поле
 */
class EmptyFieldWatcher implements TextWatcher {
    final TextInputLayout layout;
    final LibraryFragment host;

    EmptyFieldWatcher(LibraryFragment owner, TextInputLayout layout) {
        super();
        this.host = owner;
        this.layout = layout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes whitespace-only input such as "   " count as empty, and the check runs
        // after every edit.
        if (TextUtils.isEmpty(s.toString().trim())) {
            // The message is looked up through the host fragment's activity, so the host must be
            // attached when the text changes.
            layout.setError(host.activity.getString(R.string.empty_length));
        } else {
            layout.setError(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not implemented
    }
}
