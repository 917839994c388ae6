/*
 * Holds the date and note texts plus three optional-looking child views of one list row, resolved
 * once for reuse while binding.
 */
package com.jalbemex.alive.data;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.R;

public class ViewHolderDiary extends RecyclerView.ViewHolder {
    public final TextView txtDate;
    public final TextView txtNote;
    public final View sampleMeasure;
    public final AppCompatImageView sampleSticker;
    public final AppCompatImageView samplePic;

    public ViewHolderDiary(View rootView) {
        super(rootView);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        txtNote = (TextView) itemView.findViewById(R.id.txt_note);
        // sampleMeasure is kept as a plain View, so no cast can fail here. The two image lookups
        // cast to AppCompatImageView and throw ClassCastException if the layout holds another view
        // type.
        sampleMeasure = itemView.findViewById(R.id.sample_measure);
        sampleSticker = (AppCompatImageView) itemView.findViewById(R.id.sample_sticker);
        samplePic = (AppCompatImageView) itemView.findViewById(R.id.img_pic);
    }
}
