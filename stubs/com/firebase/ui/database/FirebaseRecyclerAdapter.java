// Stand-in for FirebaseUI Database (com.firebase.ui.database): FirebaseRecyclerAdapter, a
// RecyclerView adapter over a query of the database stand-in.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the query's children as rows, in the query's order, while listening (between
 * startListening and stopListening). Each change reaches the RecyclerView as an insert, change,
 * move or removal, then onDataChanged is called.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Query query;
    private final ObservableSnapshotArray<T> snapshots;
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = previousChildName == null ? 0 : snapshots.indexOfKey(previousChildName) + 1;
            snapshots.insert(index, snapshot);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = snapshots.indexOfKey(snapshot.getKey());
            snapshots.replace(index, snapshot);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = snapshots.indexOfKey(snapshot.getKey());
            snapshots.delete(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = snapshots.indexOfKey(snapshot.getKey());
            snapshots.delete(from);
            int to = previousChildName == null ? 0 : snapshots.indexOfKey(previousChildName) + 1;
            snapshots.insert(to, snapshot);
            notifyItemMoved(from, to);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        query = options.query;
        snapshots = new ObservableSnapshotArray<>(options.modelClass);
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            query.addChildEventListener(childListener);
            query.addValueEventListener(valueListener);
        }
    }

    /** Stops listening and empties the list. */
    public void stopListening() {
        query.removeEventListener(childListener);
        query.removeEventListener(valueListener);
        listening = false;
        snapshots.reset();
        notifyDataSetChanged();
    }

    /** Called after each batch of row changes, and once after the first load. */
    public void onDataChanged() {
    }

    /**
     * Does nothing in this stub, unlike FirebaseUI, whose default logs the error as a warning.
     */
    public void onError(DatabaseError error) {
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.getSnapshot(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
