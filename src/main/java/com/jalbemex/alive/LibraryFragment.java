/*
 * Shows one channel's library of media items as a live Firebase list and lets the user sort,
 * filter, like, open, add and edit items. onCreate fixes the channel index and database reference.
 * onResume and the menu handlers build a Query through buildQuery from sortMode, filterMode and
 * the fragment arguments, and startAdapter swaps in a new listening adapter that the caller then
 * attaches to the RecyclerView. The add/edit dialog is checked and written back by
 * saveLibraryItem, reached through SaveClickListener, while small watcher classes keep field
 * errors current as the user types. In spark mode the list shows only items whose spark child
 * equals sparkTag, and no options menu is registered.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.alive.data.LibraryData;
import com.jalbemex.alive.data.ViewHolderLibrary;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class LibraryFragment extends Fragment {

    /**
     * Must be set before onCreate runs, because it decides whether a menu is registered and which
     * query onResume builds.
     */
    public boolean sparkMode;
    public String sparkTag;
    View progressBar;
    ActivityMain activity;
    View.OnClickListener likeListener;
    View.OnClickListener editListener;
    View.OnClickListener linkListener;
    private RecyclerView recyclerView;
    /**
     * 0 keeps the first ten results, 1 the last ten, and any other value keeps all. applyFilter
     * mirrors it into settings.libraryFilter.
     */
    private int filterMode;
    /**
     * 0 leaves the reference in its default order, 1 orders by likes, 2 to 6 match media types 1
     * to 5, and 7 orders by duration. 8 is set by the key filter; buildQuery applies curKey for
     * any value it does not match.
     */
    private int sortMode;
    private DatabaseReference dbRef;
    private TextView filterText;
    private TextView statusText;
    private View.OnClickListener addListener;
    private FirebaseRecyclerAdapter<LibraryData, ViewHolderLibrary> adapter;
    /**
     * Channel index passed to DbPaths.channelDataRef; always 1 in spark mode.
     */
    private int curItem;
    /**
     * App bar title, saved and restored together with curItem.
     */
    private String curText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActivityMain) getActivity();
        // Spark views get no options menu, so sparkMode has to be assigned before this point.
        if (!sparkMode) setHasOptionsMenu(true);
        sortMode = 0;
        filterMode = 0;

        // Item views carry their URL as a String tag, and a view with no tag does nothing. If
        // parsing or starting the viewer throws (for example, when no app can handle the URI), the
        // error is logged and reported to the user instead of crashing.
        linkListener = view -> {
            if (view.getTag() != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse((String) view.getTag()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    activity.showLongMessage(getString(R.string.err_link));
                }
            }
        };

        addListener = view -> showAddDialog();

        // The tag is the whole LibraryData, so the editor opens pre-filled with that item.
        editListener = view -> {
            LibraryData item = (LibraryData) view.getTag();
            showEditDialog(item);
        };

        // The tag holds the item's key. It is null for items the user may not like, which only
        // shows a message.
        likeListener = v -> {
            String itemKey = (String) v.getTag();
            if (itemKey == null) {
                activity.showShortMessage(activity.getString(R.string.not_own_msg));
                return;
            }
            // The key is removed from favourites if present and added if absent. deltaLikes
            // records which happened and is sent to DbPaths.addLike for the item's path under
            // dbRef, then the favourites are published and a usage counter is bumped.
            int deltaLikes = -1;
            if (activity.favourites.items.remove(itemKey)) {
                deltaLikes = 1;
            } else {
                activity.favourites.items.add(itemKey);
            }
            DbPaths.addLike(false, activity, DbPaths.relativePath(dbRef.child(itemKey)), deltaLikes);
            activity.favourites.publish();
            activity.getInfoWeb().libLikes++;
        };

        // Spark mode always uses channel 1. Otherwise the arguments are read on first creation and
        // the saved state after recreation, so curItem and curText survive rotation.
        if (sparkMode) {
            curItem = 1;
        } else {
            if (savedInstanceState == null) {
                Bundle args = getArguments();
                if (args != null) {
                    curItem = args.getInt("curItem");
                    curText = args.getString("curText");
                }
            } else {
                curItem = savedInstanceState.getInt("curItem");
                curText = savedInstanceState.getString("curText");
            }
        }
        // dbRef is resolved once here from curItem, and every query, push and like path in this
        // class starts from it. onResume re-reads curItem but does not rebuild this reference.
        dbRef = DbPaths.channelDataRef(curItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_lib, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Ticks the radio entry for the stored limit: 0 first ten, 1 last ten, anything else all.
        switch (activity.settings.libraryFilter) {
            case 0:
                menu.findItem(R.id.action_first_10).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.action_last_10).setChecked(true);
                break;
            default:
                menu.findItem(R.id.action_filter_all).setChecked(true);
                break;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The menu's add entry is visible only while the floating add button is hidden, so one
            // of the two is always offered.
            if (item.getItemId() == R.id.action_add_msg) {
                item.setVisible(!activity.fab.isShown());
                continue;
            }
            if (item.getItemId() == R.id.action_select) {
                if (item.hasSubMenu()) {
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        MenuItem sItem = item.getSubMenu().getItem(j);
                        // Resetting the title to plain text drops any accent span from an earlier
                        // call, so only the entry for the current sortMode ends up coloured.
                        sItem.setTitle(sItem.getTitle().toString());
                        SpannableString s = new SpannableString(sItem.getTitle());
                        // Resolves the theme's accent colour and spans the whole title with it;
                        // for example, with sortMode 7 only the duration entry is tinted.
                        TypedValue ca = new TypedValue();
                        activity.getTheme().resolveAttribute(R.attr.colorAccent, ca, true);
                        int color = ca.data;
                        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                        if (sortMode == 0 && sItem.getItemId() == R.id.action_sort_date) {
                            sItem.setTitle(s);
                        } else if (sortMode == 1 && sItem.getItemId() == R.id.action_sort_pop) {
                            sItem.setTitle(s);
                        } else if (sortMode == 2 && sItem.getItemId() == R.id.action_filter_audio) {
                            sItem.setTitle(s);
                        } else if (sortMode == 3 && sItem.getItemId() == R.id.action_filter_video) {
                            sItem.setTitle(s);
                        } else if (sortMode == 4 && sItem.getItemId() == R.id.action_filter_article) {
                            sItem.setTitle(s);
                        } else if (sortMode == 5 && sItem.getItemId() == R.id.action_filter_book) {
                            sItem.setTitle(s);
                        } else if (sortMode == 6 && sItem.getItemId() == R.id.action_filter_course) {
                            sItem.setTitle(s);
                        } else if (sortMode == 7 && sItem.getItemId() == R.id.action_sort_dur) {
                            sItem.setTitle(s);
                        } else if (sortMode == 8 && sItem.getItemId() == R.id.action_filter_key) {
                            sItem.setTitle(s);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_msg) {
            showAddDialog();
            return true;
        }
        // Each sort or type choice clears curKey so an earlier key filter is not combined with it,
        // then rebuilds the list. getArguments() must be non-null here.
        if (item.getItemId() == R.id.action_sort_date) {
            sortMode = 0;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_sort_pop) {
            sortMode = 1;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_filter_audio) {
            sortMode = 2;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_filter_video) {
            sortMode = 3;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_filter_article) {
            sortMode = 4;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_filter_book) {
            sortMode = 5;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_filter_course) {
            sortMode = 6;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        if (item.getItemId() == R.id.action_sort_dur) {
            sortMode = 7;
            getArguments().putString("curKey", "");
            refreshList();
            return true;
        }
        // sortMode becomes 8 at once, but the list refreshes only when a key is picked. The picked
        // index i is used to read key_filters, and keyFilterName maps values back to
        // key_filter_names by position, so both arrays must list entries in the same order.
        if (item.getItemId() == R.id.action_filter_key) {
            sortMode = 8;

            new AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme])
                    .setCustomTitle(DialogUtils.createHeaderView(activity, activity.getString(R.string.key_filter),
                            activity.density, R.drawable.ic_key))
                    .setItems(R.array.key_filter_names, (dialogInterface, i) -> {
                        getArguments().putString("curKey", getResources().getStringArray(R.array.key_filters)[i]);
                        refreshList();
                    })
                    .show();

            return true;
        }

        // The three limit choices fall through to super after applyFilter, so they return its
        // result instead of true.
        if (id == R.id.action_first_10) {
            item.setChecked(true);
            applyFilter(0);
        } else if (id == R.id.action_last_10) {
            item.setChecked(true);
            applyFilter(1);
        } else if (id == R.id.action_filter_all) {
            item.setChecked(true);
            applyFilter(2);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared channel layout and hides its nav bar; the progress bar starts
        // visible.
        View root = inflater.inflate(R.layout.frag_channel, container, false);
        progressBar = root.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) root.findViewById(R.id.messageRecyclerView);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        root.findViewById(R.id.nav_bar).setVisibility(View.GONE);

        filterText = (TextView) root.findViewById(R.id.txt_filter);
        // Tapping the filter label drops the news limit and key filter, goes back to sortMode 0,
        // rebuilds the query and restores the default library title. Invalidating the menu makes
        // the sort highlight follow.
        filterText.setOnClickListener(v -> {
            // reset all other filters and sort options
            sortMode = 0;
            activity.supportInvalidateOptionsMenu();

            Bundle args = getArguments();
            // and remove news filter
            args.putInt("news_news", -1);
            args.putString("curKey", "");
            // The adapter is detached before startAdapter replaces it and reattached afterwards.
            recyclerView.setAdapter(null);
            Query query = buildQuery();
            startAdapter(query);
            recyclerView.setAdapter(adapter);
            args.putString("curText", getString(R.string.library));
            curText = args.getString("curText");
            activity.setTitleText(curText);
        });
        statusText = (TextView) root.findViewById(R.id.txt_status);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curItem", curItem);
        outState.putString("curText", curText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Detaches first so the RecyclerView is never bound to the adapter that startAdapter is
        // about to stop.
        recyclerView.setAdapter(null);
        // Restores the limit choice that applyFilter stored.
        filterMode = activity.settings.libraryFilter;

        if (sparkMode) {
            curItem = 1;
            filterText.setVisibility(View.GONE);
            // Spark mode ignores sortMode, filterMode and the news and key arguments. It matches
            // only items whose spark child equals sparkTag, with no size limit.
            Query query = dbRef.orderByChild("spark").equalTo(sparkTag);
            startAdapter(query);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                // The arguments override what onCreate restored, so values the menu handlers wrote
                // into them are what gets shown.
                curItem = args.getInt("curItem");
                curText = args.getString("curText");
            }
            activity.setTitleText(curText);

            // The fab's visibility also drives whether onPrepareOptionsMenu shows the add entry.
            activity.showFab(R.drawable.ic_add, addListener);
            Query query = buildQuery();
            startAdapter(query);
        }
        recyclerView.setAdapter(adapter);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (sparkMode) {
            // Spark opens and library entries are counted separately in the activity's info
            // record.
            activity.getInfoWeb().sparks++;
        } else {
            activity.unlockAppBar(getView());
            activity.getInfoWeb().libEnters++;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the listener of the adapter startAdapter created last.
        adapter.stopListening();
    }

    private void startAdapter(Query query) {
        // Stopping the previous adapter first keeps only one query listening at a time. The new
        // adapter listens at once, but callers still have to attach it to recyclerView.
        if (adapter != null) adapter.stopListening();
        FirebaseRecyclerOptions<LibraryData> options = new FirebaseRecyclerOptions.Builder<LibraryData>()
                .setQuery(query, LibraryData.class)
                .build();
        adapter = new LibraryItemsAdapter(this, options);
        adapter.startListening();
    }

    private void showEditDialog(final LibraryData item) {
        // Builds the add/edit form; a null item means add, otherwise the fields are pre-filled.
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_library, null);

        final EditText edtTitle = (EditText) root.findViewById(R.id.edt_title);
        final EditText edtText = (EditText) root.findViewById(R.id.edt_text);
        final EditText edtLink = (EditText) root.findViewById(R.id.edt_link);
        final EditText edtAuthor = (EditText) root.findViewById(R.id.edt_author);
        final EditText edtLength = (EditText) root.findViewById(R.id.edt_length);
        final Spinner spKind = (Spinner) root.findViewById(R.id.sp_type);
        final TextInputLayout wrpText = (TextInputLayout) root.findViewById(R.id.wrp_text);
        final TextInputLayout wrpTitle = (TextInputLayout) root.findViewById(R.id.wrp_title);
        final TextInputLayout wrpLink = (TextInputLayout) root.findViewById(R.id.wrp_link);
        final TextInputLayout wrpAuthor = (TextInputLayout) root.findViewById(R.id.wrp_author);
        final TextInputLayout wrpLength = (TextInputLayout) root.findViewById(R.id.wrp_length);

        edtLength.setHint(R.string.hint_mins);

        if (item != null) {
            edtTitle.setText(item.getTitle());
            edtText.setText(item.getText());
            edtLink.setText(item.getLink());
            edtAuthor.setText(item.getAuthor());
            // Converts the stored duration back to the unit the form asks for: type 4 in pages at
            // two stored units per page, type 5 in days at 120 per day, and any other type
            // unchanged. Integer division truncates, so a stored 250 for type 5 shows as 2 days.
            switch (item.getMediaType()) {
                case 4:
                    edtLength.setText(Integer.toString(item.getDuration() / 2));
                    edtLength.setHint(R.string.hint_pages);
                    break;
                case 5:
                    edtLength.setText(Integer.toString(item.getDuration() / (24 * 5)));
                    edtLength.setHint(R.string.hint_days);
                    break;
                default:
                    edtLength.setText(Integer.toString(item.getDuration()));
                    edtLength.setHint(R.string.hint_mins);
            }
            // Media types start at 1, while spinner positions start at 0.
            spKind.setSelection(item.getMediaType() - 1);
        }

        wrpLength.setHint(edtLength.getHint());

        // Changing the type afterwards only swaps the hint; the number already entered is not
        // converted.
        spKind.setOnItemSelectedListener(new MediaHintListener(this, edtLength, wrpLength));

        final AlertDialog dlg = new AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme])
                .setCustomTitle(DialogUtils.createHeaderView(activity, activity.getString(item == null ? R.string.add_media : R.string.edt_media),
                        activity.density, R.drawable.ic_edit))
                .setView(root)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The buttons exist only once the dialog is shown, so they are styled in the show
        // listener.
        dlg.setOnShowListener(dialogInterface -> {
            Button positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            DialogUtils.styleButton(positiveButton, (int) (activity.density * 8), R.drawable.ic_check);
            Button negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            DialogUtils.styleButton(negativeButton, (int) (activity.density * 8), R.drawable.ic_cancel);
        });

        // Replacing the positive listener after show() overrides the default one that would close
        // the dialog. The dialog therefore stays open on a failed check until saveLibraryItem
        // dismisses it.
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveClickListener(this, wrpText, wrpTitle, wrpAuthor, edtText, edtTitle, edtLink, wrpLink, edtAuthor, edtLength, wrpLength, spKind, item, dlg));
    }

    final void saveLibraryItem(TextInputLayout wrpText, TextInputLayout wrpTitle, TextInputLayout wrpAuthor, EditText edtText, EditText edtTitle, EditText edtLink, TextInputLayout wrpLink, EditText edtAuthor, EditText edtLength, TextInputLayout wrpLength, Spinner spKind, LibraryData item, AlertDialog dlg, View view) {
        // Checks run in this order and stop at the first failure, leaving the dialog open: text,
        // text length, title, title length, link, author, author length, then the length field.
        // Each empty field also gets a watcher that updates its error as the user types.
        wrpText.setError(null);
        wrpTitle.setError(null);
        wrpAuthor.setError(null);

        String text = edtText.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            wrpText.setError(activity.getString(R.string.empty_text));

            edtText.addTextChangedListener(new TextEmptyWatcher(this, wrpText));
            return;
        }
        if (DialogUtils.validateMaxLength(getContext(), edtText, wrpText, R.string.text_)) {
            return;
        }

        String title = edtTitle.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            wrpTitle.setError(activity.getString(R.string.empty_title));

            edtTitle.addTextChangedListener(new TitleEmptyWatcher(this, wrpTitle));
            return;
        }
        if (DialogUtils.validateMaxLength(getContext(), edtTitle, wrpTitle, R.string.title)) {
            return;
        }

        String link = edtLink.getText().toString().trim();

        if (TextUtils.isEmpty(link)) {
            wrpLink.setError(activity.getString(R.string.empty_link));

            edtLink.addTextChangedListener(new LinkEmptyWatcher(this, wrpLink));
            return;
        }

        String author = edtAuthor.getText().toString().trim();

        if (TextUtils.isEmpty(author)) {
            wrpAuthor.setError(activity.getString(R.string.empty_author));

            edtAuthor.addTextChangedListener(new AuthorEmptyWatcher(this, wrpAuthor));
            return;
        }
        if (DialogUtils.validateMaxLength(getContext(), edtAuthor, wrpAuthor, R.string.author)) {
            return;
        }

        if (TextUtils.isEmpty(edtLength.getText().toString().trim())) {
            wrpLength.setError(activity.getString(R.string.empty_length));

            edtLength.addTextChangedListener(new EmptyFieldWatcher(this, wrpLength));
            return;
        }

        // Converts the number to the stored unit, the inverse of showEditDialog: type 4 doubles it
        // (30 pages become 60), type 5 multiplies by 120 (3 days become 360), and other types keep
        // it.
        int duration = Integer.parseInt(edtLength.getText().toString());
        int mediaType = spKind.getSelectedItemPosition() + 1;
        switch (mediaType) {
            case 4:
                duration *= 2;
                break;
            case 5:
                duration *= 24 * 5;
                break;
        }

        // A new item is pushed under a fresh key with a server-filled timestamp, logged, and
        // counted on the channel record. An existing item gets a multi-path update under its msgId
        // that touches only the listed children and timestampLastChanged, so its other children
        // stay as they are.
        if (item == null) {
            Map<String, Object> timestampCreated = new HashMap<>();
            timestampCreated.put("timestamp", ServerValue.TIMESTAMP);
            DbPaths.saveLog(13, title, 0, activity.currentUser.getUid());
            dbRef.push().setValue(new LibraryData(0, text, title, author, duration, activity.settings.userName,
                    activity.currentUser.getUid(), link,
                    spKind.getSelectedItemPosition() + 1, timestampCreated));
            DbPaths.addCount(false, activity, DbPaths.relativePath(DbPaths.channelRef(curItem)));
        } else {
            DatabaseReference postRef = dbRef.child(item.getMsgId());
            Map<String, Object> updates = new HashMap<>();

            updates.put("/title", title);
            updates.put("/text", text);
            updates.put("/link", link);
            updates.put("/author", author);
            updates.put("/duration", duration);
            updates.put("/mediaType", spKind.getSelectedItemPosition() + 1);
            Map<String, Object> timestampModified = new HashMap<>();
            timestampModified.put("timestamp", ServerValue.TIMESTAMP);
            updates.put("/timestampLastChanged", timestampModified);

            postRef.updateChildren(updates);
        }
        // Reached only after every check passes; the writes above are started without waiting for
        // them to complete.
        dlg.dismiss();
    }

    /**
     * A positive news count takes priority: it shows the news label and returns the last that many
     * items, capped at 10 (25 becomes 10), skipping both the sort and the limit. Otherwise
     * sortMode picks an ordering or media type match, and curKey applies only when sortMode is
     * none of 1 to 7.
     */
    private Query buildQuery() {
        int newItemCount = -1;
        String key = "";
        Bundle args = getArguments();
        filterText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        if (args != null) {
            newItemCount = args.getInt("news_news", -1);
            key = args.getString("curKey", "");
        }

        if (newItemCount > 0) {
            if (newItemCount > 10) newItemCount = 10;
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(String.format(getString(R.string.channel_filter), getString(R.string.news)));
            return dbRef.limitToLast(newItemCount);
        }

        Query query = dbRef;
        if (sortMode == 1) {
            query = dbRef.orderByChild("likes");
        } else if (sortMode == 2) {
            // mediaType is matched through equalTo(double), so 1d matches a stored numeric 1.
            query = dbRef.orderByChild("mediaType").equalTo(1d);
        } else if (sortMode == 3) {
            query = dbRef.orderByChild("mediaType").equalTo(2d);
        } else if (sortMode == 4) {
            query = dbRef.orderByChild("mediaType").equalTo(3d);
        } else if (sortMode == 5) {
            query = dbRef.orderByChild("mediaType").equalTo(4d);
        } else if (sortMode == 6) {
            query = dbRef.orderByChild("mediaType").equalTo(5d);
        } else if (sortMode == 7) {
            query = dbRef.orderByChild("duration");
        } else if (!TextUtils.isEmpty(key)) {
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(String.format(getString(R.string.channel_filter), keyFilterName(key)));
            query = dbRef.orderByChild("key").equalTo(key);
        }

        // The status line appears only when no filter label is showing. It states the current
        // limit, with activity.alertStatus.newStats.get(1) filled into the text.
        statusText.setVisibility(!filterText.isShown() ? View.VISIBLE : View.GONE);
        // The limit is applied last, on top of the chosen ordering; with sortMode 1 and filterMode
        // 1, the result is the ten items with the highest likes values.
        switch (filterMode) {
            case 0:
                query = query.limitToFirst(10);
                statusText.setText(String.format(getString(R.string.f10_flib), activity.alertStatus.newStats.get(1)));
                break;
            case 1:
                query = query.limitToLast(10);
                statusText.setText(String.format(getString(R.string.l10_flib), activity.alertStatus.newStats.get(1)));
                break;
            default:
                statusText.setText(String.format(getString(R.string.all_flib), activity.alertStatus.newStats.get(1)));
                break;
        }
        return query;
    }

    /**
     * Finds the key's position in key_filters and returns the name at that position. A key not in
     * the array is returned unchanged as its own label.
     */
    private String keyFilterName(String filterKey) {
        String[] keys = activity.getResources().getStringArray(R.array.key_filters);
        int index = -1;
        for (int i = 0; i < keys.length; i++) {
            if (filterKey.equals(keys[i])) {
                index = i;
                break;
            }
        }

        if (index == -1) return filterKey;

        return activity.getResources().getStringArray(R.array.key_filter_names)[index];
    }

    /**
     * Opens an empty editor, then shows the warning text in a second dialog.
     */
    private void showAddDialog() {
        showEditDialog(null);
        DialogUtils.showAlertText(activity, ResourceIds.textIds[activity.settings.theme], getString(R.string.warn_lib));
    }

    /**
     * Besides rebuilding the list, stores the choice in settings.libraryFilter and in preferences
     * under hLibFilter. onResume and onPrepareOptionsMenu read the settings value back.
     */
    private void applyFilter(int mode) {
        filterMode = mode;
        startAdapter(buildQuery());
        recyclerView.setAdapter(adapter);
        activity.settings.libraryFilter = filterMode;
        UserPrefs.setInt(activity.preferences, "hLibFilter", filterMode);
    }

    /**
     * Invalidating the menu lets onPrepareOptionsMenu re-highlight the new sortMode.
     */
    private void refreshList() {
        recyclerView.setAdapter(null);
        startAdapter(buildQuery());
        recyclerView.setAdapter(adapter);
        activity.supportInvalidateOptionsMenu();
    }
}
