/*
 * Interface of four callbacks: a refresh, an item count, a selection index and a per-view bind
 * hook.
 */
package com.jalbemex.alive.callbacks;

import android.view.View;

public interface ItemCallback {

	public void 			onRefresh();
	
	public int 				getCount();
	
	public int				getSelection();
	
	public void				onItemBound(View view);
}
