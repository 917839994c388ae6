/*
 * Lists the program's steps for the fragment's steps list, reading fragment.program on every call
 * so the rows follow the program currently held by the fragment. onCreateViewHolder inflates one
 * step row and onBindViewHolder fills it from the step at that position.
 */
package com.jalbemex.alive;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.data.ViewHolderProgDet;
import com.jalbemex.alive.tools.ImageLoader;

class StepsAdapter extends RecyclerView.Adapter<ViewHolderProgDet> {
	final ProgramDetailFragment fragment;
	StepsAdapter(ProgramDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onBindViewHolder(ViewHolderProgDet viewHolder, int i) {
		bindProgItem((ViewHolderProgDet) viewHolder, i);
	}
	public ViewHolderProgDet inflateViewHolder(ViewGroup group, int viewType) {
		View view = LayoutInflater.from(group.getContext()).inflate(
				R.layout.item_prog_det, group, false);
		return new ViewHolderProgDet(view);
	}

	@Override
	public ViewHolderProgDet onCreateViewHolder(ViewGroup group, int i) {
		return inflateViewHolder(group, i);
	}
	public void bindProgItem(ViewHolderProgDet holder, int position) {
		// Positions map straight onto the program's item list, whose size getItemCount reports.
		final ProgItem progItem = fragment.program.getItems().get(position);

		// Step numbers are shown 1-based: position 0 is step 1.
		holder.txtCount.setText(Integer.toString(position+1));
		holder.txtCount.setBackgroundResource(ImageLoader.pickLetterColor(fragment.activity.random, ' '));
		holder.txtName.setText(progItem.getName());

		// A step with a null or empty description hides the description view; the view is shown
		// again otherwise, since recycled rows keep their last visibility.
		if (TextUtils.isEmpty(progItem.getDesc())) {
			holder.txtDesc.setVisibility(View.GONE);
		} else {
			holder.txtDesc.setVisibility(View.VISIBLE);
			holder.txtDesc.setText(progItem.getDesc());
		}
		holder.txtExp.setText(String.format(fragment.getString(R.string.exp_p_det), progItem.getExp()));
	}
	@Override
	public int getItemCount() {
		return fragment.program.getItems().size();
	}
}
