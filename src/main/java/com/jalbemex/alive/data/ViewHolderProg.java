/*
 * Holds the image and four text views of one list row, plus the row view itself, resolved once for
 * fast rebinding.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderProg extends RecyclerView.ViewHolder {
    public final TextView txtName;
    public final TextView txtDesc;
    public final TextView txtLikeCnt;
    public final TextView txtVer;
    public final View parent;
    public final ImageView imgProg;

    public ViewHolderProg(View rootView) {
        super(rootView);
        // parent refers to the same view that super stores as itemView.
        parent=rootView;
        imgProg = (ImageView) itemView.findViewById(R.id.img_prog);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
        // txtLikeCnt is bound to the id txt_count.
        txtLikeCnt = (TextView) itemView.findViewById(R.id.txt_count);
        txtVer = (TextView) itemView.findViewById(R.id.txt_ver);
    }

}
