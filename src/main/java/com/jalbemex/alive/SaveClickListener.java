/*
 * Carries the editor dialog's widgets, the item being edited (null when adding) and the dialog
 * itself from showEditDialog to the positive button. On each click it hands them all back to
 * LibraryFragment.saveLibraryItem. Because it replaces the button's default listener, the dialog
 * stays open until saveLibraryItem dismisses it after every check passes, and repeated clicks
 * simply re-run the checks.
 */
package com.jalbemex.alive;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalbemex.alive.data.LibraryData;

final class SaveClickListener implements View.OnClickListener {
    private final LibraryFragment fragment;
    private final TextInputLayout textLayout;
    private final TextInputLayout titleLayout;
    private final TextInputLayout authorLayout;
    private final EditText textField;
    private final EditText titleField;
    private final EditText linkField;
    private final TextInputLayout linkLayout;
    private final EditText authorField;
    private final EditText lengthField;
    private final TextInputLayout lengthLayout;
    private final Spinner typeSpinner;
    private final LibraryData item;
    private final AlertDialog dialog;

    SaveClickListener(LibraryFragment fragment, TextInputLayout textLayout, TextInputLayout titleLayout, TextInputLayout authorLayout, EditText textField, EditText titleField, EditText linkField, TextInputLayout linkLayout, EditText authorField, EditText lengthField, TextInputLayout lengthLayout, Spinner typeSpinner, LibraryData item, AlertDialog dialog) {
        this.fragment = fragment;
        this.textLayout = textLayout;
        this.titleLayout = titleLayout;
        this.authorLayout = authorLayout;
        this.textField = textField;
        this.titleField = titleField;
        this.linkField = linkField;
        this.linkLayout = linkLayout;
        this.authorField = authorField;
        this.lengthField = lengthField;
        this.lengthLayout = lengthLayout;
        this.typeSpinner = typeSpinner;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The arguments must follow saveLibraryItem's parameter order exactly. Several
        // neighbouring parameters share a type, so a swapped pair would still compile but check or
        // read the wrong field.
        fragment.saveLibraryItem(textLayout, titleLayout, authorLayout, textField, titleField, linkField, linkLayout, authorField, lengthField, lengthLayout, typeSpinner, item, dialog, view);
    }
}
