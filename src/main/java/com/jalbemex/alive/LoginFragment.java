/*
 * Signs the user in through FirebaseUI and then loads their data while a progress bar and rotating
 * messages play. The button starts the sign-in activity with request code 100. A successful result
 * calls startDataLoad, which starts a read of the playing node and a separate profile read.
 * LoginQueryListener then chains five more reads one after another, and UserProfileListener
 * handles the profile. Each finished read adds 15 through advanceProgress. A ticker posted every
 * 200 ms on the activity's handler opens the next screen once progress reaches 100.
 */
package com.jalbemex.alive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;

/**
 * Экран входа
 */

public class LoginFragment extends Fragment {

    /**
     * Resource ids of the messages that the ticker cycles through while data loads.
     */
    static private final int[] loadingMessages = {R.string.load1, R.string.load2, R.string.load3};

    // данные
    int queryIndex;
    DatabaseReference[] queries;
    DatabaseReference profileQuery;
    com.google.firebase.database.ValueEventListener valueListener;

    private ProgressBar progressBar;
    private TextView loadingLabel;
    private View loginButton;
    private Runnable progressTicker;
    private int loadingStep;
    ActivityLogin activity;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login, container, false);
        activity = (ActivityLogin) getActivity();
        analytics = FirebaseAnalytics.getInstance(activity);

        TextView tlp   = view.findViewById(R.id.lbl_privacy);
        loadingLabel   = view.findViewById(R.id.lbl_loading);
        progressBar    = view.findViewById(R.id.progress_load);
        tlp.setText(DialogUtils.toHtmlText(getString(R.string.app_privacy_policy)));
        tlp.setMovementMethod(LinkMovementMethod.getInstance());

        // события элементов экрана
        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            // The current theme setting must be a valid index into ResourceIds.styleIds.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(Arrays.asList(
                                    new AuthUI.IdpConfig.EmailBuilder().build(),
                                    new AuthUI.IdpConfig.GoogleBuilder().build()))
                            .setTheme(ResourceIds.styleIds[activity.settings.theme])
                            .build(),
                    100
            );
        });

        // === ДЕЙСТВИЕ ===
        loadingStep = -1;
        // Each tick shows the next message and reposts itself until progress is no longer below
        // 100. For example, steps 0, 1, 2 and 3 show load1, load2, load3 and load1 again. Starting
        // loadingStep at -1 makes the first pre-increment land on index 0.
        progressTicker = () -> {
            if (progressBar.getProgress() < 100) {
                loadingLabel.setText(loadingMessages[++loadingStep % loadingMessages.length]);
                activity.handler.postDelayed(progressTicker, 200);
            } else {
                activity.openNextScreen();
            }
        };
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must match the request code passed to startActivityForResult in the login button
        // handler.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                startDataLoad();
            } else {
                // A cancelled or failed sign-in only shows a message, and the login button stays
                // visible for another try.
                activity.showSnackbar(getString(R.string.login_fail));
            }
        }
    }

    /**
     * Начать считывание данных объявленными запросами
     */
    private void startDataLoad() {
        activity.user = DbPaths.getCurrentUser();
        // Without a current user nothing is loaded and the ticker is never started.
        if (activity.user != null) {
            // показать скопрокрутку
            loadingLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            getView().findViewById(R.id.lottie_animation).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lbl_privacy).setVisibility(View.GONE);
            progressBar.setProgress(0);

            // обработчик первого чтения
            valueListener = new LoginQueryListener(this);

            // Задать email пользователя
            DbPaths.userEmailsRef().child(activity.user.getUid()).child("email").setValue(activity.user.getEmail());

            // и вот запросы, их массив
            queryIndex = 0;
            // LoginQueryListener reads these in order after the playing read, and queryIndex
            // points at the next entry to start. The array must be set before the first read
            // below, because that read's callback uses it.
            queries = new DatabaseReference[]{
                    DbPaths.badgesCountRef(activity.user.getUid()),
                    DbPaths.moodRef(activity.user.getUid()),
                    DbPaths.activitiesRef(activity.user.getUid()),
                    DbPaths.expCatRef(activity.user.getUid()),
                    DbPaths.expDayRef(activity.user.getUid()),
            };

            // первое чтение, дальше запросы идут по цепочке
            DbPaths.playingRef(activity.user.getUid()).addListenerForSingleValueEvent(valueListener);

            // Читаем данные профиля
            profileQuery = DbPaths.profileRef(activity.user.getUid());
            profileQuery.addListenerForSingleValueEvent(new UserProfileListener(this));

            // Анимация прогресс-бара
            activity.handler.postDelayed(progressTicker, 200);
        }
    }

    /**
     * Прибавить % к прогресс-бару (thread safe)
     */
    void advanceProgress() {
        synchronized (this) {
            // The six chained callbacks reach 90, which is still below the ticker's limit of 100.
            // The profile callback's step brings the requested value to 105, so the next screen
            // opens only after all seven reads have reported.
            progressBar.setProgress(progressBar.getProgress() + 15);
        }
    }

}
