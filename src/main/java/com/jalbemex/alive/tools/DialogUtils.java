/*
 * Builds and shows the app's AlertDialogs with one shared look. createHeaderView makes a title bar
 * as tall as the theme's action bar and filled with colorPrimary. The two scroll-view builders
 * wrap HTML or plain text over the app background, with icon tokens replaced and links made
 * clickable. The show methods build and display a dialog at once, while the create methods return
 * an unshown Dialog that the caller must show. showFriendRequestDialog also watches the peer's
 * last-entry value while it is open and, on OK, writes one request record to both users' paths.
 */
package com.jalbemex.alive.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.R;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class DialogUtils {

  /**
   * Parses the HTML into a mutable SpannableStringBuilder; null input returns null, not an empty
   * builder.
   */
  public static SpannableStringBuilder toHtmlText(String text) {
    if (null == text) return null;
    SpannableStringBuilder txt = new SpannableStringBuilder();
    txt.append(Html.fromHtml(text));
    return txt;
  }

  /**
   * The title is the thanks string plus the app version in parentheses, with the ic_flower icon,
   * and the body is the thanks HTML resource; the only button is close.
   */
  public static void showThanksDialog(@NonNull Context context, @StyleRes int dialogStyle) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.about_thanks) +
            " (" + AppUtils.getVersionName(context.getPackageManager(), context.getPackageName()) + ")", density, R.drawable.ic_flower);
    View content = createHtmlScrollView(context, R.string.thanks, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  public static void showWhatsNewDialog(@NonNull Context context, @StyleRes int dialogStyle) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.title_whatisnew) +
            " (" + AppUtils.getVersionName(context.getPackageManager(), context.getPackageName()) + ")", density, R.drawable.ic_about);
    View content = createHtmlScrollView(context, R.string.whatisnew, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  public static void showDisclaimerDialog(@NonNull Context context, @StyleRes int dialogStyle) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.title_disc) +
            " (" + AppUtils.getVersionName(context.getPackageManager(), context.getPackageName()) + ")", density, R.drawable.ic_about);
    View content = createHtmlScrollView(context, R.string.disc_body, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  /**
   * Unlike the thanks, what's-new and disclaimer dialogs, this title has no version suffix.
   */
  public static void showCookiePolicyDialog(@NonNull Context context, @StyleRes int dialogStyle) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.title_cook_pol), density, R.drawable.ic_about);
    View content = createHtmlScrollView(context, R.string.cook_pol, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  /**
   * Shows a string resource parsed as HTML under the fixed alert title. showAlertWithListener
   * differs only by passing its listener to the close button, and showAlertText takes literal text
   * and keeps its newlines.
   */
  public static void showAlert(@NonNull Context context, @StyleRes int dialogStyle, int alertTextResId) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.alert), density, R.drawable.ic_about);
    View content = createHtmlScrollView(context, alertTextResId, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  public static void showAlertWithListener(@NonNull Context context, @StyleRes int dialogStyle, int alertTextResId, DialogInterface.OnClickListener listener) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.alert), density, R.drawable.ic_about);
    View content = createHtmlScrollView(context, alertTextResId, density);
    showCustomDialog(context, titleView, content, dialogStyle, listener);
  }

  public static void showAlertText(@NonNull Context context, @StyleRes int dialogStyle, String alertText) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, context.getString(R.string.alert), density, R.drawable.ic_about);
    View content = createTextScrollView(context, alertText, density);
    showCustomDialog(context, titleView, content, dialogStyle, null);
  }

  public static void showInputDialog(@NonNull Context context, @StyleRes int dialogStyle, String title, DialogInterface.OnClickListener listener) {
    final float density = context.getResources().getDisplayMetrics().density;
    AppCompatEditText editText = new AppCompatEditText(context);
    // The fixed id lets code holding the dialog find this field with findViewById and read what
    // was typed.
    editText.setId(R.id.edt_text);
    // 8dp converted to pixels and truncated, so a density of 2.75 gives 22.
    int pad = (int) (8 * density);
    editText.setPadding(pad, pad, pad, pad);
    // Plain text with the email-address variation and with suggestions turned off.
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    // Only OK reports to listener; Cancel has no listener and just dismisses.
    new AlertDialog.Builder(context, dialogStyle)
            .setCustomTitle(createHeaderView(context, title, density, 0))
            .setView(editText)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, listener)
            .create().show();
  }

  /**
   * Resource id 0 gives a title without an icon, and the body is plain text with its line breaks
   * kept.
   */
  public static void showMessageDialog(@NonNull Context context, @StyleRes int dialogStyle, String title, String body) {
    final float density = context.getResources().getDisplayMetrics().density;
    View titleView = createHeaderView(context, title, density, 0);
    ScrollView scrollView = createTextScrollView(context, body, density);
    showCustomDialog(context, titleView, scrollView, dialogStyle, null);
  }

  /**
   * Shared by the show methods: a custom title over the content and a single close button. With a
   * null listener the button only dismisses, as AlertDialog buttons do.
   */
  private static void showCustomDialog(@NonNull Context context, View titleView, View content, @StyleRes int dialogStyle,
                                       DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(context, dialogStyle)
            .setCustomTitle(titleView)
            .setView(content)
            .setNegativeButton(R.string.close, listener)
            .create().show();
  }

  /**
   * Padding is 16dp in pixels. The body is a TextView inside a ScrollView so long texts can
   * scroll.
   */
  private static ScrollView createHtmlScrollView(@NonNull Context context, int htmlResourceId, float density) {
    final ScrollView scrollView = new ScrollView(context);
    final TextView textView = new TextView(context);
    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    int pad2 = (int) (16 * density);
    textView.setPadding(pad2, pad2, pad2, pad2);
    scrollView.addView(textView);
    scrollView.setBackgroundResource(R.drawable.background);

    SpannableStringBuilder txt = new SpannableStringBuilder();
    // The resource is flattened with toString() before parsing, so styling stored in the resource
    // is lost and only its HTML markup is applied.
    txt.append(Html.fromHtml(context.getText(htmlResourceId).toString()));
    AppUtils.replaceIconTokens(context, txt);
    textView.setText(txt);
    // Without this, links in the parsed HTML would not respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    return scrollView;
  }

  private static ScrollView createTextScrollView(@NonNull Context context, String text, float density) {
    final ScrollView scrollView = new ScrollView(context);
    final TextView textView = new TextView(context);
    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
    int pad2 = (int) (16 * density);
    textView.setPadding(pad2, pad2, pad2, pad2);
    scrollView.addView(textView);
    scrollView.setBackgroundResource(R.drawable.background);

    SpannableStringBuilder txt = new SpannableStringBuilder();
    // Html.fromHtml collapses plain newlines, so each one becomes <br/> first; text must not be
    // null.
    txt.append(Html.fromHtml(text.replaceAll("\n", "<br/>")));
    AppUtils.replaceIconTokens(context, txt);
    textView.setText(txt);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    return scrollView;
  }

  /**
   * The height comes from the theme's actionBarSize and stays 0 if the attribute does not resolve;
   * the background is colorPrimary, or 0 (transparent) when missing.
   */
  public static TextView createHeaderView(@NonNull Context context, String title, float density, @DrawableRes int iconResId) {
    int actionBarSize = 0;
    TypedValue typedValue = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }
    int colorPrimary = 0;
    // The same TypedValue is reused; with resolveRefs true, data holds the final color value.
    if (context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true)) {
      colorPrimary = typedValue.data;
    }

    TextView titleView = new TextView(context);
    titleView.setHeight(actionBarSize);
    int pad16 = (int) (16 * density);
    titleView.setCompoundDrawablePadding(pad16);
    // An iconResId of 0 leaves the title without an icon.
    titleView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    titleView.setText(title);
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setPadding(pad16, 0, pad16, 0);
    // setTextAppearance(int) exists only from API 23, so older versions need the Context overload.
    if (Build.VERSION.SDK_INT < 23) {
      titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
    } else {
      titleView.setTextAppearance(android.R.style.TextAppearance_Large);
    }
    titleView.setBackgroundColor(colorPrimary);
    return titleView;
  }

  /**
   * Returns the dialog without showing it, so the caller must call show(). Only Yes reaches
   * listener; No just closes. The next two methods follow the same pattern with a resource message
   * and a literal message.
   */
  public static Dialog createConfirmDialog(@NonNull Context context, int titleTextResId, @StyleRes int dialogStyle, DialogInterface.OnClickListener listener) {
    final float density = context.getResources().getDisplayMetrics().density;
    return new AlertDialog.Builder(context, dialogStyle)
            .setCustomTitle(createHeaderView(context, context.getString(titleTextResId), density, R.drawable.ic_help))
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, null).create();
  }

  public static Dialog createResourceMessageDialog(@NonNull Context context, int titleTextResId, int messageTextResId, @StyleRes int dialogStyle, DialogInterface.OnClickListener listener) {
    final float density = context.getResources().getDisplayMetrics().density;
    return new AlertDialog.Builder(context, dialogStyle)
            .setCustomTitle(createHeaderView(context, context.getString(titleTextResId), density, R.drawable.ic_help))
            .setMessage(messageTextResId)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, null).create();
  }

  public static Dialog createTextMessageDialog(@NonNull Context context, int titleTextResId, String message, @StyleRes int dialogStyle, DialogInterface.OnClickListener listener) {
    final float density = context.getResources().getDisplayMetrics().density;
    return new AlertDialog.Builder(context, dialogStyle)
            .setCustomTitle(createHeaderView(context, context.getString(titleTextResId), density, R.drawable.ic_help))
            .setMessage(message)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.no, null).create();
  }

  /**
   * Returns true when the text is too long, which means invalid. With a counter maximum of 40, 41
   * characters set an error naming the field and move focus to it. On false, any existing error is
   * left untouched.
   */
  public static boolean validateMaxLength(@NonNull Context context, TextView editText, TextInputLayout layoutText, int titleTextResId) {
    if (editText.getText().length() > layoutText.getCounterMaxLength()) {
      layoutText.setError(String.format(context.getString(R.string.fmt_max_size), context.getString(titleTextResId), layoutText.getCounterMaxLength()));
      editText.requestFocus();
      return true;
    }
    return false;
  }

  /**
   * Sets white text and a left icon at the given pixel padding; resId 0 clears the left drawable.
   */
  public static void styleButton(Button btn, int pad, @DrawableRes int resId) {
    btn.setTextColor(Color.WHITE);
    btn.setCompoundDrawablePadding(pad);
    btn.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
  }

  public static void showFriendRequestDialog(@NonNull final ActivityMain context, final Peer p, final String programTitle, final String progId) {
    AlertDialog.Builder dlgReq = new AlertDialog.Builder(context);
    // A non-null programTitle selects the peer-request title, and a null one selects the
    // friend-request title. The label below follows the same choice.
    dlgReq.setCustomTitle(createHeaderView(context, context.getString(programTitle == null ? R.string.friend_req : R.string.peer_req), context.density, R.drawable.ic_group));
    View view = context.getLayoutInflater().inflate(R.layout.dialog_request, null);
    final AppCompatEditText note = view.findViewById(R.id.ed_note);
    final TextView lblProg = view.findViewById(R.id.lbl_prog);
    if (null == programTitle) {
      lblProg.setText(String.format(context.getString(R.string.user_), p.getName()));
    } else {
      lblProg.setText(String.format(context.getString(R.string.program_user), programTitle, p.getName()));
    }
    final TextView lblLastSeen = view.findViewById(R.id.lbl_online);
    // Watches the peer's last-entry value so the label can update while the dialog is open. The
    // listener is removed on OK, on Cancel and on dismiss so it does not outlive the dialog.
    final DatabaseReference ref = DbPaths.lastEntryRef().child(p.getId());
    final ValueEventListener listener = new LastSeenListener(lblLastSeen, context);
    ref.addValueEventListener(listener);
    dlgReq.setView(view);
    dlgReq.setPositiveButton(R.string.ok, (dialog, which) -> {
      // push() makes a new unique key under the peer's friend-request path. The same key is reused
      // for the requester's copy, so the two records share one id.
      DatabaseReference refFriendReq = DbPaths.friendRequestRef(p.getId()).push();
      Request request = new Request(refFriendReq.getKey(), context.currentUser.getUid(), context.userProfile.getName(), context.userProfile.getImg(),
              note.getText().toString(), "", progId, programTitle, 0, false);
      refFriendReq.setValue(request);
      // The peer fields and the requester flag are set between the two writes and go into the copy
      // stored under the current user's requests.
      request.setPeerId(p.getId());
      request.setPeerName(p.getName());
      request.setPeerImg(p.getImg());
      request.setImRequester(true);
      DbPaths.requestsRef(context.currentUser.getUid()).child(refFriendReq.getKey()).setValue(request);
      // Update the request counter
      context.getInfoWeb().requests++;
      // Rebuilds the options menu so it can reflect the raised request count.
      context.invalidateOptionsMenu();
      ref.removeEventListener(listener);
    });
    // cancel() also dismisses, so the dismiss listener runs and removes the listener a second
    // time.
    dlgReq.setNegativeButton(R.string.cancel, (dialog, which) -> {
      ref.removeEventListener(listener);
      dialog.cancel();
    });
    dlgReq.setOnDismissListener(dialog -> ref.removeEventListener(listener));
    dlgReq.show();
  }

}
