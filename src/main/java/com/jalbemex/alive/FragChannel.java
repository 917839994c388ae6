/*
 * Lists one channel's messages page by page from the Firebase Realtime Database and lets users
 * add, edit and like them. onCreate resolves the channel index and builds its references. onResume
 * attaches the response and count listeners and calls onPageChanged; onPause detaches them.
 * onPageChanged picks a query from the news filter, the order flag and navBar.action, and
 * startAdapter swaps in a new ChannelFirebaseRecyclerAdapter. When that adapter binds its first
 * row it calls updateScrollBounds, which stores the page's first and last keys and likes in navBar
 * for the next paging query.
 */
package com.jalbemex.alive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalbemex.alive.data.MessageData;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.ViewHolderMessage;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment showing messages of the selected channel
 */
public class FragChannel extends Fragment implements PageChangeListener {

    PageNavigator navBar;
    ActivityMain activity;
    FirebaseRecyclerAdapter<MessageData, ViewHolderMessage> adapter;
    LottieAnimationView loadingView;
    /**
     * Response text per message key, read by the adapter when it binds rows.
     */
    final HashMap<String, String> responses = new HashMap<>();
    private View.OnClickListener addListener;
    View.OnClickListener editListener, likeListener, peerListener;
    private DatabaseReference countRef, channelRef;
    private DatabaseReference channelInfoRef;
    private com.google.firebase.database.ValueEventListener channelInfoListener, countListener;
    /**
     * Channel index taken from arguments or saved state; it selects every database reference built
     * in onCreate.
     */
    private int currentItem;
    private String currentText;
    private RecyclerView messageList;
    private TextView filterText;
    /**
     * When set, pages are ordered by key; when cleared, by the "likes" child. It starts set and is
     * toggled from the menu.
     */
    private boolean sortByPopularity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);//add item to toolbar
        activity = ((ActivityMain) getActivity());
        sortByPopularity = true;

        // Passing null to showMessageDialog means a new message rather than an edit.
        addListener = v -> showMessageDialog(null);

        editListener = v -> showMessageDialog((MessageData) v.getTag());

        likeListener = v -> {
            String msgId = (String) v.getTag();

            // The adapter clears the vote tag on the user's own messages, so a null tag means the
            // user wrote this one.
            if (msgId == null) {
                activity.showShortMessage(activity.getString(R.string.not_own_msg));
                return;
            }
            // Likes are stored negated, so liking adds -1 and unliking adds +1. When remove
            // returns true the key was already liked, and this click undoes it.
            int likeChange = -1;
            if (activity.favourites.items.remove(msgId)) {
                likeChange = 1;
            } else {
                activity.favourites.items.add(msgId);
            }

            //update count of likes for the message
            DbPaths.addLike(false, activity, DbPaths.relativePath(channelRef.child(msgId)), likeChange);

            activity.favourites.publish();//write liked message ids list
            activity.getInfoWeb().ideasExchangeLikes++; //for statistics

            // Applies the same rule as the adapter's bind, so the button matches what a later
            // rebind would show.
            if (activity.userProfile != null && activity.favourites.items.size() > 0)
                v.setBackgroundResource(activity.favourites.items.contains(msgId) ? R.drawable.back_voted : R.drawable.back_itpic_future);
            else
                v.setBackgroundResource(R.drawable.back_itpic_future);
        };

        peerListener = v -> AppShare.openPeerChat(activity, (Peer) v.getTag());

        // A fresh start reads the arguments, and a recreated fragment reads the state written in
        // onSaveInstanceState. onResume later overrides both with the arguments when they exist.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                currentItem = args.getInt("curItem");
                currentText = args.getString("curText");
            }
        } else {
            currentItem = savedInstanceState.getInt("curItem");
            currentText = savedInstanceState.getString("curText");
        }

        // These references stay fixed for the fragment's life, so currentItem must be resolved
        // before this point.
        countRef = DbPaths.channelRef(currentItem).child("count");
        channelRef = DbPaths.channelDataRef(currentItem);
        channelInfoRef = DbPaths.channelResponsesRef(currentItem);
        channelInfoListener = new ChannelInfoListener(this);

        countListener = new ChannelCountListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_add_msg) {
                //hide item if fab is visible
                menu.getItem(i).setVisible(!activity.fab.isShown());
            } else if (item.getItemId() == R.id.action_sort) {
                // The sort item's title reflects the current order flag.
                menu.getItem(i).setTitle(sortByPopularity
                        ? R.string.sort_by_popularity : R.string.sort_by_date);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                // Toggling the order and resetting action and position to 0 makes the reload fetch
                // the first page in the new order.
                sortByPopularity = !sortByPopularity;
                navBar.action = 0;
                navBar.position = 0;
                onPageChanged();
                return true;
            case R.id.action_add_msg:
                showMessageDialog(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_channel, container, false);

        loadingView = v.findViewById(R.id.progressBar);//animation view
        messageList = v.findViewById(R.id.messageRecyclerView);

        loadingView.setVisibility(View.VISIBLE);
        messageList.setLayoutManager(new LinearLayoutManager(activity));

        //create helpers
        navBar = new PageNavigator(v.findViewById(R.id.nav_bar), this,
                getString(R.string.format_page));

        filterText = v.findViewById(R.id.txt_filter);
        // Tapping the filter label sets news_news to -1, so onPageChanged takes the normal paging
        // path; the title then reverts to the channel name.
        filterText.setOnClickListener(v1 -> {
            Bundle args = getArguments();
            args.putInt("news_news", -1);//remove news filter
            onPageChanged();
            args.putString("curText", getString(R.string.ideas_exch));
            currentText = args.getString("curText");
            activity.setTitleText(currentText);
        });

        v.findViewById(R.id.txt_status).setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two values are what onCreate restores when the fragment is recreated.
        outState.putInt("curItem", currentItem);
        outState.putString("curText", currentText);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();//maybe changed
        // When arguments exist they override the values read in onCreate, so the shown channel
        // follows the latest arguments.
        if (args != null) {
            currentItem = args.getInt("curItem");
            currentText = args.getString("curText");
        }

        activity.setTitleText(currentText);
        activity.showFab(R.drawable.ic_add, addListener);

        // Listeners attached here are removed in onPause, so they are active only while the
        // fragment is resumed.
        channelInfoRef.addValueEventListener(channelInfoListener);
        countRef.addValueEventListener(countListener);

        activity.trackScreen(getClass().getSimpleName());

        onPageChanged();

        activity.showAdIfLoaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        channelInfoRef.removeEventListener(channelInfoListener);
        countRef.removeEventListener(countListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().ideasExchanges++;//for statistics
    }

    @Override
    public void onStop() {
        super.onStop();

        // Listening stops when the fragment stops; onResume restarts it through onPageChanged,
        // which builds a fresh adapter.
        adapter.stopListening();
    }

    private void startAdapter(Query ref) {
        // The previous adapter stops listening first, so only one query feeds the list.
        if (adapter != null)
            adapter.stopListening();

        com.firebase.ui.database.FirebaseRecyclerOptions<MessageData> options
                = new FirebaseRecyclerOptions.Builder<MessageData>()
                .setQuery(ref, MessageData.class).build();

        adapter = new ChannelFirebaseRecyclerAdapter(this, options);
        adapter.startListening();
    }

    @SuppressLint("InflateParams")
    private void showMessageDialog(final MessageData curMsgData) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        final EditText edTitle = rootView.findViewById(R.id.edt_title);
        final EditText edText = rootView.findViewById(R.id.edt_text);
        if (curMsgData != null) {
            edTitle.setText(curMsgData.getTitle());
            edText.setText(curMsgData.getText());
        }

        final TextInputLayout wrpText = rootView.findViewById(R.id.wrp_text);
        final TextInputLayout wrpTitle = rootView.findViewById(R.id.wrp_title);

        // The dialog theme is taken from ResourceIds.textIds, indexed by the current theme
        // setting.
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme])
                .setCustomTitle(DialogUtils.createHeaderView(activity,
                        activity.getString(curMsgData == null ? R.string.add_msg : R.string.edt_msg),
                        activity.density, R.drawable.ic_edit))
                .setView(rootView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            DialogUtils.styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE),
                    (int) (8 * activity.density), R.drawable.ic_check);

            DialogUtils.styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE),
                    (int) (8 * activity.density), R.drawable.ic_cancel);
        });
        // The positive button's listener is replaced after show(), because getButton returns the
        // button only once the dialog is shown. This listener does not dismiss on its own, so the
        // dialog stays open while input is invalid.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            wrpText.setError(null);
            wrpTitle.setError(null);

            // Checks run in this order: empty text, text length, empty title, title length. The
            // first failure shows an error on its field and returns without saving.
            final String newText = edText.getText().toString().trim();
            if (TextUtils.isEmpty(newText)) {
                wrpText.setError(activity.getString(R.string.empty_text));
                edText.addTextChangedListener(new MessageTextWatcher(this, wrpText));
                return;
            }

            if (DialogUtils.validateMaxLength(getContext(), edText, wrpText, R.string.text_))
                return;

            final String newTitle = edTitle.getText().toString().trim();
            if (TextUtils.isEmpty(newTitle)) {
                wrpTitle.setError(activity.getString(R.string.empty_title));
                edTitle.addTextChangedListener(new MessageTitleWatcher(this, wrpTitle));
                return;
            }

            if (DialogUtils.validateMaxLength(getContext(), edTitle, wrpTitle, R.string.title))
                return;

            if (curMsgData == null) {
                HashMap<String, Object> timestampCreated = new HashMap<>();
                // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                // time when the write happens.
                timestampCreated.put("timestamp", ServerValue.TIMESTAMP);
                DbPaths.saveLog(13, newTitle, 0, activity.currentUser.getUid());
                // push() creates a new child with a generated key under the channel data. The
                // profile image is stored only when a profile is loaded.
                channelRef.push().setValue(new MessageData(0, newText, activity.currentUser.getDisplayName(),//push new object
                        activity.currentUser.getUid(), activity.userProfile != null ? activity.userProfile.getImg() : null, newTitle, timestampCreated));
                // After the message is written, the channel's count is raised through addCount.
                DbPaths.addCount(false, activity, DbPaths.relativePath(DbPaths.channelRef(currentItem)));
            } else {
                // The key comes from the tag the adapter sets on the user's own messages.
                DatabaseReference ref = channelRef.child(curMsgData.getMsgId());
                Map<String, Object> msgUpdate = new HashMap<>();
                msgUpdate.put("/title", newTitle);
                msgUpdate.put("/text", newText);
                HashMap<String, Object> timestampLastChanged = new HashMap<>();
                timestampLastChanged.put("timestamp", ServerValue.TIMESTAMP);
                msgUpdate.put("/" + "timestampLastChanged", timestampLastChanged);
                // updateChildren writes only the listed paths, so likes, author and creation time
                // stay untouched.
                ref.updateChildren(msgUpdate);
            }
            dialog.dismiss();
        });
    }

    @Override
    public void onPageChanged() {
        navBar.root.setVisibility(View.VISIBLE);
        // Detaching the adapter empties the list while the new query loads. The loading animation
        // shows until the first bind hides it.
        messageList.setAdapter(null);

        //make progress visible as dataset has been completely changed
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        Bundle args = getArguments();

        filterText.setVisibility(View.GONE);
        int newsFilter = -1;
        if (args != null)
            newsFilter = args.getInt("news_news", -1);

        // A positive news_news value shows only the newest messages, capped at 10: 25 requests 10
        // and 4 requests 4. navBar is hidden in this case, so updateScrollBounds records no
        // bounds.
        if (newsFilter > 0) {
            int requestLimit = newsFilter > 10 ? 10 : newsFilter;
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(String.format(getString(R.string.channel_filter), getString(R.string.news)));
            startAdapter(channelRef.limitToLast(requestLimit));
            navBar.root.setVisibility(View.GONE);
        } else if (sortByPopularity) {
            // Action codes: 0 loads the first 11 and 3 the last 11. Action 1 starts at the last
            // key shown, and 2 or any other value ends at the first key shown. startAt and endAt
            // are inclusive, so the boundary item appears again on the new page.
            switch (navBar.action) {
                case 1:
                    startAdapter(channelRef.orderByKey().startAt(navBar.pageLabel).limitToFirst(11));
                    break;
                case 2:
                default:
                    startAdapter(channelRef.orderByKey().endAt(navBar.textLabel)
                            .limitToLast(11));
                    break;
                case 3:
                    startAdapter(channelRef.limitToLast(11));
                    break;
                case 0:
                    startAdapter(channelRef.limitToFirst(11));
                    break;
            }
        } else {
            // The same actions ordered by likes. The likes value plus key pins the exact boundary
            // message, even when several messages share a like count.
            switch (navBar.action) {
                case 1:
                    startAdapter(channelRef.orderByChild("likes")
                            .startAt(navBar.pageIndex, navBar.pageLabel)
                            .limitToFirst(11));
                    break;
                case 2:
                default:
                    startAdapter(channelRef.orderByChild("likes")
                            .endAt(navBar.selectedIndex, navBar.textLabel)
                            .limitToLast(11));
                    break;
                case 3:
                    startAdapter(channelRef.orderByChild("likes").limitToLast(11));
                    break;
                case 0:
                    startAdapter(channelRef.orderByChild("likes").limitToFirst(11));
                    break;
            }
        }

        // The new adapter is attached only after the query has been chosen.
        messageList.setAdapter(adapter);
    }

    void updateScrollBounds() {
        // With navBar hidden, as under the news filter, no bounds are kept.
        if (!navBar.root.isShown())
            return;

        // When called from the adapter's bind of position 0, at least one item exists. perPage is
        // this page's count: with 11 items the last index is 10.
        navBar.perPage = adapter.getItemCount();
        // textLabel and selectedIndex hold the first item's key and likes for the endAt query.
        // pageLabel and pageIndex hold the last item's key and likes for the startAt query.
        navBar.textLabel = adapter.getSnapshots().getSnapshot(0).getKey();
        navBar.pageLabel = adapter.getSnapshots().getSnapshot(navBar.perPage - 1).getKey();
        navBar.selectedIndex = adapter.getItem(0).getLikes();
        navBar.pageIndex = adapter.getItem(navBar.perPage - 1).getLikes();
        navBar.updateButtons();
    }
}
