/*
 * Binds programs from FirebaseUI to list rows with a version, name, description, image or initial
 * avatar, and a summary of coins, backers and players. Each row carries its Program, with its
 * database key, as a tag, and shares the fragment's click listener. Name colour and strike-through
 * depend on the fragment's hasPlayProgram and hasFlags checks. Rows are recycled, so every visual
 * state is written on each bind.
 */
package com.jalbemex.alive;

import android.view.View;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.ViewHolderProg;
import com.jalbemex.alive.tools.AppUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class ProgramListAdapter extends FirebaseRecyclerAdapter<Program, ViewHolderProg> {
    final FragProgList outer;

    ProgramListAdapter(final FragProgList outer, final FirebaseRecyclerOptions<Program> options) {
        super(options);
        this.outer = outer;
    }

    @Override
    public ViewHolderProg onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return new ViewHolderProg(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prog, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(final ViewHolderProg viewHolderProg, final int position, final Program program) {
        // The first bound row means the list has data, so the progress bar is hidden.
        this.outer.progressBar.setVisibility(View.GONE);
        // Versions count from 0 internally and are displayed from 1.
        viewHolderProg.txtVer.setText(String.format(this.outer.getString(R.string.short_ver), program.getVersion() + 1));
        viewHolderProg.txtName.setText(program.getName());
        viewHolderProg.txtDesc.setText(program.getDesc());
        // The key from the snapshot reference is stored on the model before tagging, because
        // hasPlayProgram below and the click listener both rely on program.getKey().
        program.setKey(this.getRef(position).getKey());
        viewHolderProg.parent.setTag(program);
        viewHolderProg.parent.setOnClickListener(this.outer.itemClickListener);
        // For an empty image, any pending Glide load is cleared first so a recycled row cannot
        // later receive another program's picture. Then an initial-based avatar is drawn from the
        // name, the activity's random source and listIcons.
        if (TextUtils.isEmpty(program.getImg())) {
            Glide.with(this.outer.activity).clear(viewHolderProg.imgProg);
            viewHolderProg.imgProg.setBackground(null);
            AppUtils.setInitialAvatar(viewHolderProg.imgProg, program.getName(), this.outer.activity.random, this.outer.activity.listIcons);
        }
        else {
            // The activity's imageCache is applied as a Glide transformation to every loaded
            // program image.
            final RequestOptions options = new RequestOptions().transforms(new Transformation[]{this.outer.activity.imageCache});
            Glide.with(this.outer.activity).load(program.getImg()).apply(options).into(viewHolderProg.imgProg);
        }
        if (program != null && this.outer.hasPlayProgram(program.getKey())) {
            viewHolderProg.txtName.setTextColor(this.outer.getResources().getColor(R.color.deepOrange800));
        }
        else {
            viewHolderProg.txtName.setTextColor(this.outer.getResources().getColor(android.R.color.white));
        }
        // 0x10 is the strike-through paint flag
        if (this.outer.hasFlags(program)) {
            viewHolderProg.txtName.setPaintFlags(viewHolderProg.txtName.getPaintFlags() | 0x10);
        }
        else {
            // 0xFFFFFFEF clears only the strike-through bit and leaves the other paint flags
            // intact.
            viewHolderProg.txtName.setPaintFlags(viewHolderProg.txtName.getPaintFlags() & 0xFFFFFFEF);
        }
        String str;
        // The three counts are displayed as the negation of the stored values, and each takes its
        // singular string only when that negation is exactly 1. For example, stored -1, -3, 0 show
        // 1 coin, 3 backers and 0 players.
        if (-program.getValue() == 1) {
            str = String.format(this.outer.getString(R.string.coin_), -program.getValue());
        }
        else {
            str = String.format(this.outer.getString(R.string.coins_), -program.getValue());
        }
        String s;
        if (-program.getBackers() == 1) {
            s = str + String.format(this.outer.getString(R.string.backer_), -program.getBackers());
        }
        else {
            s = str + String.format(this.outer.getString(R.string.backers_), -program.getBackers());
        }
        String s2;
        if (-program.getPlayed() == 1) {
            s2 = s + String.format(this.outer.getString(R.string.player_), -program.getPlayed());
        }
        else {
            s2 = s + String.format(this.outer.getString(R.string.players_), -program.getPlayed());
        }
        viewHolderProg.txtLikeCnt.setText(s2);
    }
}
