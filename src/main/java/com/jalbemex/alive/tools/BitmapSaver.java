/*
 * A Glide target that receives a bitmap loaded at the width and height passed to the constructor,
 * writes it as a JPEG at quality 75 into a folder named after the app on external storage, and
 * reports the file path. ImageLoader asks for 200 by 200 for thumbnails and 400 by 400 for large
 * ones; for the large ones the reported code is replaced by 3.
 */
package com.jalbemex.alive.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalbemex.alive.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * BitmapSaver
 * saves a loaded thumbnail as JPEG on external storage
 */

final class BitmapSaver extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

    final ResultCallback callback;
    final Context context;

    BitmapSaver(int width, int height, Context context, ResultCallback resultCallback) {
        super(width, height);
        this.context = context;
        callback = resultCallback;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
        String path = null;
        if (resource != null) {
            String ecw = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + context.getString(R.string.app_name);
            (new File(ecw)).mkdir();
            // The current time in milliseconds names each file.
            File fullizeFile = new File(ecw, System.currentTimeMillis() + ".jpg");
            path = fullizeFile.getAbsolutePath();
            FileOutputStream fos = null;
            // A failed save calls nothing back, as a failed load does.
            try {
                fos = new FileOutputStream(fullizeFile);
                if (!resource.compress(Bitmap.CompressFormat.JPEG, 75, fos)) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A null resource still calls back, with code 0 and a null path.
        callback.onResult(0, path);
    }
}
