/*
 * Static helpers for an Android app that cannot be instantiated. They cover connectivity and
 * camera checks, local-day arithmetic, date formatting, view geometry, icon tokens inside text,
 * comma-separated index lists turned into labels, avatar and random icon picks, and chart period
 * start dates. The relative date formatters build on isSameDay and dayDifference, and every
 * pattern formatter goes through formatWithPattern, so all of them use the device's default time
 * zone and locale. Two pieces of shared state exist: the iconTokens map, filled once by the static
 * initializer and read by replaceIconTokens, and the "hLastVer" key in the default
 * SharedPreferences, which only isVersionSame reads and writes.
 */
package com.jalbemex.alive.tools;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;
import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.prefs.UserPrefs;
import com.google.firebase.auth.FirebaseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network;
     * otherwise the active network must be both connected and available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a front
     * camera returns false here.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Converts both views to window-coordinate rectangles and tests for overlap. Rect.intersect
     * needs a strictly positive overlap, so views that only share an edge return false. It also
     * shrinks view1Rect in place, which is harmless because the rectangle is local.
     */
    public static boolean viewsIntersect(View view1, View view2) {
        int[] view1Location = new int[2];
        view1.getLocationInWindow(view1Location);
        Rect view1Rect = new Rect(
                view1Location[0],
                view1Location[1],
                view1Location[0] + view1.getWidth(),
                view1Location[1] + view1.getHeight());

        int[] view2Location = new int[2];
        view2.getLocationInWindow(view2Location);
        Rect view2Rect = new Rect(
                view2Location[0],
                view2Location[1],
                view2Location[0] + view2.getWidth(),
                view2Location[1] + view2.getHeight());

        return view1Rect.intersect(view2Rect);
    }

    /**
     * Returns false once after each version change and true after that. On a mismatch the current
     * version name is stored, so the next call with the same build compares equal.
     */
    public static boolean isVersionSame(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        String lastVersion = pref.getString("hLastVer", "");
        String currentVersion = getVersionName(
                context.getPackageManager(), context.getPackageName());

        if (lastVersion.equalsIgnoreCase(currentVersion)) {
            return true;
        } else {
            editor.putString("hLastVer", currentVersion);
            editor.apply();
        }
        return false;
    }


    /**
     * Maps an instant to a local day index using the zone and DST offset in effect now, not at
     * millis. The -1 makes an exact local midnight belong to the previous day: with offset 0,
     * millis 86400000 gives (86400000-1)/86400000 = 0.
     */
    public static int toLocalDayNumber(long millis) {
        Calendar calendar = Calendar.getInstance();
        long offset = calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET);
        return (int) ((millis + offset - 1) / (86400000L));
    }

    /**
     * Inverse of toLocalDayNumber. A day spans from one millisecond after midnight up to and
     * including the next midnight, so with offset 0, day 1 starts at 86400001.
     */
    public static long dayStartMillis(int dayNumber) {
        final Calendar calendar = Calendar.getInstance();
        long offset = calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET);
        return dayNumber * 86400000L - offset + 1;
    }

    //get field in days here
    public static long dayDifference(long ref, long now) {
        // Each instant is shifted by the offset in effect at that instant, so a DST change between
        // them does not move either one across a day boundary. The result is positive when ref
        // falls on a later local day: ref one calendar day after now gives 1.
        final TimeZone timeZone = TimeZone.getDefault();
        long offset = timeZone.getOffset(ref);
        long refAdjusted = ref + offset;
        offset = timeZone.getOffset(now);
        long nowAdjusted = now + offset;
        return refAdjusted / 86400000L - nowAdjusted / 86400000L;
    }

    /**
     * True when time falls on the current local calendar day, using the same per-instant offsets
     * as dayDifference.
     */
    public static boolean isToday(long time) {
        final Date now = new Date();
        return isSameDay(time, now.getTime());
    }

    public static boolean isSameDay(long timeStamp1, long timeStamp2) {
        return dayDifference(timeStamp1, timeStamp2) == 0;
    }

    /**
     * The activity's layout must contain actionIcon, actionTitle and titleHelp. The help view is
     * set to GONE, not INVISIBLE, when setHelp is false, so it takes no space.
     */
    public static void setActionHeader(Activity activity, @DrawableRes int icon, @StringRes int title, boolean setHelp) {
        ImageView imageView = (ImageView) activity.findViewById(R.id.actionIcon);
        imageView.setImageResource(icon);
        TextView textView = (TextView) activity.findViewById(R.id.actionTitle);
        textView.setText(title);
        activity.findViewById(R.id.titleHelp)
                .setVisibility(setHelp ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads colorAccent from the context's theme and falls back to 0 when the attribute does not
     * resolve. The color is read before recycle() because the TypedArray must not be used after it
     * is recycled.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Maps a literal token pattern to the drawable that replaces it. It is filled only in the
     * static block below, and HashMap gives no defined order when replaceIconTokens walks it.
     */
    private static final Map<Pattern, Integer> iconTokens = new HashMap<>();

    static {
        // Lets vector drawables be loaded through resource lookups such as
        // ContextCompat.getDrawable on older platforms; replaceIconTokens relies on this.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerIconToken("[[coin]]", R.drawable.ic_coin);
        registerIconToken("[[edit]]", R.drawable.ic_edit);
        registerIconToken("[[mood]]", R.drawable.ic_sentiment_satisfied);
        registerIconToken("[[heart]]", R.drawable.ic_favorite);
        registerIconToken("[[acts]]", R.drawable.ic_collections);
        registerIconToken("[[prog]]", R.drawable.ic_checked_list);
        registerIconToken("[[comm]]", R.drawable.ic_group);
        registerIconToken("[[badg]]", R.drawable.ic_badge);
        registerIconToken("[[rewr]]", R.drawable.ic_reward);
        registerIconToken("[[lib]]", R.drawable.ic_library);
        registerIconToken("[[food]]", R.drawable.ic_food);
        registerIconToken("[[water]]", R.drawable.ic_water);
        registerIconToken("[[sleep]]", R.drawable.ic_sleep);
        registerIconToken("[[sport]]", R.drawable.ic_run);
        registerIconToken("[[medi]]", R.drawable.ic_flower);
        registerIconToken("[[flow]]", R.drawable.ic_flow);
        registerIconToken("[[secu]]", R.drawable.ic_lock);
        registerIconToken("[[star]]", R.drawable.ic_star);
        registerIconToken("[[flower_r]]", R.drawable.g_flower_01);
    }

    /**
     * Pattern.quote makes the brackets match literally rather than as a character class, so
     * "[[coin]]" matches only that exact text.
     */
    private static void registerIconToken(String token, @DrawableRes int iconResId) {
        iconTokens.put(Pattern.compile(Pattern.quote(token)), iconResId);
    }

    /**
     * Places an ImageSpan over each token occurrence while keeping the text, so copying the text
     * still yields the token. ImageSpans that lie fully inside a match are removed first, which
     * lets the method run again on the same text without stacking images. If any ImageSpan reaches
     * outside the match, that occurrence is left alone.
     */
    public static void replaceIconTokens(Context context, Spannable spannable) {

        for (Map.Entry<Pattern, Integer> entry : iconTokens.entrySet()) {

            Matcher m = entry.getKey().matcher(spannable);
            while (m.find()) {
                boolean noOtherSpan = true;

                for (ImageSpan imageSpan : spannable.getSpans(m.start(), m.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(imageSpan) >= m.start() && spannable.getSpanEnd(imageSpan) <= m.end()) {
                        spannable.removeSpan(imageSpan);
                    } else {
                        noOtherSpan = false;
                        break;
                    }
                }
                if (noOtherSpan) {

                    Drawable d;
                    // Every icon is drawn as a square of btn_size_half pixels.
                    final int size = context.getResources().getDimensionPixelSize(R.dimen.btn_size_half);

                    if (entry.getValue() == R.drawable.ic_badge) {
                        // mutate() gives this drawable its own state, so the gold tint does not
                        // spread to other uses of ic_badge that share the same resource state.
                        d = ContextCompat.getDrawable(context, R.drawable.ic_badge).mutate();
                        d = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(d, context.getResources().getColor(R.color.gold));
                    } else {
                        d = ContextCompat.getDrawable(context, entry.getValue());
                    }

                    // Bounds run from -size up to 0, so the icon sits above its own origin.
                    // ALIGN_BOTTOM then lines it up with the bottom of the line.
                    d.setBounds(0, -size, size, 0);
                    spannable.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM),
                            m.start(),
                            m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Returns an empty string rather than null when the package is not found or has no
     * versionName, so callers can compare the result without a null check.
     */
    public static String getVersionName(PackageManager manager, String packageName) {

        String result = null;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);

            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AppUtils.class.getName(), e.getLocalizedMessage(), e);
        }

        return (result == null) ? "" : result;
    }

    /**
     * An id of -1 opens the developer page; any other id opens the store page built from that id.
     * Failures, such as no app able to handle the view intent, are only logged.
     */
    public static void openLinkById(Context context, int id) {
        try {
            if (id == -1) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppShare.getDeveloperUrl())));
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppShare.getStoreUrl(id))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any URL string in a viewer; an exception is printed and the click does nothing else.
     */
    private static void openUrl(Context context, String id) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True if any of the user's linked sign-in providers has the id "google.com". A user with no
     * providers gives false.
     */
    public static boolean isGoogleLinked(FirebaseUser curUser) {
        boolean b = false;
        for (com.google.firebase.auth.UserInfo p : curUser.getProviderData()) {
            if (p.getProviderId().equals("google.com")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static String getPhotoUrl(FirebaseUser curUser) {
        Uri pic = curUser.getPhotoUrl();
        return pic != null ? pic.toString() : "";
    }

    /**
     * Today gives the HH:mm time placed into format_today; one local day earlier gives
     * format_yesterday; a difference under 30 gives "MMM dd"; anything else gives plus_30_days. A
     * timestamp 5 days ago gives a difference of 5 and so "MMM dd". A future timestamp gives a
     * negative difference, which is also under 30.
     */
    public static String formatRelativeDate(Context context, long timeStamp) {

        String result;
        String pattern = "MMM dd";
        final String defTime = "HH:mm";

        final Date now = new Date();

        if (isSameDay(now.getTime(), timeStamp)) {
            result = formatWithPattern(defTime, timeStamp);
            result = String.format(context.getString(R.string.format_today), result);
        } else if (dayDifference(now.getTime(), timeStamp) == 1) {
            result = context.getString(R.string.format_yesterday);
        } else {
            if (dayDifference(now.getTime(), timeStamp) < 30) {
                result = formatWithPattern(pattern, timeStamp);
            } else {
                result = context.getString(R.string.plus_30_days);
            }
        }

        return result;
    }

    public static String formatDateLong(long timeStamp) {
        return formatWithPattern("MMM dd, yyyy", timeStamp);
    }

    /**
     * Like formatRelativeDate but without a time or a 30-day cutoff: any other day is shown with
     * its full date and year.
     */
    public static String formatRelativeDateShort(Context context, long timeStamp) {
        String result;

        final Date now = new Date();
        if (isSameDay(now.getTime(), timeStamp)) {
            result = context.getString(R.string.today_);
        } else if (dayDifference(now.getTime(), timeStamp) == 1) {
            result = context.getString(R.string.format_yesterday_);
        } else {
            result = formatWithPattern("MMM dd, yyyy", timeStamp);
        }

        return result;
    }

    public static String formatDateTime(long time) {
        return formatWithPattern("HH:mm MMM dd, yyyy", time);
    }

    public static String formatTimeDayMonth(long time) {
        return formatWithPattern("HH:mm, MMM dd", time);
    }

    public static String formatTimeMillis(long time) {
        return formatWithPattern("HH:mm", time);
    }

    public static String formatMonthYear(long time) {
        return formatWithPattern("MMM yyyy", time);
    }

    public static String formatMonthNumber(long time) {
        return formatWithPattern("MM", time);
    }

    public static String formatMonthShort(long time) {
        return formatWithPattern("MMM", time);
    }

    public static String formatWeekday(long time) {
        return formatWithPattern("EEEE", time);
    }

    public static String formatDayOfMonth(long time) {
        return formatWithPattern("dd", time);
    }

    public static String formatWeekdayShort(long time) {
        return formatWithPattern("EEE", time);
    }

    public static String formatDayMonth(long time) {
        return formatWithPattern("dd/MM", time);
    }

    /**
     * Each call builds a new SimpleDateFormat in the default locale and zone, so no formatter
     * instance is shared between threads.
     */
    public static String formatWithPattern(String pattern, long timeStamp) {
        final DateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date(timeStamp));
    }

    public static String formatWithPattern(String pattern, Date date) {
        final DateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static String formatTime(Date date) {
        return formatWithPattern("HH:mm", date);
    }

    /**
     * Counts from prevCount to newCount over 1.5 seconds, writing each intermediate integer into
     * textView. Counting down works the same way.
     */
    public static void animateCounter(int prevCount, int newCount, final TextView textView) {
        final ValueAnimator animator = ValueAnimator.ofInt(prevCount, newCount);
        animator.setDuration(1500);
        animator.addUpdateListener(animation -> {
            textView.setText(animation.getAnimatedValue().toString());
        });
        animator.start();
    }

    /**
     * results holds two comma lists joined by ",,,". The second list indexes firsts when isExpand
     * is true, and the first list indexes seconds when it is false. For example, "0,2,,,1" with
     * isExpand false gives seconds[0] + ", " + seconds[2]. When isExpand is true, results must
     * contain ",,," or reading element 1 throws outside the try.
     */
    public static String joinLabels(String results, boolean isExpand, String[] firsts, String[] seconds) {
        StringBuilder answerResults = new StringBuilder();
        String[] tempResults;

        tempResults = TextUtils.split(results, ",,,");

        if (isExpand) {
            for (String answer : TextUtils.split(tempResults[1], ",")) {
                if (!TextUtils.isEmpty(answer))
                    try {
                        // Entries that are not numbers, or are out of range, fall into the catch
                        // and are skipped, while the other labels are still joined.
                        answerResults.append(firsts[Integer.parseInt(answer)]);
                        answerResults.append(", ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } else {
            for (String answer : TextUtils.split(tempResults[0], ",")) {
                if (!TextUtils.isEmpty(answer))
                    try {
                        answerResults.append(seconds[Integer.parseInt(answer)]);
                        answerResults.append(", ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
        // Removes the trailing ", " left by the last appended label; an empty builder is left as
        // it is.
        if (answerResults.length() > 0) {
            answerResults.deleteCharAt(answerResults.length() - 1);
            answerResults.deleteCharAt(answerResults.length() - 1);
        }
        return answerResults.toString();
    }

    /**
     * Reads a single comma list. When isExpand is false, only values of 30 or more are used,
     * mapped to firsts[value-30]. When isExpand is true, every value indexes seconds directly. So
     * "3,31" gives firsts[1] when not expanded, and seconds[3] and seconds[31] when expanded, with
     * out-of-range indexes skipped by the catch.
     */
    public static String joinLabelsWithOffset(String results, boolean isExpand, String[] firsts, String[] seconds) {
        StringBuilder answerResults = new StringBuilder();

        final String[] tempResults = TextUtils.split(results, ",");
        int answerIndex;
        for (String answer : tempResults) {
            if (!TextUtils.isEmpty(answer))
                try {
                    answerIndex = Integer.parseInt(answer);
                    if (answerIndex >= 30 && !isExpand) {
                        answerResults.append(firsts[answerIndex - 30]);
                        answerResults.append(", ");
                    } else if (isExpand) {
                        answerResults.append(seconds[answerIndex]);
                        answerResults.append(", ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        if (answerResults.length() > 0) {
            answerResults.deleteCharAt(answerResults.length() - 1);
            answerResults.deleteCharAt(answerResults.length() - 1);
        }
        return answerResults.toString();
    }

    /**
     * Returns view1's bottom minus view2's top in window coordinates. With view1 spanning y 100 to
     * 180 and view2 starting at y 150, it gives 30; a negative value means a gap between them.
     */
    public static int verticalOffset(View view1, View view2) {
        int[] view1Location = new int[2];
        view1.getLocationInWindow(view1Location);
        Rect view1Rect = new Rect(
                view1Location[0],
                view1Location[1],
                view1Location[0] + view1.getWidth(),
                view1Location[1] + view1.getHeight());

        int[] view2Location = new int[2];
        view2.getLocationInWindow(view2Location);
        Rect view2Rect = new Rect(
                view2Location[0],
                view2Location[1],
                view2Location[0] + view2.getWidth(),
                view2Location[1] + view2.getHeight());

        return view1Rect.bottom - view2Rect.top;
    }

    /**
     * Case-sensitive: "M" gives 1, "F" gives 2, and anything else, including null and lowercase
     * letters, gives 0.
     */
    public static int genderToCode(String gender) {
        return "M".equals(gender) ?
                1 :
                "F".equals(gender) ?
                        2 : 0;
    }

    /**
     * Copies the profile's name, image, gender and date of birth into userPrefs fields, marks the
     * user as cached, and writes everything out through saveUser.
     */
    public static void applyProfile(UserPrefs userPrefs, UserProfile userProfile, SharedPreferences prefs) {
        userPrefs.userName = userProfile.getName();
        userPrefs.userAvatar = userProfile.getImg();
        userPrefs.userEmail = userProfile.getGender();
        userPrefs.userSyncTime = userProfile.getDob();
        userPrefs.userCached = true;
        userPrefs.saveUser(prefs);
    }

    /**
     * Starts at 20, adds one for each key below 30 and subtracts one for each key of 30 or more.
     * Blank and non-numeric keys are skipped. Keys "1,5,32" give 20+1+1-1 = 21.
     */
    public static int foodScore(Food food) {
        final String[] scales = TextUtils.split(food.getKeys(), ",");
        int score = 20;
        int index;
        for (String scale : scales) {
            if (!TextUtils.isEmpty(scale))
                try {
                    index = Integer.parseInt(scale);
                    if (index < 30) {
                        score++;
                    } else {
                        score--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return score;
    }

    /**
     * Returns a space for null or empty input; otherwise the first character of the uppercased
     * string.
     */
    public static char getInitial(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return ' ';
        }

        final String upcaseNickname = nickname.toUpperCase();

        return upcaseNickname.charAt(0);
    }

    /**
     * Uses the uppercased first letter's offset from 'A' as the index, so "carol" gives 67-65 = 2,
     * wrapped modulo the colorIds length. An empty name, or a first character below 'A' such as a
     * digit, gives a negative value and a random index instead. avatarDrawables must hold at least
     * colorIds.length entries.
     */
    public static void setInitialAvatar(ImageView avatarView, String nickname, Random rand, Drawable[] avatarDrawables) {
        int avatar = -1;

        if (!TextUtils.isEmpty(nickname)) {

            final String upcaseNickname = nickname.toUpperCase();

            avatar = (int) (upcaseNickname.charAt(0)) - 65;
        }

        if (avatar < 0) {
            avatar = rand.nextInt(ResourceIds.colorIds.length);
        } else {
            avatar %= ResourceIds.colorIds.length;
        }

        avatarView.setImageDrawable(avatarDrawables[avatar]);
    }

    /**
     * Picks a uniformly random element. An empty array makes nextInt throw
     * IllegalArgumentException.
     */
    public static String pickRandom(String[] strings, Random rand) {
        int letterIndex = rand.nextInt(strings.length);
        return strings[letterIndex];
    }

    /**
     * Shrinks each compound drawable to fit, keeping its aspect ratio; a limit of 0 or less means
     * no limit on that side. The width limit is applied first and the height limit second. For
     * example, 100x50 with maxWidth 40 and maxHeight 10 becomes 40x20, then 20x10. Drawables are
     * never enlarged, and their bounds must already be set because the ratio divides by the width.
     */
    public static void scaleCompoundDrawables(TextView textView, float maxHeight, float maxWidth) {

        Drawable[] drawables = textView.getCompoundDrawables();

        float scaleFactor, scaledWidth, scaledHeight;

        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            Rect bounds = drawable.getBounds();
            scaleFactor = (float) bounds.height() / bounds.width();

            scaledWidth = bounds.width();
            scaledHeight = bounds.height();

            if (maxWidth > 0 && bounds.width() > maxWidth) {
                scaledWidth = maxWidth;
                scaledHeight = maxWidth * scaleFactor;
            }
            if (maxHeight > 0 && scaledHeight > maxHeight) {
                scaledHeight = maxHeight;
                scaledWidth = maxHeight / scaleFactor;
            }

            bounds.right = bounds.left + Math.round(scaledWidth);
            bounds.bottom = bounds.top + Math.round(scaledHeight);
            drawable.setBounds(bounds);
        }

        // Setting the drawables again makes the TextView measure with the new bounds.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * The parent view must contain all five ids. Each click opens a fixed address through openUrl.
     */
    public static void bindSocialLinks(View parent, Activity activity) {

        parent.findViewById(R.id.facebook).setOnClickListener(v -> openUrl(activity, "https://www.facebook.com/example-app-page"));
        parent.findViewById(R.id.googleplus).setOnClickListener(v ->  openUrl(activity, "http://app.example"));
        parent.findViewById(R.id.twitter).setOnClickListener(v ->  openUrl(activity, "https://twitter.com/exampleapp"));
        parent.findViewById(R.id.youtube).setOnClickListener(v ->  openUrl(activity, "https://youtu.be/exampleVideo"));
        parent.findViewById(R.id.vimeo).setOnClickListener(v ->  openUrl(activity, "https://vimeo.com/100000000"));
    }

    /**
     * Returns local midnight today, moved back 6 days for range 0 (a 7-day window that includes
     * today) or 29 days for range 1 (30 days). Any other range returns today's midnight.
     */
    public static Calendar getShortPeriodStart(int graphRange) {
        Calendar calendarLimit = Calendar.getInstance();
        calendarLimit.set(Calendar.MILLISECOND, 0);
        calendarLimit.set(Calendar.SECOND, 0);
        calendarLimit.set(Calendar.MINUTE, 0);
        calendarLimit.set(Calendar.HOUR_OF_DAY, 0);
        if (graphRange == 0) {
            calendarLimit.add(Calendar.DAY_OF_MONTH, -6);
        } else if (graphRange == 1) {
            calendarLimit.add(Calendar.DAY_OF_MONTH, -29);
        }
        return calendarLimit;
    }

    /**
     * Range 0 covers 7 days and range 1 covers 28 days, both ending today. Range 2 starts on the
     * first of the month 11 months back, so the window spans 12 calendar months including the
     * current one. Other values give today's midnight.
     */
    public static Calendar getPeriodStart(int graphRange) {
        Calendar calendarLimit = Calendar.getInstance();
        calendarLimit.set(Calendar.MILLISECOND, 0);
        calendarLimit.set(Calendar.SECOND, 0);
        calendarLimit.set(Calendar.MINUTE, 0);
        calendarLimit.set(Calendar.HOUR_OF_DAY, 0);
        switch (graphRange) {
            case 0:
                calendarLimit.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case 1:
                calendarLimit.add(Calendar.DAY_OF_MONTH, -27);
                break;
            case 2:
                calendarLimit.set(Calendar.DAY_OF_MONTH, 1);
                calendarLimit.add(Calendar.MONTH, -11);
                break;
        }
        return calendarLimit;
    }

    /**
     * Forces both calendars into the same year, then compares local days. The result depends only
     * on month and day of month, and each calendar keeps its time of day.
     */
    public static boolean isSameDayOfYear(long timeStamp) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.YEAR, 0);

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        then.set(Calendar.YEAR, 0);
        return isSameDay(now.getTimeInMillis(), then.getTimeInMillis());
    }

    public static Date timeOfDay(Date day, int hours, int mins) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // The date, seconds and milliseconds are kept from day.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        // Calendar is lenient by default, so out-of-range values roll over: hours 25 gives 01:00
        // on the next day.
        calendar.set(Calendar.MINUTE, mins);
        return calendar.getTime();
    }

    /**
     * month is zero-based, as Calendar.MONTH expects. The time of day is taken from the current
     * moment.
     */
    public static Date dateOf(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * The field is read in the default time zone and locale, matching the other Calendar helpers
     * here.
     */
    public static int getCalendarField(Date date, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(calendarField);
    }


    /**
     * Thirteen flower drawables, used as the pool for randomFlowerIcon.
     */
    public static final int[] flowerIcons = {
            R.drawable.g_flower_01,
            R.drawable.g_flower_02,
            R.drawable.g_flower_03,
            R.drawable.g_flower_04,
            R.drawable.g_flower_05,
            R.drawable.g_flower_06,
            R.drawable.g_flower_07,
            R.drawable.g_flower_08,
            R.drawable.g_flower_09,
            R.drawable.g_flower_10,
            R.drawable.g_flower_11,
            R.drawable.g_flower_12,
            R.drawable.g_flower_13};

    /**
     * Each of the thirteen flower icons is equally likely.
     */
    public static int randomFlowerIcon(Random rand) {
        int idIndex = rand.nextInt(flowerIcons.length);
        return flowerIcons[idIndex];
    }

    public static int randomIconFromPool(Random rand) {
        int idIndex = rand.nextInt(ResourceIds.iconIds.length);
        return ResourceIds.iconIds[idIndex];
    }

    /**
     * Scales 0, 1, 3 and 4 map to emo_1, emo_2, emo_4 and emo_5. Scale 2, and any value outside 0
     * to 4, falls back to emo_3.
     */
    public static int getMoodIcon(int moodScale) {
        int iconId = R.mipmap.emo_3;
        switch (moodScale) {
            case 0:
                iconId = R.mipmap.emo_1;
                break;
            case 1:
                iconId = R.mipmap.emo_2;
                break;
            case 3:
                iconId = R.mipmap.emo_4;
                break;
            case 4:
                iconId = R.mipmap.emo_5;
                break;
        }

        return iconId;
    }
}
