/*
 * Lists support posts from the database and lets the user add or edit one with a title, mood words
 * and a photo. Each resume builds a query from the sort flag and the first-10, last-10 or all
 * filter and binds it to a live recycler adapter. A count listener runs between onStart and onStop
 * to feed the status line. A camera or gallery photo arrives in onActivityResult and the image
 * target shrinks it into photoUri; after a post is written, the uploader calls onResult to store
 * the image URL. Chosen words are kept as indices into the mood word array.
 */
package com.jalbemex.alive;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;
import com.jalbemex.alive.data.Support;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.ResultCallback;
import com.jalbemex.alive.tools.SimpleViewHolder;
import com.jalbemex.alive.tools.StaggeredTextGridView;
import com.jalbemex.alive.tools.StorageUploader;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SupportPhotoFragment extends Fragment implements ResultCallback {
    ActivityMain activity;
    View progressBar;
    private TextView statusText;
    StaggeredTextGridView wordGrid;
    ArrayAdapter<String> wordAdapter;

    /**
     * Mood words in resource order. selectedWordIds holds positions in this array, not positions
     * in the shuffled grid.
     */
    String[] moodWords;
    /**
     * 0 shows the first ten posts, 1 the last ten, and any other value all of them. onResume
     * restores it from settings.
     */
    private int filter;
    /**
     * Latest value of the count node, written by SupportCountListener before it refreshes the
     * status text.
     */
    int supportCount;
    /**
     * Absolute path of the camera capture file, set by createImageFile. It is null when the photo
     * came from the gallery.
     */
    String imagePath;
    /**
     * Key of the post whose image is being uploaded; onResult reads it back to know which post to
     * update.
     */
    private String supportKey;
    /**
     * Uri returned by the gallery picker. It is null when the photo came from the camera.
     */
    Uri galleryUri;
    /**
     * Local file of the 400 by 400 JPEG to upload. It is reset to null each time the dialog opens.
     */
    Uri photoUri;
    RequestOptions requestOptions;
    private DatabaseReference databaseRef, likesRef;
    private com.google.firebase.database.ValueEventListener countListener;
    private FirebaseRecyclerAdapter<Support, SimpleViewHolder> supportAdapter;
    private RecyclerView recyclerView;
    private boolean sortByPopularity;
    /**
     * Indices into moodWords that the user has highlighted in the open dialog.
     */
    ArrayList<Integer> selectedWordIds;
    private android.support.v7.app.AlertDialog pickerDialog;
    private AppCompatImageView pictureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Starts in key order; the sort menu item flips this flag and reloads the list.
        sortByPopularity = true;

        // A tap on a like count toggles the post id in favourites. A null tag shows the not-own
        // message and changes nothing.
        likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support support = (Support) v.getTag();
                if (support == null) {
                    activity.showShortMessage(activity.getString(R.string.not_own_msg));
                    return;
                }

                int delta = -1;
                if (activity.favourites.items.remove(support.getId())) {
                    delta = 1;
                } else {
                    activity.favourites.items.add(support.getId());
                }
                DbPaths.addLike(false, activity, DbPaths.relativePath(DbPaths.supportRef().child(support.getId())), delta);
                activity.favourites.publish();
                // Each tap, whether it adds or removes the favourite, raises the screen's like
                // tally by one.
                ++activity.getInfoWeb().supportLikes;
            }
        };

        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionsThenAdd();
            }
        };

        editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupportDialog((Support) v.getTag());
            }
        };

        databaseRef = DbPaths.supportRef();
        likesRef = DbPaths.supportCntRef();
        selectedWordIds = new ArrayList<>();
        wordClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the Boolean set by SupportWordAdapter, true when the word is
                // selected. It is flipped here together with the background: the themed background
                // when selecting, the plain one when clearing.
                Boolean tag = (Boolean) view.getTag();
                view.setBackgroundResource(tag ? R.drawable.back_word : getWordBackgroundRes());
                view.setTag(!tag);

                TextView wordText = (TextView) view;
                // Kept as an Integer so that the remove call below matches by value through
                // remove(Object), not by list position. For example, with ids [5, 2], deselecting
                // word 2 leaves [5]. The value is -1 if the text is not in moodWords.
                Integer wordIndex = indexOfWord(moodWords, wordText.getText().toString());
                if (tag) {
                    selectedWordIds.remove(wordIndex);
                } else {
                    selectedWordIds.add(wordIndex);
                }
            }
        };
        countListener = new SupportCountListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.support, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        switch (activity.settings.supportFilter) {
            case 0:
                menu.findItem(R.id.action_first_10).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.action_last_10).setChecked(true);
                break;
            default:
                menu.findItem(R.id.action_filter_all).setChecked(true);
                break;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_add_msg) {
                // The add item only shows while the floating add button is hidden, so only one add
                // control is visible at a time.
                menu.getItem(i).setVisible(!activity.fab.isShown());
            } else if (item.getItemId() == R.id.action_sort) {
                // The title names the order currently in use.
                menu.getItem(i).setTitle(sortByPopularity ? R.string.sort_by_popularity : R.string.sort_by_date);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_add_msg) {
            checkPermissionsThenAdd();
            return true;
        } else if (i == R.id.action_first_10) {
            // The filter items set their check mark and reload, then fall through to the
            // superclass result. Add and sort return true instead.
            item.setChecked(true);
            setFilter(0);

        } else if (i == R.id.action_last_10) {
            item.setChecked(true);
            setFilter(1);

        } else if (i == R.id.action_sort) {
            sortByPopularity = !sortByPopularity;
            reloadSupports();
            return true;

        } else {
            item.setChecked(true);
            setFilter(2);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_support_photo, container, false);

        recyclerView = rootView.findViewById(R.id.rv_support);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        progressBar = rootView.findViewById(R.id.progressBar);
        // Stays visible until the adapter's data callback fades it out and ProgressHideListener
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        statusText = rootView.findViewById(R.id.txt_status);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity is cached here. The like, add and edit listeners built in onCreate
        // read it only when tapped.
        activity = (ActivityMain) getActivity();
        ++activity.getInfoWeb().support;
        requestOptions = new RequestOptions().transforms(new Transformation[]{activity.imageCache});
        activity.unlockAppBar(getView());

        // Position 0 opens the camera and position 1 the gallery, matching the click handler
        // below.
        String[] items = {(String) getText(R.string.from_camera), (String) getText(R.string.from_gallery)};
        ArrayAdapter<String> pickerAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item, items);
        pickerDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                .setCustomTitle(DialogUtils.createHeaderView(activity, getString(R.string.select_image),
                        activity.density, R.drawable.ic_favorite))
                .setAdapter(pickerAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .create();

        moodWords = getResources().getStringArray(R.array.mood_bad);
        // Starts empty; showSupportDialog refills it with a fresh shuffle of moodWords each time
        // the dialog opens.
        wordAdapter = new SupportWordAdapter(this, activity, R.layout.item_word, new ArrayList<String>());
        // Paired with the removal in onStop, so the count only updates while the fragment is
        // started.
        likesRef.addValueEventListener(countListener);
    }

    @Override
    public void onStop() {
        likesRef.removeEventListener(countListener);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the adapter made by the last reloadSupports. onResume builds a new one, so
        // listening pauses and resumes with the fragment.
        supportAdapter.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showFab(R.drawable.ic_add, addClickListener);
        activity.setTitleText(getString(R.string.support_photos));

        // Restores the filter last saved by setFilter before the query is built.
        filter = activity.settings.supportFilter;
        reloadSupports();
        activity.setBackdropResource(R.drawable.pic_support);
        activity.trackScreen(getClass().getSimpleName());
        activity.showAdIfLoaded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Request code 1 is the camera capture and 2 the gallery pick, as started by
                // openCamera and openGallery. Each branch clears the other source, so
                // loadPreviewImage picks the right one.
                if (requestCode == 1) {
                    scanMediaFile();
                    showCameraPhoto();
                } else if (requestCode == 2) {
                    galleryUri = data.getData();
                    showGalleryPhoto();
                }
                // Feeds the chosen source to the 400 by 400 image target, which sets photoUri once
                // the JPEG is written.
                loadPreviewImage();

            } catch (Exception e) {
                // Any exception here, including one from a missing result intent, ends with a
                // generic message and leaves photoUri unchanged.
                activity.showShortMessage(getString(R.string.unexpected_error));
            }
        }
    }

    @Override
    public void onResult(int requestCode, String imageUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("image", imageUrl);
        DbPaths.supportRef().child(supportKey).updateChildren(map);

        if (photoUri != null) {
            new File(photoUri.getPath()).delete();
        }
    }

    /* ----------------------------- implementation ------------------------------------- */

    void updateStatusText() {
        // Picks the status format by filter and inserts supportCount, so it must rerun after
        // either one changes. The count listener and reloadSupports both call it.
        switch (filter) {
            case 0:
                statusText.setText(String.format(getString(R.string.f10_supp), supportCount));
                break;

            case 1:
                statusText.setText(String.format(getString(R.string.l10_supp), supportCount));
                break;

            default:
                statusText.setText(String.format(getString(R.string.all_supp), supportCount));
                break;
        }
    }

    /**
     * Besides reloading, stores the choice in the in-memory settings and in preferences under
     * hSuppFilter, so the next onResume starts with the same filter.
     */
    private void setFilter(int filter) {
        this.filter = filter;
        reloadSupports();

        activity.settings.supportFilter = this.filter;
        UserPrefs.setInt(activity.preferences, "hSuppFilter", this.filter);
    }

    /**
     * Linear search that returns the first matching position, or -1 when the word is absent. For
     * words [a, b, b] and the word b it returns 1.
     */
    int indexOfWord(String[] words, String word) {
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(word)) {
                return i;
            }
        }
        return -1;
    }

    int getWordBackgroundRes() {
        // Themed highlight background for a selected word, looked up by the current theme index.
        return ResourceIds.drawableIds[activity.settings.theme];
    }

    /**
     * Uses the camera path when it is set, otherwise the gallery uri. The capture and pick
     * handlers each null out the other source, so only one is live.
     */
    private void loadPreviewImage() {
        Glide.with(this)
                .load(imagePath == null ? (Object) galleryUri : (Object) imagePath)
                .into(imageTarget);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // If no app can handle the pick intent, the tap does nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    /**
     * createImageFile sets imagePath as a side effect, and the camera writes its full photo to
     * that file through the FileProvider uri. If there is no camera app, or the file can't be
     * created, nothing happens.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(activity, "com.jalbemex.alive.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Announces the new camera file to the media scanner. It relies on imagePath having been set
     * by createImageFile.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Alive" + timeStamp;
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between the prefix and the .jpg suffix, so two
        // captures in the same second still get distinct names.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    private void bindQuery(com.google.firebase.database.Query query) {
        // The previous adapter is stopped before it is replaced, so only one adapter listens to
        // the database at a time.
        if (supportAdapter != null) {
            supportAdapter.stopListening();
        }

        com.firebase.ui.database.FirebaseRecyclerOptions<Support> options = new FirebaseRecyclerOptions.Builder<Support>()
                .setQuery(query, Support.class)
                .build();
        supportAdapter = new SupportPhotoAdapter(this, options) {
            @Override
            public void onDataChanged() {
                // Runs on every data update and fades the bar to transparent. ProgressHideListener
                // then sets it GONE.
                progressBar.animate()
                        .alpha(0f)
                        .setListener(new ProgressHideListener(SupportPhotoFragment.this))
                        .start();
            }
        };
        supportAdapter.startListening();
    }

    private void checkPermissionsThenAdd() {
        // On Android 6 and later, storage permission and then camera permission must both be
        // granted. When one is missing it is requested, with an explanatory message first if the
        // system advises one. The method then returns, so the user has to tap add again. Request
        // codes 0 and 1 tell the two requests apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    View.OnClickListener actionListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    };
                    activity.showMessageWithAction(getString(R.string.need_store_permission), getString(R.string.ok), actionListener);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                return;
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CAMERA)) {
                    View.OnClickListener actionListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                    };
                    activity.showMessageWithAction(getString(R.string.need_camera_permission), getString(R.string.ok), actionListener);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                }
                return;
            }
        }

        // With permissions in place, the empty add dialog opens and an alert listing the flagging
        // reasons is shown over it.
        showSupportDialog(null);
        // The separator goes between reasons and once more in front of the first. For reasons a
        // and b, the message is the alert text followed by the lines "   - a" and "   - b".
        String reasons = TextUtils.join("\n   - ", activity.getResources().getStringArray(R.array.program_flagging));
        String alertMsg = getString(R.string.alert_support) + "\n   - " + reasons;
        DialogUtils.showAlertText(activity, ResourceIds.textIds[activity.settings.theme], alertMsg);
    }

    /**
     * Each slot takes a random word from the remaining pool, and that word is removed, so every
     * entry appears exactly once. For [a, b, c] the pool shrinks 3, 2, 1 and the draws use nextInt
     * of those sizes. An empty array gives an empty result.
     */
    private String[] shuffleWords(String[] words) {
        String[] shuffled = new String[words.length];
        ArrayList<String> temp = new ArrayList<>();
        Collections.addAll(temp, words);

        for (int i = 0; i < shuffled.length; i++) {
            int rand = activity.random.nextInt(temp.size());
            shuffled[i] = temp.get(rand);
            temp.remove(rand);
        }
        return shuffled;
    }

    /**
     * A null support opens an empty add dialog. Otherwise the dialog edits that post, prefilled
     * with its message, image and word keys.
     */
    private void showSupportDialog(final Support support) {
        // Cleared so a photo chosen in an earlier dialog is not uploaded with this one.
        photoUri = null;

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_support, null);
        final EditText input = dialogView.findViewById(R.id.edt_title);
        final TextInputLayout wrapper = dialogView.findViewById(R.id.wrp_title);
        pictureView = dialogView.findViewById(R.id.picture);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devices without a camera go straight to the gallery picker.
                if (AppUtils.hasCamera(activity)) {
                    pickerDialog.show();
                } else {
                    openGallery();
                }
            }
        });
        // The word grid gets its adapter on the first layout pass, after this method has found the
        // grid and filled the adapter.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new WordGridLayoutListener(this, dialogView));

        // Cleared so a new post starts with no words selected; for an edit, parseKeys refills it
        // from the post's keys.
        selectedWordIds.clear();
        if (support != null) {
            input.setText(support.getMessage());
            Glide.with(this).load(support.getImage()).into(pictureView);
            parseKeys(support.getKeys(), selectedWordIds);
        }

        // OK is given a null listener here and its handler is replaced after show(), because the
        // default handler would close the dialog even when validation fails. getButton only
        // returns the button once the dialog is shown.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity, ResourceIds.textIds[activity.settings.theme])
                .setCustomTitle(DialogUtils.createHeaderView(activity, activity.getString(support == null ? R.string.add_support : R.string.edt_support),
                        activity.density, R.drawable.ic_edit))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        wordGrid = dialogView.findViewById(R.id.list_feel);
        wordAdapter.clear();
        // A fresh shuffle each time. The adapter derives highlighting from word indices, so the
        // display order does not affect the selection.
        wordAdapter.addAll(shuffleWords(moodWords));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a non-empty title, the length limit, then a photo for new
                // posts. Each failure returns and keeps the dialog open.
                wrapper.setError(null);
                String title = input.getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    wrapper.setError(activity.getString(R.string.empty_title));
                    // Watches later edits so the empty-title error clears, or comes back, as the
                    // user types.
                    input.addTextChangedListener(new TitleTextWatcher(SupportPhotoFragment.this, wrapper));
                    return;

                } else if (DialogUtils.validateMaxLength(
                        getContext(), input, wrapper, R.string.message)) {
                    return;

                } else if (support == null && photoUri == null) {
                    DialogUtils.showAlert(activity, ResourceIds.textIds[activity.settings.theme], R.string.no_face);
                    return;
                }
                // Indices are joined with commas, so [3, 7] becomes "3,7". parseKeys reverses this
                // when a post is edited.
                String keys = TextUtils.join(",", selectedWordIds);
                if (support == null) {
                    HashMap<String, Object> timestampCreated = new HashMap<>();
                    timestampCreated.put("timestamp", ServerValue.TIMESTAMP);
                    DbPaths.saveLog(14, title, 0, activity.currentUser.getUid());

                    // push() creates a new unique key. It serves as the post id and as supportKey
                    // for the image upload, whose onResult then writes the image URL.
                    DatabaseReference newRef = databaseRef.push();
                    newRef.setValue(new Support(newRef.getKey(), activity.currentUser.getUid(), activity.settings.userName,
                            "", title, keys, 0, timestampCreated));
                    DbPaths.addSupport(false, activity);
                    supportKey = newRef.getKey();
                    StorageUploader.uploadImage(photoUri, supportKey, "support", SupportPhotoFragment.this);
                } else {
                    // An edit rewrites only the message and keys. The image is replaced only when
                    // a new photo was picked in this dialog.
                    DatabaseReference ref = databaseRef.child(support.getId());
                    Map<String, Object> map = new HashMap<>();
                    map.put("/message", title);
                    map.put("/keys", keys);
                    ref.updateChildren(map);
                    if (photoUri != null) {
                        supportKey = support.getId();
                        StorageUploader.uploadImage(photoUri, supportKey, "support", SupportPhotoFragment.this);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears results, then adds each comma-separated number. Empty pieces are skipped, and
     * unparsable ones are logged and skipped, so "3,,x,7" gives [3, 7]. A null or empty string
     * leaves results empty.
     */
    private void parseKeys(String str, ArrayList<Integer> results) {
        results.clear();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        for (String item : TextUtils.split(str, ",")) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            try {
                results.add(Integer.parseInt(item));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadSupports() {
        // The old adapter is detached and the progress bar shown before the new query is bound.
        recyclerView.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);

        com.google.firebase.database.Query query;
        // True orders by push key, which Firebase generates in creation order; false orders by the
        // likes child.
        if (sortByPopularity) {
            query = databaseRef.orderByKey();
        } else {
            query = databaseRef.orderByChild("likes");
        }
        // limitToFirst keeps the ten lowest entries in the chosen order and limitToLast the ten
        // highest. Any other filter value applies no limit.
        if (filter == 0) {
            query = query.limitToFirst(10);
        } else if (filter == 1) {
            query = query.limitToLast(10);
        }

        bindQuery(query);
        recyclerView.setAdapter(supportAdapter);
        // Refreshes the status line, since the filter may have changed.
        updateStatusText();
    }

    private void showCameraPhoto() {
        galleryUri = null;
        // Shows a preview only while the dialog's picture view is on screen.
        if (pictureView.isShown()) {
            Glide.with(this)
                    .load(imagePath) // photo just taken is stored locally, supplying its file path
                    .into(pictureView);
        }
    }

    private void showGalleryPhoto() {
        imagePath = null;
        if (pictureView.isShown()) {
            Glide.with(this)
                    .load(galleryUri) // picked gallery image, supplying its uri
                    .into(pictureView);
        }
    }

    /**
     * One target serves the fragment for its whole lifetime; it keeps a reference back to this
     * fragment.
     */
    private final BaseTarget imageTarget = new SupportImageTarget(this);
    View.OnClickListener likeClickListener;
    private View.OnClickListener addClickListener;
    View.OnClickListener editClickListener;
    View.OnClickListener wordClickListener;
}
