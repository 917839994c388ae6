/*
 * Fills and reads the name, description, keys and image views of the info page for the current
 * program, and checks the text before saving. An image pick goes to the gallery as request 3.
 * onActivityResult hands that result to ImageLoader with this page as callback, and onResult with
 * code 0 turns a file path into imageUri and calls startCrop. startCrop either sends the file to a
 * crop activity, whose result returns as request 2, or scales it in loadScaledImage; both paths
 * show a centre-cropped bitmap and save a private JPEG. onItemBound must run first, since it
 * assigns every view field.
 */
package com.jalbemex.alive;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.callbacks.ItemCallback;
import com.jalbemex.alive.tools.ChooserAdapter;
import com.jalbemex.alive.tools.ChooserItem;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.ResultCallback;
import com.jalbemex.alive.tools.database.DbPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoPage implements ItemCallback, ResultCallback {
    private final AddProgramFragment owner;
    public InfoPage(AddProgramFragment owner) { this.owner = owner; }
    @Override
    public int getCount() {
        return R.layout.page_info;
    }
    @Override
    public int getSelection() {
        return R.string.info;
    }

    private EditText nameEdit;
    private ImageView imageView;
    private TextInputLayout nameLayout, descLayout, keysLayout;
    private EditText descEdit;
    private EditText keysEdit;
    private Bitmap bitmap;

    /**
     * Code 0 carries a local file path, which becomes a file Uri before the crop-or-scale step
     * starts. Any other code carries a value written as the "img" field of the current program's
     * node, so owner.activity.program must be set for its key.
     */
    @Override
    public void onResult(int what, String value) {
        if (what == 0) {
            imageUri = Uri.fromFile(new File(value));
            startCrop();
        } else {
            Map<String, Object> updates = new HashMap<String, Object>();
            updates.put("img", value);
            DbPaths
                .programsRef()
                .child(owner.activity.program.getKey())
                .updateChildren(updates);
        }
    }

    /**
     * True when nothing has been picked (imageUri null), or when the stored image path ends in the
     * program key, an underscore and the picked file's last segment. For example, key k1 and an
     * imageUri ending in 17.jpg need a stored path ending in k1_17.jpg.
     */
    public boolean imageMatches(Program prog) {
        String progImg = null, imgName = null;
        Uri.Builder u = new Uri.Builder();
        u.path(prog.getImg());
        Uri uri = u.build();
        if (uri != null) progImg = uri.getLastPathSegment();
        if (imageUri != null) imgName = prog.getKey() + "_" + imageUri.getLastPathSegment();
        return imgName == null || imgName.equals(progImg);
    }

    @Override
    public void onItemBound(View v) {
        nameEdit = (EditText) v.findViewById(R.id.edt_name);
        nameLayout = (TextInputLayout)v.findViewById(R.id.wrp_name);
        descEdit = (EditText) v.findViewById(R.id.edt_desc);
        descLayout = (TextInputLayout)v.findViewById(R.id.wrp_desc);
        keysEdit = (EditText) v.findViewById(R.id.edt_keys);
        keysLayout = (TextInputLayout)v.findViewById(R.id.wrp_keys);
        v.findViewById(R.id.btn_image).setOnClickListener(view -> {
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            owner.startActivityForResult(
                    Intent.createChooser(galleryIntent, owner.getString(R.string.complete_action_using)),
                    3);
        });
        imageView = (ImageView) v.findViewById(R.id.imgIcon);
    }

    /**
     * Errors from an earlier attempt are cleared first. Checks stop at the first failure, so only
     * one field is flagged, and the name is tested for emptiness before any length limit.
     */
    public boolean validate() {
        nameLayout.setError(null);
        descLayout.setError(null);
        keysLayout.setError(null);
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameLayout.setError(owner.getString(R.string.warn_name_empty));
            nameEdit.requestFocus();
            return false;
        }
        // A true result from validateMaxLength counts as a failure, so all three fields must fit
        // their limits for validate to return true.
        if (DialogUtils.validateMaxLength(owner.getContext(), nameEdit, nameLayout, R.string.name)) return false;
        if (DialogUtils.validateMaxLength(owner.getContext(), descEdit, descLayout, R.string.description)) return false;
        if (DialogUtils.validateMaxLength(owner.getContext(), keysEdit, keysLayout, R.string.category)) return false;
        return true;
    }

    public String getName() {
        return nameEdit.getText().toString();
    }
    public String getDesc() {
        return descEdit.getText().toString();
    }
    public String getKeys() {
        return keysEdit.getText().toString();
    }

    /**
     * Works out the image's rotation, decodes a downsampled copy, scales it so its shorter side is
     * 200 pixels when both sides exceed 200, rotates it, shows a centre crop and saves it through
     * saveBitmap.
     */
    private void loadScaledImage(){
        File img;
        // photoDate is set once per page instance. It names the saved JPEG and bounds the
        // media-store search below, so later picks reuse the same file name.
        if (photoDate == null) photoDate = new Date();
        int orientation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            String orient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag or the value "0" falls through to the media store. Only the three
            // plain rotations map to degrees; any other tag value leaves the angle at 0.
            if (orient != null && !orient.equals("0")) {
                int exifRotation = orient == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(orient);
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) orientation = 90;
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) orientation = 180;
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) orientation = 270;
            } else {
                // No EXIF orientation: ask the media store instead
                Cursor photoQCursor = owner.activity.getContentResolver().
                        query(imageUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
                // A single row for imageUri itself gives the rotation directly.
                if (photoQCursor != null && photoQCursor.getCount() == 1) {
                    photoQCursor.moveToFirst();
                    int rotation = photoQCursor.getInt(0);
                    photoQCursor.close();
                    orientation = rotation;
                } else {
                    // Otherwise external images added from 100 seconds before photoDate onward are
                    // scanned newest first. The first whose stored size equals the file's byte
                    // length supplies the rotation.
                    photoQCursor = owner.activity.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] { MediaStore.Images.ImageColumns.ORIENTATION,
                                            MediaStore.Images.ImageColumns.SIZE },
                                    MediaStore.Images.ImageColumns.DATE_ADDED + ">=?",
                                    new String[] { String.valueOf(photoDate.getTime() / 1000 - 100) },
                                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                    if (photoQCursor != null && photoDate.getTime() != 0 && photoQCursor.getCount() != 0) {
                        while (photoQCursor.moveToNext()) {
                            img = new File(imageUri.getPath());
                            if (photoQCursor.getLong(1) == img.length()) {
                                orientation = photoQCursor.getInt(0);
                                break;
                            }
                        }
                        photoQCursor.close();
                    }
                }
            }
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the dimensions. The stream is opened again for the real
        // decode because this one has been consumed.
        bounds.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(owner.activity.getContentResolver().openInputStream(imageUri), null, bounds);
            int wd = bounds.outWidth, ht = bounds.outHeight;
            int width = wd, height = ht, sample = 1;
            // sample doubles while halving both sides keeps each at 200 or more. For 1600x1200 the
            // steps are 800x600 (2) and 400x300 (4); 200x150 would fail, so sample is 4.
            while ((width / 2 >= 200) && (height / 2 >= 200)) {
                width /= 2;
                height /= 2;
                sample *= 2;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            bitmap = BitmapFactory.decodeStream(owner.activity.getContentResolver().openInputStream(imageUri), null, opts);
            // The target size comes from the original dimensions, not the sampled ones: the
            // shorter side becomes 200 and the longer keeps the ratio, so 1600x1200 gives
            // round(1600 / 6) = 267 by 200.
            if (wd > 200 && ht > 200) {
                if (wd >= ht) {
                    wd = Math.round(wd / (ht / 200.0f));
                    ht = 200;
                } else {
                    ht = Math.round(ht / (wd / 200.0f));
                    wd = 200;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, wd, ht, true);
            }

            // The matrix turns the whole bitmap about its centre, so a 90 or 270 degree turn swaps
            // its width and height.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation, (float) wd / 2, ht / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, wd, ht, matrix, true);
            }
            // The view gets a centre crop sized to imageView's current size, drawn from Glide's
            // bitmap pool. bitmap itself keeps the uncropped image that saveBitmap writes.
            imageView.setImageBitmap(com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(Glide.get((Context) owner.activity).getBitmapPool(),
                bitmap, imageView.getWidth(), imageView.getHeight()));
            saveBitmap();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bitmap as a quality-75 JPEG into app-private storage, named from photoDate's
     * milliseconds plus .jpg, so it replaces any earlier save from this page. Any exception is
     * only logged, and callers get no signal of failure.
     */
    private void saveBitmap() {
        try {
            FileOutputStream out;
            out = owner.activity.openFileOutput(photoDate.getTime() + ".jpg", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.close();
        } catch (Exception e) {
            Log.e("ConfigActivity", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The crop question is asked only when some installed activity answers the camera CROP action
     * for images. With none, the image goes straight to loadScaledImage.
     */
    private void startCrop() {
        List<ChooserItem> chooserList = new ArrayList<ChooserItem>();

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");

        List<ResolveInfo> list = owner.activity.getPackageManager().queryIntentActivities(cropIntent, 0);

        int size = list.size();

        if (size == 0) {
            loadScaledImage();
        } else {
            new AlertDialog.Builder(owner.activity, ResourceIds.textIds[owner.activity.settings.theme]).
                    setCustomTitle(DialogUtils.createHeaderView(owner.activity, owner.activity.getString(R.string.want_crop), owner.activity.density, R.drawable.ic_action_crop)).
                    setMessage(R.string.txt_want_crop).
                    setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                        // The file is shared through the app's FileProvider authority. Read and
                        // write access is granted to the com.android.camera package and, through
                        // the intent flags, to whichever activity receives the intent.
                        Uri fileUri = FileProvider.getUriForFile(owner.activity, "com.jalbemex.alive.fileprovider", new File(imageUri.getPath()));
                        owner.activity.grantUriPermission("com.android.camera", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.setData(fileUri);
                        // The extras ask for a 200 by 200 square returned inline, which
                        // onActivityResult reads from the "data" extra.
                        cropIntent.putExtra("outputX", 200);
                        cropIntent.putExtra("outputY", 200);
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        cropIntent.putExtra("scale", true);
                        cropIntent.putExtra("crop", true);
                        cropIntent.putExtra("return-data", true);
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // A single crop activity is launched directly. With several, a list dialog
                        // built from each app's label and icon lets the user choose.
                        if (size == 1) {
                            Intent intent = new Intent(cropIntent);
                            ResolveInfo res = list.get(0);

                            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                            owner.startActivityForResult(intent, 2);
                        } else {
                            for (ResolveInfo res : list) {
                                final ChooserItem item = new ChooserItem();
                                item.label = owner.activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                                item.icon = owner.activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                                item.intent = new Intent(cropIntent);
                                item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                                chooserList.add(item);
                            }
                            final DialogInterface.OnClickListener listener = (dialog1, which1) -> owner.startActivityForResult(chooserList.get(which1).intent, 2);
                            // Cancelling the app list deletes imageUri through the content
                            // resolver and clears it, so imageMatches reports a match again.
                            final DialogInterface.OnCancelListener cancelListener = dialog12 -> {
                                if (imageUri != null) {
                                    try {
                                        owner.activity.getContentResolver().delete(imageUri, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    imageUri = null;
                                }
                            };
                            final ChooserAdapter adapter = new ChooserAdapter(owner.activity.getApplicationContext(), chooserList);
                            new AlertDialog.Builder(owner.activity, ResourceIds.textIds[owner.activity.settings.theme]).
                                    setCustomTitle(DialogUtils.createHeaderView(owner.activity, owner.activity.getString(R.string.choose_crop_app), owner.activity.density, R.drawable.ic_action_crop)).
                                    setAdapter(adapter, listener).
                                    setOnCancelListener(cancelListener).
                                    show();
                        }
                    }).
                    setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                        loadScaledImage();
                    }).
                    show();
        }
    }

    /**
     * Without a current program the text fields are emptied. With one, they take its values, and
     * the image is either a default drawable when img is empty or img loaded through Glide with
     * the activity's imageCache transformation.
     */
    @Override
    public void onRefresh() {
        if (owner.activity.program == null) {
            nameEdit.setText(null);
            descEdit.setText(null);
            keysEdit.setText(null);
        } else {
            nameEdit.setText(owner.activity.program.getName());
            descEdit.setText(owner.activity.program.getDesc());
            keysEdit.setText(owner.activity.program.getKeys());
            if (TextUtils.isEmpty(owner.activity.program.getImg())) imageView.setImageResource(R.drawable.ic_checked_list);
            else {
                RequestOptions options = new RequestOptions().transforms(new Transformation[]{owner.activity.imageCache});
                Glide.with(owner.activity).load(owner.activity.program.getImg()).apply(options).into(imageView);
            }
        }
    }
    /**
     * Set by onResult and by the crop result. Null means nothing has been picked, which
     * imageMatches treats as a match.
     */
    public Uri imageUri;
    private Date photoDate;
    public boolean onActivityResult(int requestCode, Intent data) {
        if (requestCode == 3) {
            ImageLoader.loadThumbnail(owner.activity, data.getData(), this);
            return true;
        }
        // A crop result carries either a Uri, whose path loadScaledImage then rescales, or an
        // inline bitmap in "data" that is shown and saved as is. Afterwards the file at imageUri's
        // path is deleted. Any exception, such as missing result data, ends in a short error
        // toast.
        if (requestCode == 2) {
            try {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    imageUri = Uri.fromFile(new File(data.getData().getPath()));
                    loadScaledImage();
                } else {
                    bitmap = extras.getParcelable("data");
                    imageView.setImageBitmap(com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(Glide.get((Context) owner.activity).getBitmapPool(),
                            bitmap, imageView.getWidth(), imageView.getHeight()));
                    saveBitmap();
                }
                File file = new File(imageUri.getPath());
                if (file.exists()) file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(owner.activity, R.string.error_image_crop_app, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }
}
