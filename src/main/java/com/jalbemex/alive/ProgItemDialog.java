/*
 * Builds one add-or-edit dialog for program items at construction and reuses it. open picks the
 * mode by index, fills the fields and installs saveClick. saveClick validates, then either appends
 * a new ProgItem or updates the one at editIndex in the owner's adapter. Experience is a
 * three-step seek bar whose positions map to 2, 4 or 6 through expFromProgress.
 */
package com.jalbemex.alive;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbemex.alive.data.ProgItem;
import com.jalbemex.alive.tools.DialogUtils;

class ProgItemDialog {
    final ItemsPage owner;
    private final AlertDialog dialog;
    private final AppCompatEditText nameEdit;
    private final AppCompatEditText descEdit;
    private final SeekBar expSeek;
    private final View.OnClickListener saveClick;
    private final TextView titleView;

    /**
     * -1 means adding a new item; any other value is an index into owner.adapter.items.
     */
    int editIndex;

    ProgItemDialog(ItemsPage owner) {
        this.owner = owner;
        this.editIndex = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        titleView = DialogUtils.createHeaderView(owner.activity, null, owner.activity.density, R.drawable.ic_video_library);
        builder.setCustomTitle(titleView);

        final View dialogView = owner.activity.getLayoutInflater().inflate(R.layout.dialog_prog_item, null);
        this.nameEdit = (AppCompatEditText) dialogView.findViewById(R.id.edt_name);
        TextInputLayout nameLayout = (TextInputLayout)dialogView.findViewById(R.id.wrp_name);
        this.descEdit = (AppCompatEditText) dialogView.findViewById(R.id.edt_desc);
        TextInputLayout descLayout = (TextInputLayout)dialogView.findViewById(R.id.wrp_desc);
        expSeek = (SeekBar) dialogView.findViewById(R.id.seeker);
        // Positions run from 0 to 2, so the bound labels read 2 and 6.
        expSeek.setMax(2);
        TextView expLabel = (TextView) dialogView.findViewById(R.id.txt_cur_val);
        ((TextView)dialogView.findViewById(R.id.txt_min_val)).setText(Integer.toString(expFromProgress(0)));
        ((TextView)dialogView.findViewById(R.id.txt_max_val)).setText(Integer.toString(expFromProgress(2)));
        expSeek.setOnSeekBarChangeListener(new ProgItemSeekListener(this, owner, expLabel));
        builder.setView(dialogView);
        // No handler is set here, because the default one would close the dialog even on invalid
        // input. open installs saveClick once the dialog is shown.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, (dlg, i) -> dlg.cancel());
        dialog = builder.create();

        // Returning early leaves the dialog open with the field error visible. Only a save that
        // passes every check dismisses it.
        saveClick = view -> {
            nameLayout.setError(null);
            descLayout.setError(null);
            if (TextUtils.isEmpty(nameEdit.getText())) {
                nameLayout.setError(this.owner.activity.getString(R.string.warn_name_empty));
                return;
            }
            if (DialogUtils.validateMaxLength(this.owner.activity, nameEdit, nameLayout, R.string.name)) return;
            if (DialogUtils.validateMaxLength(this.owner.activity, descEdit, descLayout, R.string.description)) return;

            int itemExp = expFromProgress(expSeek.getProgress());
            // A new item takes the current nextId, which is then advanced so the next add gets a
            // fresh id.
            if (editIndex == -1) {
                this.owner.adapter.dirty = true;
                this.owner.adapter.items.add(new ProgItem(nameEdit.getText().toString(), descEdit.getText().toString(), this.owner.nextId, itemExp));
                this.owner.updateCountLabel();
                this.owner.nextId++;
            } else {
                // Edits change the item in place and set dirty only when a value differs, so
                // saving untouched fields leaves dirty as it was.
                ProgItem item = this.owner.adapter.items.get(editIndex);
                if (!TextUtils.equals(item.getName(), nameEdit.getText().toString())) {
                    item.setName(nameEdit.getText().toString());
                    this.owner.adapter.dirty = true;
                }
                if (!TextUtils.equals(item.getDesc(), descEdit.getText().toString())) {
                    item.setDesc(descEdit.getText().toString());
                    this.owner.adapter.dirty = true;
                }
                if (item.getExp() != itemExp) {
                    item.setExp(itemExp);
                    this.owner.adapter.dirty = true;
                }
            }
            this.owner.adapter.notifyDataSetChanged();
            dialog.dismiss();
        };
    }

    void open(final int index) {
        editIndex = index;
        // The dialog is shown before the button lookup below, because an AlertDialog creates its
        // buttons when first shown.
        dialog.show();
        nameEdit.requestFocus();
        titleView.setText(index == -1 ? owner.activity.getString(R.string.add_prog_item) : owner.activity.getString(R.string.edit_prog_item));
        if (index == -1) {
            nameEdit.setText("");
            descEdit.setText("");
            // New items start in the middle position, at 4 experience.
            expSeek.setProgress(1);
        } else {
            ProgItem item = owner.adapter.items.get(index);
            nameEdit.setText(item.getName());
            descEdit.setText(item.getDesc());
            expSeek.setProgress(progressFromExp(item.getExp()));
        }
        // Replace the positive button's handler so invalid input keeps the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(saveClick);
    }

    /**
     * Reverses expFromProgress for 2, 4 and 6. Other values round down, so 5 gives 1 and 3 gives
     * 0.
     */
    private int progressFromExp(int exp) {
        return exp / 2 - 1;
    }

    /**
     * Positions 0, 1 and 2 give 2, 4 and 6.
     */
    int expFromProgress(int progress) {
        return 2 * (progress + 1);
    }
}
