/*
 * Holds the texts, images, owner-only group and response area of one list row. All are looked up
 * once at construction for reuse on every bind.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderMessage extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final TextView txtText;
    public final TextView txtUser;
    public final TextView txtCount;
    public final ImageView imgUser;
    public final ImageView imgVote;
    public final ImageView imgEdit;
    public final View vOwner;
    public final View resLayout;
    public final TextView txtResponse;

    public ViewHolderMessage(View rootView) {
        super(rootView);
        txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        // txtText is bound to the id txt_quote, and imgVote below to img_like, so field and id
        // names differ.
        txtText = (TextView) itemView.findViewById(R.id.txt_quote);
        txtUser = (TextView) itemView.findViewById(R.id.txtUser);
        imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
        txtCount = (TextView) itemView.findViewById(R.id.txt_count);
        imgVote = (ImageView) itemView.findViewById(R.id.img_like);
        imgEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
        vOwner = itemView.findViewById(R.id.owner_stuff);
        // resLayout (res_layout) and txtResponse (txt_response) are separate views. Hiding the
        // container does not clear the text inside it.
        resLayout = itemView.findViewById(R.id.res_layout);
        txtResponse = (TextView) itemView.findViewById(R.id.txt_response);

    }
}
