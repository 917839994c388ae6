/*
 * Binds each Smile record into an item_smile row showing the decrypted note, the date and a
 * summary of its samples. Samples of -1 are skipped; the rest are averaged and shown with one of
 * two emoji, or a no-face message appears when none remain. Any bind hides the fragment's progress
 * bar and no-records label.
 */
package com.jalbemex.alive;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Smile;
import com.jalbemex.alive.data.ViewHolderSmile;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.LocalCipher;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class SmileAdapter extends FirebaseRecyclerAdapter<Smile, ViewHolderSmile> {

    final SmileOMeterFragment fragment;

    SmileAdapter(SmileOMeterFragment fragment, FirebaseRecyclerOptions options) {
        super(options);
        this.fragment = fragment;
    }

    @Override
    public ViewHolderSmile onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_smile, parent, false);
        return new ViewHolderSmile(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolderSmile holder, int position, Smile smile) {

        fragment.progressBar.setVisibility(View.GONE);
        fragment.noRecsLabel.setVisibility(View.GONE);

        // The note is decrypted with the key in the activity's settings; an empty note hides its
        // view.
        final String note = LocalCipher.decrypt(smile.getNote(), fragment.activity.settings.privateKey);
        holder.txtNote.setText(note);
        holder.txtNote.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        holder.txtDate.setText(AppUtils.formatDateTime(smile.getTimestampCreated()));

        // a sample of -1 has no detected face and is left out of the average
        int faceCount = 0; int sum = 0;
        for (int i = 0; i < smile.getSamples().size(); i++) {
            if (smile.getSamples().get(i) != -1) {
                faceCount++; sum += smile.getSamples().get(i);
            }
        }

        // When every sample is -1, the score reports only the sample count, and the image is
        // replaced by a green round background.
        if (faceCount == 0) {
            holder.txtScore.setText(String.format(fragment.getString(R.string.smile_no_face),
                    smile.getSamples().size()));
            holder.imgSmile.setImageBitmap(null);
            holder.imgSmile.setBackgroundResource(R.drawable.back_round_green);
        } else {
            // The sum is doubled before dividing. Samples 30, -1 and 20 give 2 faces, sum 50 and
            // 50 * 2 / 2 = 50, which is not above 50, so emo_3 shows.
            int aver = sum * 2 / faceCount;
            holder.txtScore.setText(String.format(fragment.getString(R.string.smile_with_face),
                    smile.getSamples().size(), faceCount, aver));
            holder.imgSmile.setImageResource(aver > 50 ? R.mipmap.emo_4 : R.mipmap.emo_3);
            // The background is cleared so a green no-face circle from a recycled row does not
            // stay behind the emoji.
            holder.imgSmile.setBackground(null);
        }
    }
}
