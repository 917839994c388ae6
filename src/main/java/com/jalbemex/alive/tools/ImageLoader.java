package com.jalbemex.alive.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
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
            com.bumptech.glide.load.resource.bitmap.CircleCrop transformation) {
        if (TextUtils.isEmpty(url)) {
            switch (avatarDefaultIconType) {
                case 0:
                    loadResourceId(
                            Glide.with(context),
                            imageView,
                            R.mipmap.unk_unkn,
                            transformation);
                    break;
                case 1:
                    loadResourceId(
                            Glide.with(context),
                            imageView,
                            R.mipmap.male_unkn,
                            transformation);
                    break;
                case 2:
                    loadResourceId(
                            Glide.with(context),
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
                    Glide.with(context),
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
            com.bumptech.glide.load.resource.bitmap.CircleCrop transformation) {
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.mipmap.unk_unkn)
                    .transforms(new com.bumptech.glide.load.Transformation[]{transformation})
                    .error(R.mipmap.unk_unkn);
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * Loads thumbnail using glide bitmap saver
     * @param context Context
     * @param uri Uri to load from
     * @param resultCallback Result callback
     */

    public static void loadThumbnail(Context context, Uri uri, ResultCallback resultCallback) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(new BitmapSaver(200, 200, context, resultCallback));
    }

    /**
     * Loads larger thumbnail
     * @param context Context
     * @param uri Uri to load from
     * @param resultCallback Result callback
     */

    public static void loadLargeThumbnail(Context context, Uri uri, ResultCallback resultCallback) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(new BitmapSaver(400, 400, context, (what, path) -> resultCallback.onResult(3, path)));
    }

    /**
     * Loads the icon stored at the given index of the icon table
     * @param glide Request manager
     * @param imageView Image view
     * @param iconTypeNumber Index into the icon table
     * @param transformation Transformation to use
     */

    public static void loadIconResource(
            com.bumptech.glide.RequestManager glide,
            ImageView imageView,
            int iconTypeNumber,
            com.bumptech.glide.load.resource.bitmap.CircleCrop transformation) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transforms(new com.bumptech.glide.load.Transformation[]{transformation});
        glide
                .load(Integer.valueOf(ResourceIds.layoutIds[iconTypeNumber]))
                .apply(options)
                .into(imageView);
    }

    private static void loadResourceId(
            com.bumptech.glide.RequestManager glide,
            ImageView imageView,
            int imageResourceId,
            com.bumptech.glide.load.resource.bitmap.CircleCrop transformation) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transforms(new com.bumptech.glide.load.Transformation[]{transformation});
        glide
                .load(Integer.valueOf(imageResourceId))
                .apply(options)
                .into(imageView);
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

    public static void loadPlaceholder(com.bumptech.glide.RequestManager rm, ImageView iv) {
        rm
                .load(Integer.valueOf(R.drawable.image_loader))
                .into(iv);
    }
}
