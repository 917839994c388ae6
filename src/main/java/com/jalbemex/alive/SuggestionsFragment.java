/*
 * Builds a screen of suggestion rows chosen from the user's latest mood record, if it was created
 * today, or from a default set otherwise. onResume fills in the mood summary header, shows a
 * loading animation and posts populateRunnable to the activity's handler with a 3 second delay;
 * onPause removes that pending post. The runnable swaps the animation for the result view, refills
 * the icon pool and adds rows. Many rows are added only while a usage field in getInfoWeb() is
 * still 0. Each clickable row carries an integer tag that picks its icon in iconForAction and,
 * through itemClickListener, the screen that a click opens.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalbemex.alive.activity.ActivityInfo;
import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ResourceIds;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment to display selection of main functions of app according to user's last mood record
 */

public class SuggestionsFragment extends Fragment {

    /**
     * Indexed by position in activity.tasks, so entry i is tag i+3. The click listener turns tags
     * 3 to 10 back into cur_item i; for example, task 2 gets tag 5 and opens the account screen
     * with cur_item 2.
     */
    private static final int[] collectionIds = new int[]{3,4,5,6,7,8,9,10};

    //data
    private ActivityMain activity;

    //UI
    private TextView statText;
    private TextView keysPlusText;
    private TextView keysMinusText;
    private LinearLayout suggList;
    private ImageView moodImage;
    /**
     * Hidden while progressView animates and shown by populateRunnable once the rows are built.
     */
    private View resultView;
    private LottieAnimationView progressView;

    /**
     * Position in activity.playPrograms chosen by addAddPeerSuggestion; the click handler for tag
     * 61 reads it later.
     */
    private int peerIndex;
    /**
     * Position in activity.playPrograms drawn by addKeepPlayingSuggestion, which each mood path
     * calls once; the click handler for tag 24 reads it.
     */
    private int keepPlayingIndex;
    /**
     * Built once in onCreate, posted in onResume and removed in onPause, so rows are not built
     * while the fragment is paused.
     */
    private Runnable populateRunnable;
    /**
     * Positions in ResourceIds.iconIds not yet used as a row background in the current population.
     * addSuggestionView removes one per row (except tag 32), so the pool must hold at least as
     * many entries as rows added, because nextInt(0) throws.
     */
    private ArrayList<Integer> unusedIconIndices;
    /**
     * Shared by every row whose tag is nonzero; rows with tag 0 get no listener.
     */
    private View.OnClickListener itemClickListener;

    //-------------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the hosting activity to be an ActivityMain; any other host throws
        // ClassCastException here.
        activity =(ActivityMain) getActivity();

        populateRunnable = () -> {
            // Skips population when the fragment has been detached from its activity.
            if (isDetached()) return;
            progressView.cancelAnimation();
            progressView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);

            // Must run before any row is added, since addSuggestionView draws background icons
            // from this pool.
            resetIconPool();
            // Uses the same test as the header in onResume, so the rows and the mood summary agree
            // about whether a record from today exists.
            if (activity.latestMood != null && AppUtils.isToday(activity.latestMood.getTimestampCreated())) {
                addMoodSuggestions(activity.latestMood);
            } else {
                // Default path: the tag-1 row is always added. Each later row appears only while
                // its getInfoWeb() field is 0, and addDefaultActivitySuggestion adds at most one
                // row.
                addSuggestionById(R.string.sugg_default1,1);
                if (activity.getInfoWeb().actPage == 0)
                    addSuggestionById(R.string.sugg_default2,2);
                if (activity.getInfoWeb().progPage == 0)
                    addSuggestionById(R.string.sugg_default3,20);
                if (activity.getInfoWeb().library == 0)
                    addSuggestionById(R.string.sugg_default4,21);
                addDefaultActivitySuggestion();
                if (activity.getInfoWeb().community == 0)
                    addSuggestionById(R.string.sugg_default6, 22);
            }
        };

        itemClickListener = (v) -> {
                // Only rows built with a nonzero tag get this listener, so getTag() is set to an
                // Integer here.
                int tag = (int) v.getTag();
                Bundle args = new Bundle();
                switch(tag){
                    case 1:
                        activity.showFragment(activity.screens.getSyncer());
                        break;
                    case 2:
                        activity.showFragment(activity.screens.getLoader());
                        break;
                    case 3: case 4: case 5: case 6: case 7: case 8: case 9:
                    case 10:
                        // Maps tags 3 to 10 to cur_item 0 to 7, for example tag 7 to cur_item 4.
                        // The bundle is set on the account fragment returned by activity.screens
                        // before it is shown.
                        args.putInt("cur_item",tag-3);
                        activity.screens.getAccount().setArguments(args);
                        activity.showFragment(activity.screens.getAccount());
                        break;
                    case 20:
                        activity.showFragment(activity.screens.getStore());
                        break;
                    case 21:
                        activity.showFragment(activity.screens.getTheme());
                        break;
                    case 22:
                        activity.showFragment(activity.screens.getDatabase());
                        break;
                    case 23:
                        // Tag 23 comes only from addGeneSuggestion.
                        activity.program = null;
                        activity.showFragment(activity.screens.getCalendar());
                        break;
                    case 24:
                        // keepPlayingIndex is read at click time, so it refers to whatever program
                        // sits at that position in activity.playPrograms now.
                        args.putString("play_id",activity.playPrograms.get(keepPlayingIndex).getProgId());
                        activity.screens.getSession().setArguments(args);
                        activity.showFragment(activity.screens.getSession());
                        break;
                    case 30:
                        activity.showFragment(activity.screens.getTracker());
                        break;
                    case 31:
                        AppShare.sendAppInvite(activity);
                        break;
                    case 32:
                        AppUtils.openLinkById(activity,6);
                        // Setting hSuggReview makes addShareReviewSuggestion offer only the share
                        // row from then on.
                        UserPrefs.setBoolean(activity.preferences,"hSuggReview",true);
                        break;
                    case 41:
                        activity.showFragment(activity.screens.getNotifier());
                        break;
                    case 42:
                        activity.showFragment(activity.screens.getSettings());
                        break;
                    case 43:
                        activity.showFragment(activity.screens.getPlayer());
                        break;
                    case 44:
                        activity.showFragment(activity.screens.getDownloader());
                        break;
                    case 45:
                        activity.showFragment(activity.screens.getNetwork());
                        break;
                    case 46:
                        activity.showFragment(activity.screens.getStorage());
                        break;
                    case 51:
                        activity.showFragment(activity.screens.getQuotes());
                        break;
                    case 52:
                        activity.showFragment(activity.screens.getBadges());
                        break;
                    case 53:
                        activity.showFragment(activity.screens.getPurchases());
                        break;
                    case 55:
                        activity.showFragment(activity.screens.getMedia());
                        break;
                    case 54:
                        activity.showFragment(activity.screens.getAds());
                        break;
                    case 60:
                        activity.showFragment(activity.screens.getScheduler());
                        break;
                    case 61:
                        // peerIndex is read at click time and points at the first program that
                        // addAddPeerSuggestion found without a request.
                        args.putString("play_id",activity.playPrograms.get(peerIndex).getProgId());
                        activity.screens.getSession().setArguments(args);
                        activity.showFragment(activity.screens.getSession());
                        break;
                    case 70:
                        // Replaces the bundle created above, and a new FragChannel is built on
                        // each click instead of one taken from activity.screens.
                        args = new Bundle();
                        args.putInt("curItem",0);
                        args.putString("curText",getString(R.string.ideas_exch));
                        FragChannel fragment = new FragChannel();
                        fragment.setArguments(args);
                        activity.showFragment(fragment);
                        break;
                    case 71:
                        activity.showFragment(activity.screens.getTheme());
                        break;
                    case 72:
                        activity.showFragment(activity.screens.getBadges());
                        break;
                    case 73:
                        activity.showFragment(activity.screens.getQuotes());
                        break;
                    case 74:
                        activity.showFragment(activity.screens.getPlaylist());
                        break;
                    case 80:
                        // Tag 80 comes only from addDiarySuggestion.
                        activity.showFragment(activity.screens.getCache());
                        break;

                }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_sugg, container,false);

        // Views are looked up once here; onResume and populateRunnable rely on these fields being
        // set.
        statText = (TextView) view.findViewById(R.id.txt_stat);
        keysPlusText = (TextView) view.findViewById(R.id.txt_keys_plus);
        keysMinusText = (TextView) view.findViewById(R.id.txt_keys_minus);
        suggList = (LinearLayout) view.findViewById(R.id.ll_sugg);
        moodImage = (ImageView) view.findViewById(R.id.img_mood);
        resultView = view.findViewById(R.id.result);
        progressView = (LottieAnimationView) view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.suggestions));
        activity.setBackdropResource(R.drawable.pic_lightbulbs);
        // Clears the rows from a previous visit; populateRunnable adds new ones after the delay.
        suggList.removeAllViews();

        // The result stays hidden and the animation plays until populateRunnable runs.
        resultView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();

        // Showing the latest record
        if (activity.latestMood != null && AppUtils.isToday(activity.latestMood.getTimestampCreated())) {
            String[] bad = getResources().getStringArray(R.array.mood_bad);
            // The good and bad label arrays are passed to joinLabels, and the boolean argument
            // selects the plus or minus list for each of the two key lines.
            String[] good = getResources().getStringArray(R.array.mood_good);
            moodImage.setVisibility(View.VISIBLE);
            // The icon follows the level of the latest mood record.
            moodImage.setImageResource(AppUtils.getMoodIcon(activity.latestMood.getLevel()));
            statText.setText(String.format(getString(R.string.last_mood_check),
                    AppUtils.formatRelativeDate(activity,activity.latestMood.getTimestampCreated())));

            String plusKeys = AppUtils.joinLabels(activity.latestMood.getKeys(),true,good, bad);
            // A key line with no labels is hidden rather than shown with only its prefix.
            if (TextUtils.isEmpty(plusKeys)) {
                keysPlusText.setVisibility(View.GONE);
            } else {
                keysPlusText.setVisibility(View.VISIBLE);
                keysPlusText.setText("+ " + plusKeys);
            }

            String minusKeys = AppUtils.joinLabels(activity.latestMood.getKeys(),false, good, bad);
            if (TextUtils.isEmpty(minusKeys)) {
                keysMinusText.setVisibility(View.GONE);
            } else {
                keysMinusText.setVisibility(View.VISIBLE);
                keysMinusText.setText("- " + minusKeys);
            }

        } else {
            // With no record from today, only the no_mood text is shown and the image and key
            // lines are hidden.
            moodImage.setVisibility(View.GONE);
            statText.setText(R.string.no_mood);
            keysPlusText.setVisibility(View.GONE);
            keysMinusText.setVisibility(View.GONE);
        }

        // The 3000 ms delay keeps the loading animation on screen. If the fragment pauses before
        // the delay ends, onPause removes the post and the list stays empty until the next resume.
        activity.handler.postDelayed(populateRunnable,3000);
        activity.trackScreen(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, before onResume posts the population task.
        activity.unlockAppBar(getView());
        // Counts each start of this fragment in the getInfoWeb() suggestions field.
        activity.getInfoWeb().suggestions++;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a population that is still pending, so populateRunnable does not touch views after
        // the fragment has paused.
        activity.handler.removeCallbacks(populateRunnable);
    }

    //-------------------------------------------------------------
    // Internal
    //-------------------------------------------------------------

    private void resetIconPool() {
        unusedIconIndices = new ArrayList<>();
        // Fills the pool with every position in iconIds; for example, a length of 10 gives indices
        // 0 to 9.
        for (int i = 0; i< ResourceIds.iconIds.length; i++) unusedIconIndices.add(i);
    }

    private void addSuggestionById(int strId, int tag) {
        addSuggestionView(getString(strId),tag);
    }

    private void addSuggestionView(String text, int tag) {
        // suggList is passed as the parent so the row gets its layout params, but the row is
        // attached only by the addView call at the end.
        View view = activity.getLayoutInflater().inflate(R.layout.item_sugg,suggList,false);
        TextView textView = (TextView) view.findViewById(R.id.txt_name);
        textView.setText(text);
        // Tag 0 rows are plain text: no tag, no click listener and the default text color.
        if (tag != 0) {
            view.setTag(tag);
            view.setOnClickListener(itemClickListener);
            // 0xffeeeebb is an opaque ARGB color that marks clickable rows.
            textView.setTextColor(0xffeeeebb);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        // The tag-32 row shows its icon without padding and without a background, so it takes
        // nothing from the pool.
        if (tag == 32) icon.setPadding(0,0,0,0);
        else {
            // poolIndex is a primitive int, so remove(int) removes by position. For example, with
            // pool [0, 2, 5] and poolIndex 1, iconIndex is 2 and the pool becomes [0, 5], so no
            // two rows share a background.
            int poolIndex = activity.random.nextInt(unusedIconIndices.size());
            int iconIndex = unusedIconIndices.get(poolIndex);
            unusedIconIndices.remove(poolIndex);
            icon.setBackgroundResource(ResourceIds.iconIds[iconIndex]);
        }
        // The foreground icon depends only on the tag, through iconForAction.
        icon.setImageResource(iconForAction(tag));
        suggList.addView(view);
    }

    private void addTryHappinessSuggestion() {
        // Draws one random task. The text is built either way, but the row is added only while
        // that task's entries count is 0; getActivities() is indexed like activity.tasks.
        int actIndex = activity.random.nextInt(activity.tasks.length);
        ActivityInfo info =  activity.tasks[actIndex];
        String text = String.format(getString(R.string.try_happiness),
                getString(info.getNameRes()));
        if (activity.getInfoWeb().getActivities().get(actIndex).getEntries() == 0)
            addSuggestionView(text,collectionIds[actIndex]);
    }

    private void addBetterMoodSuggestion() {
        // Adds a row only when the record is more than 3600000 ms (one hour) old. Levels 0 and 1
        // get sugg_better_mood and higher levels get sugg_changed_mood, both with tag 1. For
        // example, a level-1 record from 90 minutes ago gives sugg_better_mood.
        long t = activity.latestMood.getTimestampCreated();
        long now = new Date().getTime();
        // more than an hour since the last mood record
        if ((now - t) > 3600000L) {
            if ( activity.latestMood.getLevel() < 2)
                addSuggestionById(R.string.sugg_better_mood, 1);
            else
                addSuggestionById(R.string.sugg_changed_mood, 1);
        }
    }

    private int pickSocialSuggestion(int exclude) {
        // Eight texts, all added with tag 0, so these rows are not clickable.
        int[] textIds = new int[]{
                R.string.sugg_hug, R.string.sugg_chat,
                R.string.sugg_family, R.string.sugg_cute_baby,
                R.string.sugg_mirror, R.string.sugg_cry,
                R.string.sugg_music, R.string.sugg_hobby
        };
        // Returns the chosen index so a caller can exclude it on a second pick.
        return addRandomSuggestion(exclude,textIds);
    }

    private int pickActivitySuggestion(int exclude) {
        int[] textIds = new int[]{
                R.string.sugg_run,R.string.sugg_nap,
                R.string.sugg_help,R.string.sugg_indulge,
                R.string.sugg_big_picture, R.string.sugg_mem,
                R.string.sugg_mem2, R.string.sugg_spont
        };
        return addRandomSuggestion(exclude,textIds);
    }

    private int pickStartSuggestion(int exclude) {
        int[] textIds = new int[]{
                R.string.sugg_start, R.string.sugg_surp,
                R.string.sugg_scream, R.string.sugg_aim_badge,
                R.string.sugg_laugh, R.string.sugg_read,
                R.string.sugg_eat
        };
        // Parallel to textIds, where 0 means the row is not clickable. For example, index 0 gives
        // tag 20, index 3 gives tag 30 and index 5 gives tag 21.
        int[] actIds = new int[]{
                20,0,0,30,0,21,0
        };
        return addRandomSuggestionWithIds(exclude,textIds,actIds);
    }

    private int addRandomSuggestion(int exclude, int[] textIds) {
        int index;
        // Draws again until the index differs from exclude. -1 never matches, so the first draw is
        // kept; an array of length 1 with exclude 0 would never end.
        do {
            index = activity.random.nextInt(textIds.length);
        } while (index == exclude);
        addSuggestionById(textIds[index], 0);
        return index;
    }

    private int addRandomSuggestionWithIds(int exclude, int[] textIds, int[] actIds) {
        int index;
        do {
            index = activity.random.nextInt(textIds.length);
        } while (index == exclude);
        // actIds must be at least as long as textIds, since the same index reads both arrays.
        addSuggestionById(textIds[index], actIds[index]);
        return index;
    }

    private void addMoodSuggestions(Mood mood) {
        // accidental is true for the 50 even values out of 0 to 99, so about half the time. It
        // adds a second pick or a sad row in the low and neutral paths.
        int acc = activity.random.nextInt(100);
        boolean accidental = (acc % 2) == 0;
        // Levels 0 to 2 use the accidental flag. Level 3 has its own set, and any other value,
        // including negatives, falls through to the high-mood set. The order of calls in each set
        // is the top-to-bottom order of the rows.
        switch(mood.getLevel()) {
            case 0:
                addLowestMoodSuggestions(accidental);
                break;
            case 1:
                addLowMoodSuggestions(accidental);
                break;
            case 2:
                addNeutralMoodSuggestions(accidental);
                break;
            case 3:
                addGoodMoodSuggestions();
                break;
            default:
                addHighMoodSuggestions();
                break;
        }

    }

    private void addLowestMoodSuggestions(boolean accidental) {
        int socialIndex = -1;
        // When accidental, two distinct social texts are added, because the second pick excludes
        // the index returned by the first.
        if (accidental) {
            socialIndex = pickSocialSuggestion(socialIndex);
            pickSocialSuggestion(socialIndex);
        } else {
            pickSocialSuggestion(socialIndex);
        }
        addChatSuggestion();
        addBetterMoodSuggestion();
        addTryHappinessSuggestion();
        addDiarySuggestion(activity.latestMood);
        addSupportSuggestion();
        addKeepPlayingSuggestion();
        addAddPeerSuggestion();
        addSmileSuggestion();
        if (accidental) addSadSuggestion();
    }

    private void addLowMoodSuggestions(boolean accidental) {
        int actIndex = -1;
        if (accidental) {
            // The second pick excludes the first, so the two activity texts differ.
            actIndex = pickActivitySuggestion(actIndex);
            actIndex = pickActivitySuggestion(actIndex);
        } else {
            actIndex = pickActivitySuggestion(actIndex);
        }
        addBetterMoodSuggestion();
        addTryHappinessSuggestion();
        addChatSuggestion();
        addSmileSuggestion();
        addSupportSuggestion();
        addKeepPlayingSuggestion();
        addDiarySuggestion(activity.latestMood);
        addAddPeerSuggestion();
        if (accidental) addSadSuggestion();
    }

    private void addNeutralMoodSuggestions(boolean accidental) {
        int startIndex = -1;
        // The optional second start pick further down excludes this index, so the two rows differ.
        startIndex = pickStartSuggestion(startIndex);
        addSmileSuggestion();
        addTryHappinessSuggestion();
        addKeepPlayingSuggestion();
        addBetterMoodSuggestion();
        addDailySuggestions();
        addDiarySuggestion(activity.latestMood);
        addAddPeerSuggestion();
        if (accidental)
            startIndex = pickStartSuggestion(startIndex);
        addChatSuggestion();
        addSupportSuggestion();
        addLikeSuggestion();
    }

    /**
     * Unlike the lower levels, levels 3 and up ignore the accidental flag.
     */
    private void addGoodMoodSuggestions() {
        addTryHappinessSuggestion();
        addKeepPlayingSuggestion();
        addBetterMoodSuggestion();
        addDailySuggestions();
        addLearnSuggestion();
        addAddPeerSuggestion();
        addShareReviewSuggestion();
        addChatSuggestion();
        addLikeSuggestion();
        addDiarySuggestion(activity.latestMood);
        addSupportSuggestion();
    }

    private void addHighMoodSuggestions() {
        addTryHappinessSuggestion();
        addKeepPlayingSuggestion();
        addBetterMoodSuggestion();
        addDailySuggestions();
        addGeneSuggestion();
        addAddPeerSuggestion();
        addShareReviewSuggestion();
        addChatSuggestion();
        addSupportSuggestion();
        addLikeSuggestion();
        addDiarySuggestion(activity.latestMood);
    }

    private void addSmileSuggestion() {
        // Skips the row once smileSessions is above 0; tag 74 opens the playlist screen.
        if (activity.getInfoWeb().smileSessions > 0) return;
        addSuggestionById(R.string.sugg_smile_to_you,74);
    }

    private void addSadSuggestion() {
        // A random text from sad_sugg, added with tag 0: it is not clickable but still takes a
        // background icon from the pool.
        String[] texts = getResources().getStringArray(R.array.sad_sugg);
        String text = AppUtils.pickRandom(texts,activity.random);
        addSuggestionView(text,0);
    }

    private void addKeepPlayingSuggestion() {
        // Guards nextInt, which throws for a bound of 0.
        if(activity.playPrograms.size() == 0) return;
        // The index is stored before the played check, so it changes even when no row is added.
        keepPlayingIndex = activity.random.nextInt(activity.playPrograms.size());
        if (activity.getInfoWeb().programs.played.contains(activity.playPrograms.get(keepPlayingIndex).getProgId()))
            return;
        String text = String.format(getString(R.string.sugg_keep_playing),
                activity.playPrograms.get(keepPlayingIndex).getName());
        addSuggestionView(text,24);
    }

    private void addAddPeerSuggestion() {
        // Needed because the scan below uses playPrograms and getInfoWeb().requests.
        if(activity.playPrograms.size() == 0) return;
        peerIndex = 0;
        // Scans the programs in order and adds a row for the first one with no matching entry in
        // activity.requests, but only while getInfoWeb().requests is above 0. If none qualifies,
        // peerIndex ends at the list size, but then no tag-61 row exists to read it.
        for(;peerIndex < activity.playPrograms.size(); peerIndex++) {
            boolean hasRequest = false;
            for(Request request : activity.requests) {
                if(activity.playPrograms.get(peerIndex).getProgId().equals(request.getProgId())) {
                    hasRequest = true;
                    break;
                }
            }
            if ( !hasRequest
                    && activity.getInfoWeb().requests > 0) {
                String text = String.format(getString(R.string.sugg_add_peer),
                        activity.playPrograms.get(peerIndex).getName());
                addSuggestionView(text, 61);
                break;
            }
        }
    }

    private void addChatSuggestion() {
        // Needs at least one entry in notifier.peerIds and a chatFriends field of 0.
        if (activity.notifier.peerIds.size() == 0) return;
        if (activity.getInfoWeb().chatFriends > 0) return;
        addSuggestionView(getString(R.string.something_nice),60);
    }

    private void addDiarySuggestion(Mood mood) {
        // When lastSeen is 0, a record above level 2 gets the plus text, other levels the minus
        // text, and only a null mood uses the random index; for example, level 3 gives
        // sugg_add_diary_plus. randIndex is drawn in every case.
        if (activity.lastSeen == 0L) {
            int textId;
            int[] textIds = new int[] {R.string.sugg_add_diary_minus,R.string.sugg_add_diary_plus};
            int randIndex = activity.random.nextInt(textIds.length);
            if (mood != null)
                textId = mood.getLevel() > 2 ? textIds[1]: textIds[0];
            else
                textId = textIds[randIndex];
            addSuggestionById(textId,80);
        } else if (activity.getInfoWeb().diary.entries == 0) {
            // No diary entries yet
            String text = String.format(getString(R.string.sugg_dailies_cont),
                    getString(R.string.diary).toLowerCase());
            addSuggestionView(text,80);
        }
    }

    private void addDefaultActivitySuggestion() {
        // Returns as soon as any of the six tracked types has an entry, so the row appears only
        // when all six totals are 0.
        if ( activity.getInfoWeb().sport.entries
                + activity.getInfoWeb().food.entries
                + activity.getInfoWeb().flow.entries
                + activity.getInfoWeb().water.entries
                + activity.getInfoWeb().meditation.entries
                + activity.getInfoWeb().sleep.entries > 0)
            return;
        // User did not track any types of activity yet
        int[] textRes = new int[]{R.string.food,R.string.sleep,R.string.sport,R.string.meditation,R.string.flow,R.string.water};
        // Parallel to textRes: food gives tag 41, sleep 42, sport 43, meditation 44, flow 45 and
        // water 46, matching the icons in iconForAction.
        int[] tags = new int[]{41,42,43,44,45,46};
        int index = activity.random.nextInt(textRes.length);
        String text = String.format(getString(R.string.sugg_default5), getString(textRes[index]).toLowerCase());
        addSuggestionView(text,tags[index]);
    }

    private void addDailySuggestions() {
        // Nothing is suggested until activity.dailies.isFilled is true.
        if(!activity.dailies.isFilled) return;

        int[] textRes = new int[]{
                R.string.sugg_dailies1,
                R.string.sugg_dailies2,
                R.string.sugg_dailies3};
        // actRes and tags share the positions 0 to 5 that the expired and one_time lists store.
        int[] actRes = new int[]{R.string.food,R.string.sleep,R.string.sport,R.string.meditation,R.string.flow,R.string.water};
        int[] tags = new int[]{41,42,43,44,45,46};

        ArrayList<Integer> expired = new ArrayList<>();
        ArrayList<Integer> one_time = new ArrayList<>();

        // Each type goes into at most one list. A zero exp field puts it in expired; otherwise
        // zero entries put it in one_time. For example, expSleep 0 adds 1 to expired, and a
        // nonzero expFood with zero food entries adds 0 to one_time.
        if(activity.dailies.expFood == 0) expired.add(0); else if(activity.getInfoWeb().food.entries == 0) one_time.add(0);
        if(activity.dailies.expSleep == 0) expired.add(1); else if(activity.getInfoWeb().sleep.entries == 0) one_time.add(1);
        if(activity.dailies.expSport == 0) expired.add(2); else if(activity.getInfoWeb().sport.entries == 0) one_time.add(2);
        if(activity.dailies.expMed == 0) expired.add(3);else if(activity.getInfoWeb().meditation.entries == 0) one_time.add(3);
        if(activity.dailies.expFlow == 0) expired.add(4);else if(activity.getInfoWeb().flow.entries == 0) one_time.add(4);
        if(activity.dailies.expWater == 0) expired.add(5);else if(activity.getInfoWeb().water.entries == 0) one_time.add(5);

        String text;
        if(!expired.isEmpty()) {
            // One of three templates is combined with a random expired type. Meditation, index 3,
            // also gets sugg_med_if_not appended; for example, expired [1, 3] with actRand 1 gives
            // meditation and tag 44.
            int textRand = activity.random.nextInt(textRes.length);
            int actRand = activity.random.nextInt(expired.size());
            if(expired.get(actRand) == 3)
                text = String.format(getString(textRes[textRand]),
                        getString(actRes[expired.get(actRand)]).toLowerCase())
                        + getString(R.string.sugg_med_if_not);
            else
                text = String.format(getString(textRes[textRand]),
                        getString(actRes[expired.get(actRand)]).toLowerCase());
            addSuggestionView(text,tags[expired.get(actRand)]);
        }

        // Independent of the expired row, so this method adds at most two rows.
        if(!one_time.isEmpty()) {
            int actRand = activity.random.nextInt(one_time.size());
            text = String.format(getString(R.string.sugg_dailies_cont),
                    getString(actRes[one_time.get(actRand)]).toLowerCase());
            addSuggestionView(text,tags[one_time.get(actRand)]);
        }

    }

    private void addShareReviewSuggestion() {
        int[] textRes = new int[] {R.string.sugg_share,R.string.sugg_review};
        int[] tags = new int[] {31,32};
        // Index 0 is share (tag 31) and 1 is review (tag 32). Once hSuggReview is set, share is
        // forced. The row is then added only when nextInt(3) returns 1, about one time in three.
        int rand = activity.random.nextInt(textRes.length);
        if(UserPrefs.getBoolean(activity.preferences,"hSuggReview")) rand = 0;
        if (activity.random.nextInt(3) == 1)
            addSuggestionById(textRes[rand],tags[rand]);
    }

    private void addSupportSuggestion() {
        int[] textRes = new int[] {R.string.sugg_support,R.string.sugg_quotes,R.string.sugg_tops,R.string.sugg_garden,R.string.sugg_rewards};
        int[] tags = new int[] {52,51,53,54,55};
        // Only the randomly chosen entry is checked, so at most one row is added, and none when
        // that entry's getInfoWeb() field is nonzero.
        int rand = activity.random.nextInt(textRes.length);
        if(tags[rand] == 52 && activity.getInfoWeb().support == 0 ) addSuggestionById(textRes[rand],tags[rand]);
        if(tags[rand] == 51 && activity.getInfoWeb().quotePage == 0) addSuggestionById(textRes[rand],tags[rand]);
        if(tags[rand] == 53 && activity.getInfoWeb().top10s == 0) addSuggestionById(textRes[rand],tags[rand]);
        if(tags[rand] == 54 && activity.getInfoWeb().garden == 0) addSuggestionById(textRes[rand],tags[rand]);
        if(tags[rand] == 55 && activity.getInfoWeb().rewards == 0) addSuggestionById(textRes[rand],tags[rand]);
    }

    private void addLearnSuggestion() {
        int[] textRes = new int[] {R.string.sugg_learn,R.string.sugg_default6,R.string.sugg_aim_badge};
        int[] tags = new int[] {21,22,30};
        // Always adds exactly one row, tagged 21, 22 or 30.
        int rand = activity.random.nextInt(textRes.length);
        addSuggestionById(textRes[rand],tags[rand]);
    }

    private void addGeneSuggestion() {
        int[] textRes = new int[] {R.string.sugg_gene,R.string.sugg_creat,R.string.sugg_add_lib};
        int[] tags = new int[] {20,23,21};
        // Always adds exactly one row; tag 23 also clears activity.program when clicked.
        int rand = activity.random.nextInt(textRes.length);
        addSuggestionById(textRes[rand],tags[rand]);
    }

    private void addLikeSuggestion() {
        // nextInt(100) % 4 gives each case 25 of the 100 values. Each case adds a row only while
        // its like counter is 0.
        switch(activity.random.nextInt(100) % 4) {
            case 0:
                if(activity.getInfoWeb().libLikes == 0)
                    addSuggestionById(R.string.sugg_like_lib,71);
                break;
            case 1:
                if(activity.getInfoWeb().ideasExchangeLikes == 0)
                    addSuggestionById(R.string.sugg_like_ideas,70);
                break;
            case 2:
                if(activity.getInfoWeb().supportLikes == 0)
                    addSuggestionById(R.string.sugg_like_support,72);
                break;
            default:
                if(activity.getInfoWeb().quoteLikes == 0)
                    addSuggestionById(R.string.sugg_like_quote,73);
                break;
        }
    }

    /**
     * Maps a tag to the foreground icon. Tags with no case, such as 0 for plain-text rows or 30,
     * get the lightbulb.
     */
    private int iconForAction(int tag) {
        int icon;
         switch (tag) {
            case 1: icon = R.drawable.ic_sentiment_satisfied; break;
            case 2: icon = R.drawable.ic_collections; break;
            case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
                 icon = R.drawable.ic_collections; break;
            case 20: icon = R.drawable.ic_video_library; break;
            case 21: icon = R.drawable.ic_library; break;
            case 22: icon = R.drawable.ic_group; break;
            case 23: icon = R.drawable.ic_checked_list; break;
            case 24: icon = R.drawable.ic_play; break;
            case 31: icon = R.drawable.ic_share; break;
            // The tag-32 icon is drawn with no background, because addSuggestionView skips the
            // pool for that tag.
            case 32: icon = R.mipmap.ic_launcher2; break;
            case 41: icon = R.drawable.ic_food; break;
            case 42: icon = R.drawable.ic_sleep; break;
            case 43: icon = R.drawable.ic_run; break;
            case 44: icon = R.drawable.ic_flower; break;
            case 45: icon = R.drawable.ic_flow; break;
            case 46: icon = R.drawable.ic_water; break;
            case 51: icon = R.drawable.ic_quotes; break;
            case 52: icon = R.drawable.ic_photo_camera; break;
            case 53: icon = R.drawable.ic_crown; break;
            case 54: icon = R.drawable.g_flower_08; break;
            case 55: icon = R.drawable.ic_reward; break;
            case 60: icon = R.drawable.ic_chat_bubble; break;
            case 61: icon = R.drawable.ic_group_add; break;
            case 70: case 71:  case 72:  case 73:
                icon = R.drawable.ic_thumb_up; break;
            case 74:
                icon = R.drawable.ic_sentiment_satisfied; break;
            case 80:
                icon = R.drawable.ic_edit; break;
            default: icon = R.drawable.ic_lightbulb; break;
        }
        return icon;
    }
}
