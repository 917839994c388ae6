/*
 * Steps through the items of one program the user is playing. Each resume reads "play_id" from the
 * arguments, finds the PlayProgram in the activity, and restores the done item ids from a comma
 * list along with the decrypted notes. It then binds a Firebase adapter to the user's playing
 * items for that program and rebuilds the list of accepted peers. PlayTouchListener calls markDone
 * when an item is confirmed or skipped. markDone keeps doneItems, notes and lastDone in step,
 * writes them back to the program, and offers to move it to the finished list once every item is
 * recorded.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Date;

public class FragProgPlay extends Fragment {

  private TextView      nameText;
  private TextView      percentText;

  private ListAdapter peerAdapter;

  /**
   * Item ids in the order they were recorded: positive for done, negated for skipped, as
   * PlayTouchListener passes them.
   */
  ArrayList<Integer> doneItems;
  /**
   * Parallel to doneItems: notes.get(i) belongs to doneItems.get(i).
   */
  ArrayList<String>  notes;
  /**
   * A filtered copy of activity.requests; PeerAdapter reads this same list, so refreshPeers
   * changes show up in the picker dialog.
   */
  final ArrayList<Request> peers = new ArrayList<>();

  /**
   * Index of the last doneItems entry, or -1 when there is none; markDone raises it with each
   * added item.
   */
  int lastDone;

  private int itemCount;
  private PlayProgram play;
  private String playId;

  private TextView  peerLabel;
  private ImageView peerIcon;

  private RecyclerView.OnItemTouchListener touchListener;

  private View.OnClickListener tapListener;

  FirebaseRecyclerAdapter<ProgItem, SimpleViewHolder> adapter;
  ActivityMain activity;

  RecyclerView playList;
  private ImageView lockIcon;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setHasOptionsMenu(true);
    activity = (ActivityMain) getActivity();

    // Wraps the same peers instance that refreshPeers fills later.
    peerAdapter = new PeerAdapter(this, activity, R.layout.list_item_chat, peers);

    doneItems = new ArrayList<>();
    notes = new ArrayList<>();

    // no peer: look for one; one peer: chat; several: pick from a list
    tapListener = view -> {
      switch (peers.size()) {
        case 0:
          // The reminder screen is given the current program id before it is shown.
          activity.screens.getReminder().progId = playId;
          activity.showFragment(activity.screens.getReminder());
          break;
        case 1:
          selectPeer(0);
          break;
        default:
          new AlertDialog.Builder(
              activity,
              ResourceIds.textIds[activity.settings.theme]).
              setCustomTitle(DialogUtils.createHeaderView(
                  activity, activity.getString(R.string.frag_name_peer),
                  activity.density, R.drawable.ic_group)).
              setAdapter(peerAdapter, (dialog, id) -> selectPeer(id)).
              show();
          break;
      }
    };

    // Created once; onResume attaches it and onPause removes it, so repeated resumes don't stack
    // copies.
    touchListener = new PlayTouchListener(this);
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {

    View v = inflater.inflate(R.layout.frag_play, container, false);

    lockIcon = (ImageView) v.findViewById(R.id.img_lock);
    playList = (RecyclerView) v.findViewById(R.id.rv_play);
    playList.setLayoutManager(new LinearLayoutManager(activity));

    nameText     = (TextView) v.findViewById(R.id.txt_name);
    percentText  = (TextView) v.findViewById(R.id.txt_note);
    peerLabel    = (TextView) v.findViewById(R.id.lbl_peer);
    peerIcon     = (ImageView)v.findViewById(R.id.icon_peer);

    return v;
  }

  @Override
  public void onStop() {
    super.onStop();
    // The adapter is null if onResume backed out before binding.
    if (adapter != null) adapter.stopListening();
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle args = getArguments();
    // With no arguments or an unknown play id, the fragment leaves before touching any views or
    // the database.
    if (args == null) {
      activity.onBackPressed();
      return;
    }
    playId = args.getString("play_id");

    activity.hideFab();

    activity.setTitleText(getString(R.string.frag_name_play));

    play = activity.findPlayProgram(playId);
    if (play == null) {
      activity.onBackPressed();
      return;
    }

    nameText.setText(play.getName());

    doneItems.clear();
    String done = play.getItemsDone();
    itemCount = play.getItemsCount();

    if (!TextUtils.isEmpty(done)) {
      // Example: "3,-5,7" gives doneItems [3,-5,7] and lastDone 2; a non-numeric piece throws
      // NumberFormatException.
      for (String doneStr : TextUtils.split(done, ","))
        doneItems.add(Integer.parseInt(doneStr));
    }
    lastDone = doneItems.size() - 1;

    notes.clear();
    done = LocalCipher.decrypt(play.getItemsNote(), activity.settings.privateKey);
    // This local array hides the notes field, which is why the loop below uses this.notes.
    String[] notes = new String[0];

    if (!TextUtils.isEmpty(done)) {
      notes = TextUtils.split(done, "<s_-_n>");
    }

    // Pads or trims to doneItems' length, so 3 done items with one stored note give [note, "",
    // ""].
    for (int idx = 0; idx < doneItems.size(); idx++) {
      if (notes.length > idx) this.notes.add(notes[idx]);
      else this.notes.add("");
    }

    updatePercent();

    // The query is the current user's playing items stored under this play id.
    bindAdapter(DbPaths.playingItemsRef(activity.currentUser.getUid()).child(playId));

    playList.setAdapter(adapter);
    playList.addOnItemTouchListener(touchListener);

    // Started after it is attached to the list; onStop stops it.
    adapter.startListening();

    refreshPeers();
    activity.applyLockIcon(lockIcon);
    activity.trackScreen(getClass().getSimpleName());
  }

  @Override
  public void onPause() {
    playList.removeOnItemTouchListener(touchListener);
    super.onPause();
  }

  private void selectPeer(int which) {
    // which must be a valid index into the filtered peers, or get throws
    // IndexOutOfBoundsException.
    Request req = peers.get(which);

    PeerSelection s = activity.screens.getRouter();
    s.peer = new Peer(req.getPeerId(), req.getPeerName(), req.getPeerImg());
    activity.showFragment(s);
  }

  private void bindAdapter(Query query) {
    FirebaseRecyclerOptions<ProgItem> options = new FirebaseRecyclerOptions.Builder<ProgItem>()
        .setQuery(query, ProgItem.class)
        .build();

    // Not started here; onResume starts it once it is attached.
    adapter = new ProgramItemsAdapter(this, options);
  }

  private void refreshPeers() {
    // Resets to the no-peer look first; the switch below then sets the final icon and label.
    peerIcon.setImageResource(R.mipmap.unk_unkn);
    peerLabel.setText(R.string.tap_to_peer);
    peerIcon.setOnClickListener(tapListener);

    peers.clear();
    peers.addAll(activity.requests);

    // keep only accepted requests for this program
    for (int idx = peers.size() - 1; idx >= 0; idx--) {
      Request req = peers.get(idx);
      if (req.getStatus() != 1 || !play.getProgId().equals(req.getProgId())) {
        peers.remove(idx);
      }
    }

    switch (peers.size()) {
      case 0:
        peerLabel.setText(R.string.tap_to_peer);
        peerIcon.setImageResource(R.mipmap.unk_unkn);
        break;
      case 1:
        ImageLoader.loadAvatar(peers.get(0).getPeerImg(), peerIcon, 0, activity, activity.imageCache);
        peerLabel.setText(R.string.tap_chat);
        break;
      default:
        peerIcon.setImageResource(R.drawable.ic_group);
        peerLabel.setText(R.string.tap_chat);
        break;
    }
  }

  /**
   * idx is the item id tag, negated for a skip. Example: doneItems [3] with notes ["a"] and
   * itemCount 4, then markDone(-5) with an empty note, gives "3,-5", the notes joined as "a" plus
   * the separator, and 50% done.
   */
  void markDone(int idx, AppCompatEditText editText, ProgItem item) {
    doneItems.add(idx);

    updatePercent();
    notes.add(editText.getText().toString());

    // Both lists are joined in the same order, so the note and id positions still match when
    // onResume reads them back.
    play.setItemsDone(TextUtils.join(",", doneItems));
    String note = TextUtils.join("<s_-_n>", this.notes);
    // Encrypted with the private key only when local encryption is on.
    if (activity.settings.localEncryption) note = LocalCipher.encrypt(note, activity.settings.privateKey);

    play.setItemsNote(note);
    play.setTimestampLastChange(new Date().getTime() );

    DbPaths.saveLog(11, play.getName(), idx, activity.currentUser.getUid());
    // Writes the whole program object under its id, replacing the stored copy.
    activity.programsRef.child(playId).setValue(play);

    // Skips (negative ids) and id 0 earn no item experience.
    if (idx > 0) DbPaths.logExperience(activity, 60, item.getExp(), activity.currentUser.getUid());

    // Keeps lastDone equal to doneItems.size() - 1.
    lastDone++;
    adapter.notifyDataSetChanged();
    activity.getInfoWeb().programs.played.add(playId);

    // Skipped entries count too; with 4 items, the fourth recorded entry of either kind triggers
    // this.
    if (doneItems.size() == play.getItemsCount()) {
      // all items played: move the program to the finished list
      DialogUtils.showAlertWithListener(
          activity, ResourceIds.textIds[activity.settings.theme], R.string.play_finish,
          (dialog, id) -> {
            // push() makes a new key for the finished copy before the playing entry is cleared.
            DatabaseReference finished = DbPaths.finishedRef(activity.currentUser.getUid()).push();
            finished.setValue(play);
            activity.programsRef.child(playId).setValue(null);

            // Only the first matching local entry is removed.
            for (int idx1 = 0; idx1 < activity.playPrograms.size(); idx1++) {
              if (activity.playPrograms.get(idx1).getProgId().equals(playId)) {
                activity.playPrograms.remove(idx1);
                break;
              }
            }

            // The item records move from the play id under playing to the new finished key.
            DbPaths.copyValue(DbPaths.playingItemsRef(activity.currentUser.getUid()).child(playId),
                    DbPaths.finishedItemsRef(activity.currentUser.getUid()).child(finished.getKey()));

            DbPaths.addPlayed(
                false, activity, DbPaths.relativePath(DbPaths.programsRef().child(playId)));
            DbPaths.logExperience(activity, 60, play.getFinishExp(), activity.currentUser.getUid());

            activity.onBackPressed();
          });
    }
  }

  private void updatePercent() {
    percentText.setText(
        String.format(getString(R.string.percent_done),
            doneItems.size() * 100 / itemCount));
  }
}
