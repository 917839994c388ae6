/*
 * Lets the user write a new diary entry or edit an existing one, style its text, attach a sticker
 * and a picture, and save it. The caller either assigns `diary` before the view is created, which
 * means editing, or leaves it null, which means a new entry. Every control changes the shared
 * `diary` object and then calls refreshViews, which copies the whole entry back into the views. A
 * picked image goes through two `onResult` callbacks, first a local thumbnail and then an upload,
 * before its URL is stored. Saving checks the text and then writes the entry through DbPaths under
 * `day`.
 */
package com.jalbemex.alive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalbemex.alive.data.Diary;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.LocalCipher;
import com.jalbemex.alive.tools.ResultCallback;
import com.jalbemex.alive.tools.StorageUploader;
import com.jalbemex.alive.tools.database.DbPaths;

import java.io.File;
import java.util.Date;

/**
 * Fragment for diary creation/edit.
 */
public class DiaryFragment extends Fragment implements ResultCallback {

    /**
     * Asset font files indexed by the diary's font id, which is the font spinner position. Index 0
     * is null because font id 0 means the default typeface, and applyDiaryStyle loads an asset
     * only when the id is above 0.
     */
    private static final String[] fontFiles = {null,
            "BubblesFont.ttf",
            "PixieFont.ttf",
            "SimpleHandWrittingFont.ttf",
            "TwistedCirclesFont.ttf",
            "Calligraphy.ttf",
            "Pineapple.ttf"};
    /**
     * Text sizes in sp, indexed by the diary's font size value, which is the size spinner
     * position. A valid size value is therefore 0 to 10; new entries start at 4, which is 14sp.
     */
    private static final int[] fontSizes = {10, 11, 12, 13, 14, 15, 17, 19, 21, 25, 30};
    /**
     * Request code used for the image picker and for the thumbnail step of onResult. The upload
     * completion arrives with a different code, and that is how onResult tells the two steps
     * apart.
     */
    private static final int intentGetImage = 3;
    /**
     * Entry being created or edited; every style, sticker, image and save action reads and writes
     * this object directly.
     */
    public Diary diary;
    /**
     * File URI of the local thumbnail. It is kept from the thumbnail callback until the upload
     * callback, which deletes that file.
     */
    public Uri imageUri;
    ActivityMain mainActivity;
    TextInputLayout textLayout;
    /**
     * Local day number the entry is saved under; on save of a new entry it is compared with
     * yesterday's day number.
     */
    public int day;
    /**
     * Fixed in onCreateView from whether `diary` was already set; it chooses the title, the button
     * label and the save path.
     */
    private boolean isEditing;
    private View samplePicWrapper;
    private ImageView samplePic;
    private View sampleMeasure;
    private AppCompatImageView sampleSticker;
    private AppCompatImageView colorBtn;
    private TextInputEditText textInput;
    private Spinner fontSpinner, sizeSpinner;
    private Button btnSave;
    private TextWatcher textWatcher;
    private View.OnClickListener styleChanger;
    /**
     * Swatch colours indexed by the numeric string tag of each swatch in the colour selector
     * layout. The diary stores the resolved colour int, not this index.
     */
    private final static int[] fontColorsResIds = {R.color.grayA100, R.color.dpurpleA100, R.color.tealA100,
            R.color.amberA100, android.R.color.white, R.color.indigoA100, R.color.greenA100, R.color.orangeA100,
            R.color.redA100, R.color.blueA100, R.color.lgreenA100, R.color.dorangeA100, R.color.pinkA100,
            R.color.lblueA100, R.color.limeA100, R.color.cancel, R.color.purpleA100, R.color.cyanA100,
            R.color.yellowA100, R.color.gold};
    private View boldBtn, italicBtn;
    private TextView underlineBtn, strikeBtn;

    /**
     * Display style on diary text.
     *
     * @param d - diary entry.
     * @param t - text input.
     * @param a - main activity.
     */
    public static void applyDiaryStyle(final Diary d, final TextView t, final ActivityMain a) {
        // Bits of the font style value: 1 is bold, 2 is italic, 4 is underline and 8 is
        // strike-through. For example, 5 gives bold text with underline. Bits 1 and 2 become
        // Typeface flags; bits 4 and 8 become paint flags.
        int style = 0;
        if ((d.getFontStyle() & 2) != 0)
            style |= Typeface.ITALIC;
        if ((d.getFontStyle() & 1) != 0)
            style |= Typeface.BOLD;
        // The note is passed through LocalCipher.decrypt with the settings' private key before it
        // is shown, so the text set here replaces whatever the view held.
        t.setText(LocalCipher.decrypt(d.getNote(), a.settings.privateKey));
        // Font id 0 keeps the default typeface (null with the style), so the null entry at
        // fontFiles[0] is never loaded.
        if (d.getFontId() > 0) {
            Typeface tf = Typeface.createFromAsset(a.getAssets(), fontFiles[d.getFontId()]);
            t.setTypeface(tf, style);
        } else {
            t.setTypeface(null, style);
        }
        // The font size value indexes fontSizes directly, so it must stay within 0 to 10.
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[d.getFontSize()]);
        // Each paint flag is cleared or set explicitly rather than only added, because
        // refreshViews reapplies the style to the same input view after every toggle. Without the
        // clear, switching underline off would leave it drawn.
        if ((d.getFontStyle() & 4) == 0)
            t.setPaintFlags(t.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        else
            t.setPaintFlags(t.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if ((d.getFontStyle() & 8) == 0)
            t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        else
            t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The font colour is stored as a resolved colour int, so it is applied without a resource
        // lookup.
        t.setTextColor(d.getFontColor());
    }

    /**
     * Applies style to sticker.
     *
     * @param a - main activity.
     * @param s - sticker view.
     * @param t - sticker id.
     */
    public static void applyStickerStyle(final ActivityMain a, final AppCompatImageView s, final
    int t) {
        // The padding applies only to the icon stickers drawn on a round background; picture
        // stickers use zero padding.
        final int padd = a.getResources().getDimensionPixelSize(R.dimen.padd_rate_us);
        // Sticker ids 1 to 19 each reset the padding, image and background, so a reused view keeps
        // nothing from the previous sticker. Any other id, including 0, leaves the view untouched;
        // refreshViews hides the view for 0 instead of calling this.
        switch (t) {
            case 1:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.drawable.g_flower_01);
                s.setBackground(null);
                break;
            case 2:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.mipmap.emo_1);
                s.setBackground(null);
                break;
            case 3:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_food);
                s.setBackgroundResource(R.drawable.back_round_blue);
                break;
            case 4:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_favorite);
                s.setBackgroundResource(R.drawable.back_voted);
                break;

            case 5:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.drawable.g_flower_15);
                s.setBackground(null);
                break;
            case 6:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.mipmap.emo_2);
                s.setBackground(null);
                break;
            case 7:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_sleep);
                s.setBackgroundResource(R.drawable.back_round_indigo);
                break;
            case 8:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_thumb_up);
                s.setBackgroundResource(R.drawable.back_voted);
                break;

            case 9:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.drawable.g_flower_04);
                s.setBackground(null);
                break;
            case 10:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.mipmap.emo_3);
                s.setBackground(null);
                break;
            case 11:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_run);
                s.setBackgroundResource(R.drawable.back_round_pink);
                break;
            case 12:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_badge);
                s.setBackgroundResource(R.drawable.back_round_green);
                break;
            case 13:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.drawable.g_flower_14);
                s.setBackground(null);
                break;
            case 14:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.mipmap.emo_4);
                s.setBackground(null);
                break;
            case 15:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_flow);
                s.setBackgroundResource(R.drawable.back_round_orange);
                break;
            case 16:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_crown);
                s.setBackgroundResource(R.drawable.back_round_purple);
                break;

            case 17:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.drawable.g_flower_05);
                s.setBackground(null);
                break;
            case 18:
                s.setPadding(0, 0, 0, 0);
                s.setImageResource(R.mipmap.emo_5);
                s.setBackground(null);
                break;
            case 19:
                s.setPadding(padd, padd, padd, padd);
                s.setImageResource(R.drawable.ic_build);
                s.setBackgroundResource(R.drawable.back_round_b_gray);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Cast once and reused everywhere, so this fragment must be hosted by ActivityMain.
        mainActivity = (ActivityMain) getActivity();
        styleChanger = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each style button's tag is one style bit, and XOR toggles it. For example, style
                // 3 (bold and italic) with a click on bold (tag 1) becomes 2. Typeface.BOLD is 1
                // and Typeface.ITALIC is 2, which matches the bits applyDiaryStyle reads.
                diary.setFontStyle(diary.getFontStyle() ^ (int) v.getTag());
                refreshViews();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_diary, container, false);

        fontSpinner = (Spinner) v.findViewById(R.id.sp_font);
        // Both spinner listeners write the selected position straight into `diary` and then
        // refresh the views.
        fontSpinner.setOnItemSelectedListener(new FontSpinnerListener(this));

        sizeSpinner = (Spinner) v.findViewById(R.id.sp_size);
        sizeSpinner.setOnItemSelectedListener(new SizeSpinnerListener(this));

        textLayout = (TextInputLayout) v.findViewById(R.id.wrp_text);

        boldBtn = v.findViewById(R.id.txt_bold);
        boldBtn.setTag(Typeface.BOLD);
        boldBtn.setOnClickListener(styleChanger);

        italicBtn = v.findViewById(R.id.txt_italic);
        italicBtn.setTag(Typeface.ITALIC);
        italicBtn.setOnClickListener(styleChanger);

        underlineBtn = (TextView) v.findViewById(R.id.txt_under);
        underlineBtn.setPaintFlags(underlineBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        underlineBtn.setTag(4);
        underlineBtn.setOnClickListener(styleChanger);

        strikeBtn = (TextView) v.findViewById(R.id.txt_strike);
        strikeBtn.setPaintFlags(strikeBtn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        strikeBtn.setTag(8);
        strikeBtn.setOnClickListener(styleChanger);

        // Must run before the new-entry branch below, which assigns `diary` and would otherwise
        // make every entry look like an edit.
        isEditing = diary != null;

        textInput = (TextInputEditText) v.findViewById(R.id.txt_diary);
        btnSave = (Button) v.findViewById(R.id.btn_add);

        if (!isEditing) {
            // A new entry is stamped with the current time, size index 4 (14sp) and the default
            // secondary text colour.
            diary = new Diary(new Date().getTime());
            diary.setFontSize(4);
            diary.setFontColor(ContextCompat.getColor(mainActivity, android.R.color
                    .secondary_text_dark));
            textInput.setText(null);
            btnSave.setText(R.string.add);
        } else {
            // The raw stored note is shown here; refreshViews in onStart replaces it with the
            // decrypted, styled text.
            textInput.setText(diary.getNote());
            btnSave.setText(R.string.modify);
        }

        // The watcher is only created here. It is attached in onResume and removed in onPause, so
        // the setText calls made here and in onStart do not reach it.
        textWatcher = new DiaryTextWatcher(this);

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        colorBtn = (AppCompatImageView) v.findViewById(R.id.img_color);
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View colorsView = LayoutInflater.from(getContext()).inflate(R.layout
                        .selector_text, null);
                //init dialog
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setCustomTitle(DialogUtils.createHeaderView(getContext(), getContext().getString(R
                                .string.choose_color), getContext().getResources()
                                .getDisplayMetrics().density, R.drawable.ic_build)).setView(colorsView)
                        .setNegativeButton(R.string.cancel, null).show();
                //set click listeners
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The swatch tag is a numeric string used as an index into
                        // fontColorsResIds. A tag outside 0 to 19 would throw.
                        diary.setFontColor(ContextCompat.getColor(mainActivity,
                                fontColorsResIds[Integer.parseInt((String) view.getTag())]));
                        refreshViews();
                        dialog.cancel();
                    }
                };
                // The colour layout is expected to be rows of columns. Only TextView children
                // become clickable swatches.
                ViewGroup rows = (ViewGroup) colorsView;
                for (int i = 0; i < rows.getChildCount(); i++) {
                    ViewGroup colmns = (ViewGroup) rows.getChildAt(i);
                    for (int j = 0; j < colmns.getChildCount(); j++) {
                        View v = colmns.getChildAt(j);
                        if (v instanceof TextView)
                            v.setOnClickListener(clickListener);
                    }
                }
            }
        });

        sampleMeasure = v.findViewById(R.id.sample_measure);
        sampleSticker = (AppCompatImageView) v.findViewById(R.id.sample_sticker);

        v.findViewById(R.id.img_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View colorsView = LayoutInflater.from(getContext()).inflate(R.layout
                        .selector_sticker, null);
                //init dialog
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setCustomTitle(DialogUtils.createHeaderView(getContext(), getContext().getString(R
                                .string.choose_sticker), getContext().getResources()
                                .getDisplayMetrics().density, R.drawable.ic_build)).setView(colorsView)
                        .setNegativeButton(R.string.cancel, null).show();
                //set click listeners
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sticker tag is the sticker id that applyStickerStyle switches on.
                        diary.setSticker(Integer.parseInt((String) view.getTag()));
                        refreshViews();
                        dialog.cancel();
                    }
                };
                ViewGroup rows = (ViewGroup) colorsView;
                for (int i = 0; i < rows.getChildCount(); i++) {
                    ViewGroup colmns = (ViewGroup) rows.getChildAt(i);
                    for (int j = 0; j < colmns.getChildCount(); j++) {
                        View v = colmns.getChildAt(j);
                        // Unlike the colour grid, every child of the sticker grid gets the
                        // listener.
                        v.setOnClickListener(clickListener);
                    }
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed before the check, so an entry of only spaces is rejected with an
                // error and nothing is saved.
                String note = textInput.getText().toString().trim();
                textLayout.setError(null);
                if (TextUtils.isEmpty(note)) {
                    textLayout.setError(mainActivity.getString(R.string.empty_text));
                    return;
                }
                //save
                if (DialogUtils.validateMaxLength(getContext(), textInput, textLayout, R.string
                        .text_))
                    return;
                // Reached only after the text is non-empty and the length check passes. The note
                // is written into the entry only when local encryption is on, and then in
                // encrypted form.
                if (mainActivity.settings.localEncryption)
                    diary.setNote(LocalCipher.encrypt(note, mainActivity.settings.privateKey));
                // An edit overwrites the entry under the same user and day and counts an edit; a
                // new entry counts an entry and logs experience.
                if (isEditing) {
                    DbPaths.saveDiary(diary, mainActivity.currentUser.getUid(), day);
                    mainActivity.getInfoWeb().diary.edits++;
                } else {
                    //check if the entry is for yesterday
                    int yst = AppUtils.toLocalDayNumber(new Date().getTime()) - 1;
                    // For a new entry dated yesterday, 3 is deducted through modifyMoney and the
                    // creation timestamp is moved back 24 hours (86,400,000 ms). For example, if
                    // today is day 100, a `day` of 99 takes this path.
                    if (yst == day) {
                        //deduct money
                        ToolsUserStatus.getInstance().modifyMoney(mainActivity, -3);
                        //move back one day
                        diary.setTimestampCreated(diary.getTimestampCreated() - (3600000 * 24));
                    }
                    //save
                    DbPaths.saveDiary(diary, mainActivity.currentUser.getUid(), day);
                    // The arguments 84 and 3 are passed through as given.
                    DbPaths.logExperience(mainActivity, 84, 3, mainActivity.currentUser.getUid());
                    mainActivity.getInfoWeb().diary.entries++;
                }
                // Saving, like cancelling, closes the fragment through the activity's back
                // handling.
                mainActivity.onBackPressed();
            }
        });

        //handle change image call, and delete
        v.findViewById(R.id.img_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage permission is checked at run time only from Android M upward; older
                // versions go straight to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // If a rationale should be shown, the request is made only after the user
                        // taps the action on the message.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            mainActivity.showMessageWithAction(getString(R.string.need_store_permission), getString(R
                                    .string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(mainActivity, new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }
                            });
                        } else
                            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE}, 0);
                        // The picker is not opened in this tap when permission is missing; the
                        // user has to tap the picture button again after granting it.
                        return;
                    }
                }
                //goto image picker
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), getString(R.string
                        .complete_action_using)), intentGetImage);
            }
        });
        samplePicWrapper = v.findViewById(R.id.wrp_sample_pic);
        samplePic = (ImageView) v.findViewById(R.id.sample_pic);
        v.findViewById(R.id.btn_delete_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the image changes only the local entry; it is stored only if the user
                // saves.
                diary.setImage(null);
                updateSamplePic();
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case intentGetImage:
                // A successful pick is passed to ImageLoader to make a thumbnail, which comes back
                // through onResult with intentGetImage. A cancelled or empty result goes to the
                // default handling.
                if (resultCode == Activity.RESULT_OK && data != null)
                    ImageLoader.loadLargeThumbnail(mainActivity, data.getData(), this);
                else
                    super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mainActivity.unlockAppBar(getView());
        // Runs before onResume attaches the text watcher, so the styled setText done by
        // refreshViews does not trigger it.
        refreshViews();
    }

    /**
     * Updates views from the diary entry.
     */
    final void refreshViews() {
        boldBtn.setBackgroundResource((diary.getFontStyle() & 1) == 0 ? R.drawable.back_nav_not
                : R.drawable.back_nav);
        italicBtn.setBackgroundResource((diary.getFontStyle() & 2) == 0 ? R.drawable.back_nav_not
                : R.drawable.back_nav);
        underlineBtn.setBackgroundResource((diary.getFontStyle() & 4) == 0 ? R.drawable
                .back_nav_not : R.drawable.back_nav);
        strikeBtn.setBackgroundResource((diary.getFontStyle() & 8) == 0 ? R.drawable.back_nav_not
                : R.drawable.back_nav);
        // The spinners are set from the stored ids so that they always match the entry, including
        // one opened for editing.
        fontSpinner.setSelection(diary.getFontId());
        sizeSpinner.setSelection(diary.getFontSize());
        ImageViewCompat.setImageTintList(colorBtn, ColorStateList.valueOf(diary.getFontColor()));
        applyDiaryStyle(diary, textInput, mainActivity);
        // Sticker 0 means no sticker, so both sample views are removed from the layout. Otherwise
        // the measure view turns INVISIBLE, keeping its space, while the sticker is shown.
        if (diary.getSticker() == 0) {
            sampleMeasure.setVisibility(View.GONE);
            sampleSticker.setVisibility(View.GONE);
        } else {
            sampleMeasure.setVisibility(View.INVISIBLE);
            sampleSticker.setVisibility(View.VISIBLE);
            applyStickerStyle(mainActivity, sampleSticker, diary.getSticker());
        }
        updateSamplePic();
    }

    /**
     * Updates sample image.
     */
    private void updateSamplePic() {
        // An empty or null image hides the preview wrapper; only a non-empty value is loaded
        // through Glide.
        samplePicWrapper.setVisibility(TextUtils.isEmpty(diary.getImage()) ? View.GONE : View
                .VISIBLE);
        if (!TextUtils.isEmpty(diary.getImage()))
            Glide.with(mainActivity).load(diary.getImage()).into(samplePic);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.hideFab();
        mainActivity.setTitleText(getString(isEditing ? R.string.edit_diary : R.string.new_diary));
        mainActivity.setBackdropResource(R.drawable.pic_diary);
        mainActivity.trackScreen(getClass().getSimpleName());
        // Added here and removed in onPause, so the listener is attached exactly once per resumed
        // period.
        textInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        textInput.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onResult(int requestCode, String url) {
        // This is the first step of the image chain: the thumbnail path is kept as `imageUri` and
        // uploaded, with this fragment as the callback. Any other code is the upload result, so
        // the URL is stored, the local thumbnail is deleted and the preview is updated. That
        // branch relies on `imageUri` from the first step.
        if (requestCode == intentGetImage) {
            imageUri = Uri.fromFile(new File(url));
            StorageUploader.uploadImage(imageUri, "", mainActivity.currentUser.getUid(), this);
        } else {
            diary.setImage(url);
            //delete file
            new File(imageUri.getPath()).delete();
            updateSamplePic();
        }
    }
}
