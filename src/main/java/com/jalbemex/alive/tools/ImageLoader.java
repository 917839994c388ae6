package com.jalbemex.alive.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.jalbemex.alive.R;

import java.util.Random;

public class ImageLoader {

    private static final String DRAWABLE_HEADER = "drawable:";

    /**
     * Loads avatar
     * @param url URL to load image from
     * @param imageView Image view to put it on
     * @param avatarDefaultIconType Default icon type
     * @param context My context
     * @param transformation Transformation to apply
     */

    public static void loadAvatar(
            String url,
            ImageView imageView,
            int avatarDefaultIconType,
            Context context,
            com.bumptech.glide.load.c.a.i transformation) {
        if (TextUtils.isEmpty(url)) {
            switch (avatarDefaultIconType) {
                case 0:
                    loadResourceId(
                            c_2.b(context),
                            imageView,
                            R.mipmap.unk_unkn,
                            transformation);
                    break;
                case 1:
                    loadResourceId(
                            c_2.b(context),
                            imageView,
                            R.mipmap.male_unkn,
                            transformation);
                    break;
                case 2:
                    loadResourceId(
                            c_2.b(context),
                            imageView,
                            R.mipmap.female_unkn,
                            transformation);
                    break;
            }
        } else if (url.startsWith(DRAWABLE_HEADER)) {
            int resourceId = 0;
            try {
                resourceId = Integer.valueOf(
                        url.substring(DRAWABLE_HEADER.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadIconResource(
                    c_2.b(context),
                    imageView,
                    resourceId,
                    transformation);
        } else {
            loadImage(
                    context,
                    imageView,
                    url,
                    transformation);
        }
    }

    /**
     * Loads image by url
     * @param context My context
     * @param imageView Image view
     * @param url Url to load from
     * @param transformation Transformation to use
     */

    public static void loadImage(
            Context context,
            ImageView imageView,
            String url,
            com.bumptech.glide.load.c.a.i transformation) {
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.f.e requestOptions = new com.bumptech.glide.f.e()
                    .a(R.mipmap.unk_unkn)
                    .a(new com.bumptech.glide.load.p[]{transformation})
                    .b(R.mipmap.unk_unkn);
            c_2.b(context)
                    .a(url)
                    .a(requestOptions)
                    .a(imageView);
        }
    }

    /**
     * Loads thumbnail using glide bitmap saver
     * @param context Context
     * @param uri Uri to load from
     * @param resultCallback Result callback
     */

    public static void loadThumbnail(Context context, Uri uri, ResultCallback resultCallback) {
        c_2.b(context)
                .f()
                .a(uri)
                .a(new BitmapSaver(200, 200, context, resultCallback));
    }

    /**
     * Loads larger thumbnail
     * @param context Context
     * @param uri Uri to load from
     * @param resultCallback Result callback
     */

    public static void loadLargeThumbnail(Context context, Uri uri, ResultCallback resultCallback) {
        c_2.b(context)
                .f()
                .a(uri)
                .a(new BitmapSaveTarget(400, 400, context, resultCallback));
    }

    /**
     * Loads the icon stored at the given index of the icon table
     * @param glide Request manager
     * @param imageView Image view
     * @param iconTypeNumber Index into the icon table
     * @param transformation Transformation to use
     */

    public static void loadIconResource(
            com.bumptech.glide.j glide,
            ImageView imageView,
            int iconTypeNumber,
            com.bumptech.glide.load.c.a.i transformation) {
        com.bumptech.glide.f.e options = new com.bumptech.glide.f.e()
                .a(new com.bumptech.glide.load.p[]{transformation});
        glide
                .a(Integer.valueOf(ResourceIds.layoutIds[iconTypeNumber]))
                .a(options)
                .a(imageView);
    }

    private static void loadResourceId(
            com.bumptech.glide.j glide,
            ImageView imageView,
            int imageResourceId,
            com.bumptech.glide.load.c.a.i transformation) {
        com.bumptech.glide.f.e options = new com.bumptech.glide.f.e()
                .a(new com.bumptech.glide.load.p[]{transformation});
        glide
                .a(Integer.valueOf(imageResourceId))
                .a(options)
                .a(imageView);
    }

    public static int pickLetterColor(Random random, char c) {
        int index = ((int) c) - ((int) 'A');
        int position;
        if (index < 0)
            position = random.nextInt(ResourceIds.iconIds.length);
        else
            position = index % ResourceIds.iconIds.length;
        return ResourceIds.iconIds[position];
    }

    public static void loadPlaceholder(com.bumptech.glide.j rm, ImageView iv) {
        rm
                .a(Integer.valueOf(R.drawable.image_loader))
                .a(iv);
    }
}
