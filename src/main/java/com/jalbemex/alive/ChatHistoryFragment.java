/*
 * Lists the current user's chats in a RecyclerView fed by a database adapter, with a menu to
 * change the sort order and a button to add a friend by email. onResume builds a query for the
 * chosen sortMode and a new adapter from it, and attaches a touch listener that opens a tapped
 * chat; onPause detaches that listener and onStop stops the adapter. Choosing a sort item sets
 * sortMode, rebuilds the adapter and invalidates the menu so the chosen item gets recolored.
 * Adding a friend passes the typed email to EmailLookupListener, which fills uid and profile on
 * this fragment.
 */
package com.jalbemex.alive;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;

public class ChatHistoryFragment extends Fragment {
  RecyclerView                      chatList;
  FirebaseRecyclerAdapter<Chat, SimpleViewHolder> adapter;
  ActivityMain                      activity;
  private View.OnClickListener addListener;
  String                            uid;
  private int                       sortMode; // 0 = by recent, 1 = by name, 2 = message count
  String                            email;
  UserProfile                       profile; // In case we need to send a request
  private RecyclerView.OnItemTouchListener touchListener;
  private LinearLayoutManager layoutManager; // Used to sort by recent
  private TextView                  sortLabel;

  //------------------------------------------------------------------------------------------------------------------
  // Resources.
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setHasOptionsMenu(true); // Signal that we have a menu.
    // activity is cached here because onCreateView already needs it for the layout manager.
    activity = (ActivityMain) getActivity();

    // Setup + button resource.
    addListener = view -> showAddFriendDialog();
    // Name order matches the default branch of buildQuery, so the first list shown is sorted by
    // name.
    sortMode = 1; // Default sort is name.
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    // Fragment's root view.
    View fragView = inflater.inflate(R.layout.frag_chat_hist, container, false);

    // Find the chat list.
    chatList = (RecyclerView) fragView.findViewById(R.id.rv_chats);
    // buildQuery writes to sortLabel on every rebuild, so it has to be found before onResume first
    // calls buildQuery.
    sortLabel = (TextView) fragView.findViewById(R.id.txt_sort);

    // Setup layout manager for dynamic sort order.
    layoutManager = new LinearLayoutManager(activity);
    // One layout manager serves the fragment's whole view; buildQuery flips its reverse and
    // stack-from-end flags for each sort mode.
    chatList.setLayoutManager(layoutManager);

    // Created once and then added in onResume and removed in onPause, so each resume attaches it
    // once.
    touchListener = new ChatListTouchListener(this);

    return fragView;
  }

  @Override
  public void onStart() {
    super.onStart();
    activity.unlockAppBar(getView());

    activity.getInfoWeb().chatFriends++;
  }

  @Override
  public void onStop() {
    super.onStop();
    // Ends the database listening started in setupAdapter for the adapter built by the last resume
    // or sort change.
    adapter.stopListening();
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.showFab(R.drawable.ic_group_add, addListener);
    activity.setTitleText(getString(R.string.chat_friends));
    // A fresh query and adapter are built on each resume so the list follows the current sortMode;
    // setupAdapter stops any earlier adapter first.
    setupAdapter(buildQuery());
    chatList.setAdapter(adapter);
    // Paired with the removal in onPause, so taps are handled only while the fragment is resumed.
    chatList.addOnItemTouchListener(touchListener);
    activity.showAdIfLoaded();
  }

  @Override
  public void onPause() {
    chatList.removeOnItemTouchListener(touchListener);
    super.onPause();
  }

  //------------------------------------------------------------------------------------------------------------------
  // Menu.
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.chat, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Only the submenu under action_select is restyled; all other items keep their titles.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);

      if (item.getItemId() == R.id.action_select && item.hasSubMenu()) {
        for (int j = 0; j < item.getSubMenu().size(); j++) {
          MenuItem subItem = item.getSubMenu().getItem(j);
          // Setting the title back to a plain string drops any span from an earlier pass, so a
          // previously highlighted item returns to normal before the current one is colored.
          subItem.setTitle(subItem.getTitle().toString()); // Get rid of all caps.

          // Highlight selected item with accent color.
          SpannableString spanString = new SpannableString(subItem.getTitle());
          TypedValue typedValue = new TypedValue();
          Resources.Theme theme = activity.getTheme();
          // typedValue.data holds the accent color resolved from the activity's theme.
          theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
          int color = typedValue.data;

          // Apply color.
          spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), 0);

          // Decide if this one is selected and change its color.
          if (sortMode == 0 && subItem.getItemId() == R.id.action_sort_date)
            subItem.setTitle(spanString);
          else if (sortMode == 1 && subItem.getItemId() == R.id.action_sort_name)
            subItem.setTitle(spanString);
          else if (sortMode == 2 && subItem.getItemId() == R.id.action_sort_count)
            subItem.setTitle(spanString);
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_add:
        showAddFriendDialog();
        return true;
      case R.id.action_reqs:
        activity.showFragment(activity.screens.getExporter());
        return true;
      // The three sort cases differ only in the sortMode value; refreshAdapter rebuilds the list
      // and invalidates the menu so onPrepareOptionsMenu moves the highlight.
      case R.id.action_sort_date:
        sortMode = 0;
        refreshAdapter();
        return true;
      case R.id.action_sort_name:
        sortMode = 1;
        refreshAdapter();
        return true;
      case R.id.action_sort_count:
        sortMode = 2;
        refreshAdapter();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // Interactions.
  //------------------------------------------------------------------------------------------------------------------

  private void showAddFriendDialog() {
    // Show input dialog to ask for the friend's email.
    DialogUtils.showInputDialog(activity, ResourceIds.textIds[activity.settings.theme], getString(R.string.enter_email),
        (dialog, which) -> {
          // Find the text field in the dialog.
          AppCompatEditText editor = (AppCompatEditText) ((android.support.v7.app.AlertDialog) dialog).findViewById(R.id.edt_text);

          // Get the user's email address.
          email = editor.getText().toString();

          // Lookup this email address in the database and get the corresponding UID.
          DbPaths.userEmailsRef().orderByChild("email").equalTo(email).addListenerForSingleValueEvent(new EmailLookupListener(ChatHistoryFragment.this));
        });
  }

  //------------------------------------------------------------------------------------------------------------------
  // Adapter.
  //------------------------------------------------------------------------------------------------------------------

  private void setupAdapter(Query query) {
    // If we already have an adapter set, kill it first to stop the list listener.
    if (adapter != null)
      adapter.stopListening();

    // The new adapter starts listening at once, before the caller attaches it to chatList.
    FirebaseRecyclerOptions<Chat> options = new FirebaseRecyclerOptions.Builder<Chat>().setQuery(query, Chat.class).build();
    adapter = new ChatHistoryAdapter(this, options);
    adapter.startListening();
  }

  private void refreshAdapter() {
    // Detach the current adapter.
    chatList.setAdapter(null);

    // setupAdapter stops the old adapter before replacing it, so only one adapter listens at a
    // time.
    setupAdapter(buildQuery());
    chatList.setAdapter(adapter);
    // Invalidating the menu makes onPrepareOptionsMenu run again and highlight the newly chosen
    // sort item.
    activity.supportInvalidateOptionsMenu();
  }

  private Query buildQuery() {
    // Prepare the query in the right sort order.
    Query chatRef;

    // The query returns children in ascending order, and reversed, stack-from-end layout shows the
    // last, largest item at the top; so time and count orders show the newest or busiest chat
    // first, and only the name branch switches this off.
    layoutManager.setStackFromEnd(true);
    layoutManager.setReverseLayout(true);

    // sortMode 0 orders by "timestampLastChanged/timestamp", 2 by "count", and any other value,
    // including 1, by "peerName".
    switch (sortMode)
    {
      case 0:
        // Sort by timestamp.
        chatRef    = DbPaths.chatRef( activity.currentUser.getUid()).orderByChild("timestampLastChanged/timestamp");
        sortLabel.setText(R.string.srted_time);
        break;
      case 2:
        // Sort by message count.
        chatRef = DbPaths.chatRef( activity.currentUser.getUid()).orderByChild("count");
        sortLabel.setText(R.string.srted_count);
        break;
      default:
        // Sort by name.
        chatRef = DbPaths.chatRef( activity.currentUser.getUid()).orderByChild("peerName");
        sortLabel.setText(R.string.srted_name);

        // Setup layout manager with default sort.
        layoutManager.setStackFromEnd(false);
        layoutManager.setReverseLayout(false);
    }

    return chatRef;
  }
}
