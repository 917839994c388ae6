/*
 * Drives a first-run session end to end under native graphics so that views really draw. Each
 * activity is built from the intent the previous one started, and the sign-in request is answered
 * by hand. Every capture goes through save, whose shot counter numbers the files in call order:
 * onboarding 01–03, login 04, sign-in 05, loading 06, main 07.
 */
package com.jalbemex.alive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the program the way the launcher does, under Robolectric as its host: ActivityLogin on a
 * first run, through the onboarding pages to the login screen, sign-in on the auth stand-in's
 * screen, then ActivityMain. Each screen reached is written to target/screens/NN-name.png.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Counts the screens saved so far; save pre-increments it, so numbering starts at 01.
     */
    private int shot;

    @Test
    public void run() throws IOException {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        idle(0);
        for (int page = 1; page <= 3; page++) {
            save(login, "onboarding-" + page);
            // Clicking the page's root view advances onboarding; idle(0) then runs the posted
            // fragment change before the next capture.
            login.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                    .getView().performClick();
            idle(0);
        }
        save(login, "login");

        login.findViewById(R.id.btn_login).performClick();
        // This request intent both starts the sign-in activity and later routes the result back to
        // ActivityLogin.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent)
                .setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("ann@example.org");
        save(signIn, "sign-in");
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The 300 ms wait lets the loading screen appear for its capture; the further 3000 ms lets
        // loading end and start ActivityMain.
        idle(300);
        save(login, "loading");
        idle(3000);

        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle(500);
        save(main, "main");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> target/screens");
    }
}
