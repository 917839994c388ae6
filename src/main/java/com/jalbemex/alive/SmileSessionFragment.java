/*
 * Runs a 30-second front-camera session that samples the smile probability of the largest face,
 * draws a graph of the samples and saves the result when the session is paused. onResume resets 31
 * sample slots, sets the progress bar to 30, starts the camera and posts countdownTask every 500
 * ms. That task lowers the timeout, sets the progress to the whole seconds left, redraws, and goes
 * back when the time runs out. Face callbacks arrive through FaceTracker into onFaceUpdate, which
 * writes the slot for the current second. onPause stops the camera and countdown, converts the
 * elapsed slots to values and saves a Smile when more than 10 seconds have elapsed.
 */
package com.jalbemex.alive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbemex.alive.camera.CameraSourcePreview;
import com.jalbemex.alive.camera.FaceListener;
import com.jalbemex.alive.camera.FaceTracker;
import com.jalbemex.alive.camera.GraphicOverlay;
import com.jalbemex.alive.data.Smile;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;

import java.io.IOException;
import java.util.ArrayList;

public class SmileSessionFragment extends Fragment implements FaceListener {

    private ActivityMain activity;
    /**
     * Set to null when starting the preview fails, so that a later startCamera skips the preview
     * and onDestroy skips the release.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview preview;
    private GraphicOverlay overlay;
    private Runnable countdownTask;
    /**
     * Only used to skip the status text update when the probability has not changed since the
     * previous callback.
     */
    private float lastSmileProbability;
    /**
     * Milliseconds left in the session; starts at 30000 in onResume and drops by 500 on each tick.
     */
    private int timeout;
    private TextView statusText, countText;
    private Bitmap graphBitmap;
    private ProgressBar smileProgress;
    private ImageView smileResponse;
    private FaceTracker faceTracker;
    /**
     * One slot per elapsed second. x holds the graph height offset (0 means the largest smile),
     * and y equal to 50 marks that the slot was sampled.
     */
    private final ArrayList<Point> points = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        // 300×50 pixels gives 30 columns 10 px wide, one per second, and a height that matches the
        // 0–49 offsets stored in points.
        graphBitmap = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);

        // The progress is the whole seconds left: timeout 29500 gives 29, 500 gives 0, and the
        // next tick reaches 0 and navigates back, which triggers onPause and the save.
        countdownTask = () -> {
            timeout -= 500;
            if (timeout <= 0)
                activity.onBackPressed();
            else {
                smileProgress.setProgress(timeout / 1000);
                drawGraph();
                activity.handler.postDelayed(countdownTask, 500);
            }
        };

    }

    /**
     * Redraws every elapsed, sampled second as a bar from its offset down to the bottom. The bar
     * is stacked in 10-pixel colour bands: 40–50, 30–40, 20–30, 10–20 and 0–10. For example, an
     * offset of 25 fills 40–50 and 30–40 completely and 25–30 in the third colour. Unsampled
     * seconds stay transparent.
     */
    private void drawGraph() {

        graphBitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(graphBitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // 30 minus the progress is the number of elapsed seconds; at 12 seconds left, columns 0
        // through 17 are considered.
        for (int i = 0; i < (30 - smileProgress.getProgress()); i++) {

            boolean valid = i < points.size() && points.get(i).y == 50;

            if (!valid)
                continue;

            paint.setColor(0xFF536DFE);

            int found = points.get(i).x;

            if (found > 40) {

                canvas.drawRect(i * 10F, found, (i + 1) * 10F, 50, paint);

            } else {

                canvas.drawRect(i * 10F, 40, (i + 1) * 10F, 50, paint);

                paint.setColor(0xFF448AFF);

                if (found > 30) {

                    canvas.drawRect(i * 10F, found, (i + 1) * 10F, 40, paint);

                } else {

                    canvas.drawRect(i * 10F, 30, (i+1) * 10F, 40, paint);

                    paint.setColor(0xFF69F0AE);

                    if (found > 20) {

                        canvas.drawRect(i * 10F, found, (i+1) * 10F, 30, paint);

                    } else {

                        canvas.drawRect(i * 10F, 20, (i+1) * 10F, 30, paint);

                        paint.setColor(0xFF8AED60);

                        if (found > 10) {

                            canvas.drawRect(i * 10F, found, (i+1) * 10F, 20, paint);

                        } else {

                            canvas.drawRect(i * 10F, 10, (i+1) * 10F, 20, paint);

                            paint.setColor(0xFFffeb3b);

                            canvas.drawRect(i * 10F, found, (i+1) * 10F, 10, paint);

                        }
                    }
                }
            }
        }

        smileResponse.setImageBitmap(graphBitmap);

        countText.setText(Integer.toString(smileProgress.getProgress()));

    }

    // ------ overridden Fragment methods ------

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.frag_smile_session,
                container, false);

        preview = (CameraSourcePreview) v.findViewById(R.id.preview);
        overlay = (GraphicOverlay) v.findViewById(R.id.faceOverlay);
        statusText = (TextView) v.findViewById(R.id.txt_status);
        countText = (TextView) v.findViewById(R.id.txt_cnt);
        smileResponse = (ImageView) v.findViewById(R.id.result);
        smileProgress = (ProgressBar) v.findViewById(R.id.progress);
        // The maximum of 30 matches the 30000 ms timeout counted in whole seconds.
        smileProgress.setMax(30);

        SwitchCompat switchCompat = (SwitchCompat) v.findViewById(R.id.sw_extra_fun);
        // faceTracker is assigned during createCameraSource below, before any user can toggle the
        // switch.
        switchCompat.setOnCheckedChangeListener((button, checked) -> faceTracker.extraFun = checked);

        // This must run after overlay and statusText are found, because the face detector setup
        // passes overlay to FaceTracker and may write to statusText.
        createCameraSource();

        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the inherited menu items so that no actions are offered during a session.
        menu.clear();
    }

    private void createCameraSource() {

        Context context = activity.getApplicationContext();

        FaceDetector detector = createFaceDetector(context);

        int facing = CameraSource.CAMERA_FACING_FRONT;

        // A 640×480 front-camera preview at a requested 60 fps, feeding frames to the face
        // detector.
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(640, 480)
                .setFacing(facing)
                .setRequestedFps(60.0f)
                .setAutoFocusEnabled(true)
                .build();

    }

    @Override
    public void onPause() {
        super.onPause();

        activity.unlockAppBar(getView());

        preview.stop();

        activity.handler.removeCallbacks(countdownTask);

        // Each elapsed second becomes 50 minus its offset, so a smile probability of 1 gives 50
        // and 0 gives 1; a second with no face gives -1.
        ArrayList<Integer> values = new ArrayList<>();

        for (int i = 0; i < 30 - smileProgress.getProgress(); i++) {

            if (points.get(i).y == 50)
                values.add(50 - points.get(i).x);
            else
                values.add(-1);
        }

        // The count is the elapsed seconds, sampled or not, so a session is only saved when it ran
        // more than 10 seconds.
        if (values.size() > 10) {

            Smile smile = new Smile(values, "");
            DbPaths.saveSmile(smile, activity.currentUser.getUid());

            DbPaths.logExperience(activity, 83, 5,
                    activity.currentUser.getUid());

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        activity.hideFab();

        activity.lockClosedAppBar(getView().findViewById(R.id.topLayout));

        activity.setTitleText(getString(R.string.smile_session));

        // Adds 31 slots (indexes 0–30), because onFaceUpdate can index 30 once the progress
        // reaches 0.
        points.clear();

        for (int i = 0; i <= 30; i++) {
            points.add(new Point());
        }

        smileProgress.setProgress(30);

        startCamera();

        timeout = 30000;

        activity.handler.postDelayed(countdownTask, 500);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        activity.getInfoWeb().smileSessions++;

    }

    //==============================================================================================
    // Face tracker
    //==============================================================================================

    /**
     * Creates the face detector that reports the largest face to the face tracker.
     */
    private FaceDetector createFaceDetector(Context context) {

        // Classification is needed for smile probabilities. Prominent-face-only mode and a 0.35
        // minimum face size limit detection to a large face.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(true)
                .setMinFaceSize(0.35f)
                .build();

        Tracker<Face> tracker = new FaceTracker(overlay, this);
        faceTracker = (FaceTracker) tracker;

        // LargestFaceFocusingProcessor passes only the largest face to FaceTracker, which reports
        // it back through this fragment's FaceListener callback.
        detector.setProcessor(
                new LargestFaceFocusingProcessor.Builder(detector, tracker)
                        .build());

        if (!detector.isOperational()) {

            // The detector's native libraries are not available yet.
            Log.w("Alive", "Face detector dependencies are not yet available.");

            statusText.setText(R.string.face_dect_loading);

            // Check for low storage.
            IntentFilter lowStorageFilter =
                    new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);

            // Registering with a null receiver returns the current sticky low-storage broadcast,
            // so a non-null result means the device is currently low on storage.
            boolean hasLowStorage = activity
                    .registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {

                activity.showLongMessage(getString(R.string.low_storage_error));

                Log.w("Alive", getString(R.string.low_storage_error));

            }
        }

        return detector;

    }

    /**
     * Starts the camera source, if it exists.
     */
    private void startCamera() {

        int code = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(
                    activity.getApplicationContext());

        // If Play Services is unavailable, the resolution dialog (request code 9001) is shown when
        // one exists, but the code still goes on to try starting the preview.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability
                    .getInstance()
                    .getErrorDialog(activity, code,
                            9001);
            if (dlg != null)
                dlg.show();
        }

        if (cameraSource != null) {
            try {
                preview.start(cameraSource, overlay);
            } catch (IOException e) {
                Log.e("Alive", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Callback from FaceTracker with an updated face.
     */
    @Override
    public void onFaceUpdate(Face face) {

        // Writes into the slot for the current second; the progress starts at 30, so the first
        // slot written is 0.
        float smileProbability = face.getIsSmilingProbability();

        int i = 30 - smileProgress.getProgress();

        // A probability of 0.8 gives (int)(49 × 0.2) = 9, a tall bar; 0 gives 49, the shortest
        // bar. Later callbacks in the same second overwrite the slot.
        points.get(i).x = (int) (49 * (1 - smileProbability));
        points.get(i).y = 50;

        // The sample is stored before this early return, so only the status text is skipped when
        // the probability repeats.
        if (lastSmileProbability == smileProbability)
            return;

        // Thresholds choose one of five messages and colours, from above 0.6 down to 0.1 or less.
        // The colours match the graph bands.
        if (smileProbability > 0.6f) {
            statusText.setTextColor(0xFFffeb3b);
            statusText.setText(R.string.STR_SMILE_5);
        } else if (smileProbability > 0.4f) {
            statusText.setTextColor(0xFF8AED60);
            statusText.setText(R.string.STR_SMILE_4);
        } else if (smileProbability > 0.3f) {
            statusText.setTextColor(0xFF69F0AE);
            statusText.setText(R.string.STR_SMILE_3);
        } else if (smileProbability > 0.1f) {
            statusText.setTextColor(0xFF448AFF);
            statusText.setText(R.string.STR_SMILE_2);
        } else {
            statusText.setTextColor(0xFF536DFE);
            statusText.setText(R.string.STR_SMILE_1);
        }

        lastSmileProbability = smileProbability;

    }

}
