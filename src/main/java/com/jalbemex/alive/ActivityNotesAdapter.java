/*
 * Binds Firebase-backed activity notes into a list. Each row decrypts the stored note with the
 * user's private key and shows it with a random flower icon and its formatted creation time. Notes
 * created today are editable: tapping the row asks for confirmation, then sets the owning
 * fragment's selected note and opens its edit dialog. Rows from earlier days hide the edit button
 * and drop their tag and click listener.
 */
package com.jalbemex.alive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.data.HActivity;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.Date;

class ActivityNotesAdapter extends FirebaseRecyclerAdapter<HActivity, SimpleViewHolder> {
    /**
     * The owning fragment supplies the activity's settings, its random generator, the
     * selected-note field and the edit dialog.
     */
    final ActionFragment owner;

    ActivityNotesAdapter(ActionFragment owner, FirebaseRecyclerOptions options) {
        super(options);
        this.owner = owner;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_act, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder simpleViewHolder, int i, HActivity m) {
        TextView txtNote = (TextView) simpleViewHolder.view.findViewById(R.id.txt_note);
        ImageView imgFlower = (ImageView) simpleViewHolder.view.findViewById(R.id.img_flower);
        View btnEdit = simpleViewHolder.view.findViewById(R.id.btn_edit);

        // Decryption uses the private key from the owner's activity settings, so those settings
        // must be loaded before rows bind.
        final String noteDecrypted = LocalCipher.decrypt(m.getNote(), owner.activity.settings.privateKey);

        // The icon is drawn anew on every bind, so a row can show a different flower when it
        // scrolls back into view.
        imgFlower.setImageResource(AppUtils.flowerIcons[owner.activity.random.nextInt(AppUtils.flowerIcons.length)]);
        txtNote.setText(noteDecrypted);

        if (AppUtils.isSameDay(new Date().getTime(), m.getTimestampCreated())) {
            btnEdit.setVisibility(View.VISIBLE);

            // The snapshot key at this position is copied onto the model. The model is then stored
            // as the row's tag, and the click handler reads it back as the note to edit.
            m.setKey(getRef(i).getKey());
            simpleViewHolder.itemView.setTag(m);
            simpleViewHolder.itemView.setOnClickListener(v -> {
                final HActivity note = (HActivity) v.getTag();
                DialogUtils.createTextMessageDialog(owner.activity, R.string.edit,
                        owner.getString(R.string.edit_sure) + "\n" + owner.getString(R.string.are_you_sure),
                        ResourceIds.textIds[owner.activity.settings.theme],
                        (dialog1, which) -> {
                            owner.selected = note;
                            owner.showEditDialog();
                        }).show();
            });

        } else {
            btnEdit.setVisibility(View.GONE);
            // View holders are recycled. Clearing the tag and listener keeps a reused row that
            // once held today's note from staying editable.
            simpleViewHolder.itemView.setTag(null);
            simpleViewHolder.itemView.setOnClickListener(null);
        }

        ((TextView) simpleViewHolder.view.findViewById(R.id.txt_date)).setText(
                AppUtils.formatDateTime(m.getTimestampCreated()));
    }
}
