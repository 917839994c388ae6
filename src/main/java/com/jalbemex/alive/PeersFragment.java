/*
 * Lists the peers registered under the program picked in a spinner, lets the current user join or
 * leave that list, and lets them send requests to peers. ProgramSelectListener sets programIndex,
 * getPRef turns it into that program's database node, and bindPeers feeds the node into a
 * FirebaseRecyclerAdapter. A PeerListListener on the user's own child drives the join/leave
 * button. onResume attaches both and preselects the program named by progId; onPause detaches the
 * value listener and onStop stops the adapter.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class PeersFragment extends Fragment
{
    RecyclerView peerList;

    ImageView addButton;

    TextView statusLabel;

    private AppCompatSpinner programSpinner;

    ActivityMain activity;
    /**
     * Root of the per-program peer lists: each program's peers sit under its program id, and each
     * entry is keyed by user id.
     */
    private DatabaseReference ref;
    ValueEventListener listener;
    FirebaseRecyclerAdapter<Peer, SimpleViewHolder> adapter;
    /**
     * Handler for a click on a peer view; it expects the Peer in the view's tag and ignores views
     * without one.
     */
    View.OnClickListener ocl;
    /**
     * programIndex indexes activity.programs; spinner positions line up with it.
     */
    int programIndex;

    /**
     * Program id to preselect in onResume; an empty or unmatched value selects the first program.
     */
    public String progId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ref = DbPaths.peersRef();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();
        // click on a peer
        ocl = view ->
        {
            Peer peer = (Peer) view.getTag();
            if (peer == null)
            {
                return;
            }
            // A peer who already appears in activity.requests opens the exporter screen; any other
            // peer gets a request dialog for the selected program.
            if (hasRequest(peer))
            {
                activity.showFragment(activity.screens.getExporter());
            }
            else
            {
                PlayProgram program = activity.playPrograms.get(programIndex);
                if (program == null)
                {
                    return;
                }
                DialogUtils.showFriendRequestDialog(activity,
                        peer,
                        activity.playPrograms.get(programIndex)
                                .getName(), program.getProgId()
                                                   );
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.frag_peers, container, false);
        peerList = (RecyclerView) v.findViewById(R.id.rv_peers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Lays the adapter's items out in reverse order.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        peerList.setLayoutManager(layoutManager);
        addButton = (ImageView) v.findViewById(R.id.btn_peer);
        // Stays hidden until PeerListListener has set a tag.
        addButton.setVisibility(View.INVISIBLE);
        statusLabel = (TextView) v.findViewById(R.id.lbl_status_peer);
        programSpinner = (AppCompatSpinner) v.findViewById(R.id.sp_prog);
        // Names are filled in list order, so spinner position i is activity.programs index i and
        // can become programIndex directly.
        String[] programNames = new String[activity.playPrograms.size()];
        for (int i = 0; i < activity.playPrograms.size(); i++)
        {
            programNames[i] = activity.playPrograms.get(i)
                    .getName();
        }
        programSpinner.setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                programNames
        ));
        programSpinner.setOnItemSelectedListener(new ProgramSelectListener(this));
        addButton.setOnClickListener(view ->
        {
            // Tag 0 stores this user's Peer entry under the program; any other tag calls removeValue()
            // on that same child.
            int tag = (int) view.getTag();
            DatabaseReference progRef = getPRef();
            if (progRef == null)
            {
                return;
            }
            if (tag == 0)
            {
                // The entry holds uid, profile name and image, and is the same child
                // PeerListListener watches, so the button flips to clear once the write is
                // reported back.
                progRef.child(activity.currentUser.getUid())
                        .setValue(new Peer(activity.currentUser.getUid(), activity.userProfile.getName(), activity.userProfile.getImg()));
            }
            else
            {
                progRef.child(activity.currentUser.getUid())
                        .removeValue();
            }
        }
                                    );

        return v;
    }

    /**
     * Null when programIndex is out of range or the program entry is null; every caller then skips
     * its work.
     */
    DatabaseReference getPRef()
    {
        if (programIndex >= activity.playPrograms.size())
        {
            return null;
        }
        PlayProgram program = activity.playPrograms.get(programIndex);
        if (program == null)
        {
            return null;
        }
        // For a program id p this is ref.child(p); callers add the user id below it to reach the
        // user's own entry.
        return ref.child(program.getProgId());
    }

    /**
     * The previous adapter stops listening before it is replaced, so only the new query feeds the
     * list. Callers must then set the new adapter on peerList.
     */
    void bindPeers(Query dbref)
    {
        if (adapter != null)
        {
            adapter.stopListening();
        }
        // FirebaseUI maps each child of the query to a Peer; startListening begins the updates
        // that onStop later halts.
        FirebaseRecyclerOptions<Peer> options = new FirebaseRecyclerOptions.Builder<Peer>().setQuery(dbref, Peer.class)
                .build();
        adapter = new PeersAdapter(this, options);
        adapter.startListening();
    }

    boolean hasRequest(Peer peer)
    {
        // Scans activity.requests for a matching peer id; an empty list returns false.
        String id = peer.getId();
        for (int i = 0; i < activity.requests.size(); i++)
        {
            if (activity.requests.get(i)
                    .getPeerId()
                    .equals(id))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        activity.hideFab();
        activity.setTitleText(getString(R.string.frag_name_peer));
        // A new listener is made on each resume, so onPause must remove it from the same program
        // child while programIndex still points there.
        listener = new PeerListListener(this);
        DatabaseReference progRef = getPRef();
        if (progRef != null)
        {
            progRef.child(activity.currentUser.getUid())
                    .addValueEventListener(listener);
            bindPeers(progRef);
        }
        // adapter is still null if no program resolved and none was bound earlier; RecyclerView
        // accepts a null adapter and shows no rows.
        peerList.setAdapter(adapter);
        // A spinner selection can reach ProgramSelectListener, which sets programIndex and binds
        // that program; an unknown progId falls back to position 0.
        if (!TextUtils.isEmpty(progId))
        {
            int i = 0;
            for (; i < activity.playPrograms.size(); i++)
            {
                if (progId.equals(activity.playPrograms.get(i)
                                          .getProgId()))
                {
                    break;
                }
            }
            if (i < activity.playPrograms.size())
            {
                programSpinner.setSelection(i);
            }
            else
            {
                programSpinner.setSelection(0);
            }
        }
        else
        {
            programSpinner.setSelection(0);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DatabaseReference progRef = getPRef();
        // Removes the listener only from the user's child under the program programIndex points to
        // now.
        if (listener != null && progRef != null)
        {
            progRef.child(activity.currentUser.getUid())
                    .removeEventListener(listener);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        activity.unlockAppBar(getView());
        activity.getInfoWeb().peersPage++;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // bindPeers starts listening again when a program is next bound.
        if (adapter != null)
        {
            adapter.stopListening();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.peer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The requests item opens the same exporter screen as tapping a peer who already has a
        // request.
        if (id == R.id.action_reqs)
        {
            activity.showFragment(activity.screens.getExporter());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
