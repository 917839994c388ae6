/*
 * Binds Firebase badge records into list rows. Each row shows the badge name, a shared icon from
 * the owning fragment, a description chosen by the badge's type id, and a long-form date. Some
 * types look up a program by key through the activity's sync manager to show its name.
 */
package com.jalbemex.alive;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class BadgesAdapter extends FirebaseRecyclerAdapter<Badge, SimpleViewHolder> {
    final BadgesFragment owner;

    BadgesAdapter(BadgesFragment badgesFragment, FirebaseRecyclerOptions options) {
        super(options);
        owner = badgesFragment;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_badge, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(SimpleViewHolder holder, int position, Badge model) {
        TextView txtName = (TextView) holder.view.findViewById(R.id.txt_name);
        TextView txtDesc = (TextView) holder.view.findViewById(R.id.txt_desc);
        TextView txtDate = (TextView) holder.view.findViewById(R.id.txt_date);
        AppCompatImageView imgBadge = (AppCompatImageView) holder.view.findViewById(R.id.img_play);
        imgBadge.setImageDrawable(owner.badgeIcon);

        txtName.setText(model.getName());
        // Reset on every bind because branches below may hide the description and holders are
        // reused.
        txtDesc.setVisibility(View.VISIBLE);

        // Type ids up to 20 treat the note as program information. Higher ids show the note
        // directly, or hide it when empty.
        if (model.getTypeId() <= 20) {
            // Types 15 and 16 hold two comma-separated values. For example, a note of "A,B" fills
            // prog_name_peer with A then B. With any other count, no text is set here.
            if ((model.getTypeId() == 16) || (model.getTypeId() == 15)) {
                String[] programTextes = TextUtils.split(model.getNote(), ",");
                if (programTextes.length == 2)
                    txtDesc.setText(String.format(owner.getString(R.string.prog_name_peer),
                            programTextes[0], programTextes[1]));
            } else {
                switch (model.getTypeId()) {
                    case 3:
                        txtDesc.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 19:
                    case 20:
                        // These types store a program key that the sync manager resolves to a
                        // name. With no match, an empty note hides the description and a non-empty
                        // note is shown as stored.
                        final Program program = owner.activity.syncManager.findProgramByKey(model.getNote());
                        if (program == null) {
                            if (TextUtils.isEmpty(model.getNote())) {
                                txtDesc.setVisibility(View.GONE);
                            } else {
                                txtDesc.setText(String.format(owner.getString(R.string.prog_name), model.getNote()));
                            }
                        } else {
                            txtDesc.setText(String.format(owner.getString(R.string.prog_name), program.getName()));
                        }
                        break;
                    default:
                        // Remaining ids up to 20, such as 1, 9, 14 or 18, show the raw note inside
                        // prog_name.
                        txtDesc.setText(String.format(owner.getString(R.string.prog_name), model.getNote()));
                        break;
                }
            }
        } else {
            // An empty note hides the description for every id above 20. Type 24 uses the act_name
            // format and all others use prog_name.
            if (TextUtils.isEmpty(model.getNote())) {
                txtDesc.setVisibility(View.GONE);
            } else if (model.getTypeId() == 24) {
                txtDesc.setText(String.format(owner.getString(R.string.act_name), model.getNote()));
            } else {
                txtDesc.setText(String.format(owner.getString(R.string.prog_name), model.getNote()));
            }
        }


        // The stored timestamp is negated before formatting. For example, a stored -1000 is
        // formatted as 1000.
        txtDate.setText(
                AppUtils.formatDateLong(-model.getTimestampCreated()));
    }
}
