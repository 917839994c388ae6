/*
 * Opens the chosen library section. The tapped row's database key and title go into a Bundle; the
 * first row leads to the news screen and every other row leads to the sparks screen.
 */
package com.jalbemex.alive;

import android.os.Bundle;
import android.view.View;

import com.jalbemex.alive.tools.ItemClickCallback;

/**
 * Выбран раздел библиотеки
 */
class LibraryItemClickListener implements ItemClickCallback {

    final LibrarySectionsFragment libraryFragment;
    LibraryItemClickListener(LibrarySectionsFragment lf) {
        this.libraryFragment = lf;
    }

    @Override
    public void onItemClick(View view, int pos) {
        Bundle bundle = new Bundle();
        // The row key must be a decimal integer string, otherwise parseInt throws
        // NumberFormatException.
        bundle.putInt("curItem", Integer.parseInt(libraryFragment.adapter.getRef(pos).getKey()));
        bundle.putString("curText", libraryFragment.adapter.getItem(pos).getTitle());
        if (pos == 0) {
            try {
                // The same fragment instance is reused for every click. If setArguments throws,
                // the stack trace is printed and the fragment is shown with the arguments it
                // already had.
                libraryFragment.newsFragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            libraryFragment.activity.showFragment(libraryFragment.newsFragment);
        } else {
            try {
                libraryFragment.sparksFragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            libraryFragment.activity.showFragment(libraryFragment.sparksFragment);
        }
    }

    @Override
    public void onItemLongClick(View view, int pos) {
        // not implemented
    }
}
