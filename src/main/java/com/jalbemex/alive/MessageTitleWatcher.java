/*
 * Checks a message title as the user types: text that is empty or only whitespace shows the
 * empty_title error, and any other text clears it.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MessageTitleWatcher implements TextWatcher {
  final FragChannel channel;
  final TextInputLayout layout;

  MessageTitleWatcher(FragChannel channel, TextInputLayout layout) {
    this.channel = channel;
    this.layout = layout;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // trim() makes input of spaces alone count as empty, so "   " shows the error.
    if (TextUtils.isEmpty(s.toString().trim()))
      layout.setError(channel.activity.getString(R.string.empty_title)); // Show an error.
    else
      layout.setError(null); // Don't show an error.
  }
}
