/*
 * Holds the views of one list row: texts, two icons, an edit icon and an owner-only group.
 * Everything is resolved once in the constructor and exposed as final fields for the adapter to
 * fill.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderLibrary extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtText;
    public final TextView txtAuthor;
    public final TextView txtDuration;
    public final TextView txtUser;
    public final TextView txtCount;
    public final ImageView imgType;
    public final ImageView imgVote;
    public final ImageView imgEdit;
    public final View vOwner;
    public final View root;

    public ViewHolderLibrary(View rootView) {
        super(rootView);
        // root keeps the same view that super stored as itemView, giving callers a second name for
        // the whole row.
        root=rootView;
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        // txtText reads the id txt_quote, not an id named after the field.
        txtText = (TextView) itemView.findViewById(R.id.txt_quote);
        txtAuthor = (TextView) itemView.findViewById(R.id.txt_author);
        txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
        txtUser = (TextView) itemView.findViewById(R.id.txtUser);
        imgType = (ImageView) itemView.findViewById(R.id.imgType);
        txtCount = (TextView) itemView.findViewById(R.id.txt_count);
        imgVote = (ImageView) itemView.findViewById(R.id.img_like);
        imgEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
        // vOwner is the single container with id owner_stuff. Showing or hiding it affects
        // everything inside at once.
        vOwner = itemView.findViewById(R.id.owner_stuff);
    }
}
