/*
 * Glide target that turns the chosen preview photo into a 400 by 400 JPEG in the app's own
 * pictures folder and records it as the photo to upload. The fragment loads either a camera file
 * path or a gallery uri into it. On success it sets photoUri and clears whichever source was used,
 * so the fragment's later checks see only the saved copy.
 */
package com.jalbemex.alive;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SupportImageTarget extends BaseTarget<BitmapDrawable> {
    final SupportPhotoFragment outer;

    SupportImageTarget(SupportPhotoFragment outer) {
        this.outer = outer;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        try {
            // A fixed size makes Glide decode and scale the image to 400 by 400 whatever the
            // source resolution.
            cb.onSizeReady(400, 400);
        } catch (Exception e) {
            outer.activity.showShortMessage(outer.getString(R.string.save_error));
        }
    }

    @Override
    public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File fileDir = outer.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File destFile = new File(fileDir, "A400_" + timeStamp);
        try {
            FileOutputStream out = new FileOutputStream(destFile);
            resource.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

            outer.photoUri = Uri.fromFile(destFile);
            if (outer.galleryUri == null) {
                outer.imagePath = null; // comes from camera, clear its path
            } else {
                new File(outer.galleryUri.getPath()).delete(); // delete original gallery image
                outer.galleryUri = null;
            }

        } catch (IOException e) {
            // On failure photoUri keeps its earlier value. That value is null right after the
            // dialog opens, so the dialog then refuses a new post.
            outer.activity.showShortMessage(outer.getString(R.string.save_error));
        }
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) {
    }
}
