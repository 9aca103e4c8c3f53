package com.obralia.chessduel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.games.GamesServer;
import com.obralia.chessduel.activities.MainActivity;
import com.obralia.chessduel.factories.GameFactory;
import com.obralia.chessduel.helper.PreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user and the host would: starts MainActivity as a roster player of the
 * Play services stand-in, lets time pass, answers the host's screens and taps dialog buttons.
 */
public class AppDriver {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** A fresh games server and fresh app singletons; AsyncTasks run at once. */
    public static void resetApp() throws Exception {
        GamesServer.reset();
        for (Class<?> type : new Class<?>[]{PreferencesHelper.class, GameFactory.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    public static AppDriver start(String player) {
        return start(player, new Intent());
    }

    public static AppDriver start(String player, Intent intent) {
        System.setProperty(GamesServer.PROPERTY_PLAYER, player);
        AppDriver driver = new AppDriver();
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        driver.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        driver.activity = driver.controller.get();
        idle();
        return driver;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass and draws the screen, for what animates while it is drawn. */
    public void drawFrames(int frames) {
        for (int frame = 0; frame < frames; frame++) {
            wait(500);
            android.view.View decor = activity.getWindow().getDecorView();
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    public Fragment top() {
        return activity.getTopFragmentOnBackStack();
    }

    public <T> T top(Class<T> type) {
        return type.cast(top());
    }

    /** The host's answer to the screen the activity started last. */
    public void answer(Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    public void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Taps a button of the dialog shown last, and returns that dialog. */
    public static AlertDialog tapDialog(int whichButton) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(whichButton).performClick();
        idle();
        return dialog;
    }

    /** The dialog shown last with this title. */
    public static AlertDialog dialogTitled(String title) {
        AlertDialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    public void stop() {
        controller.pause().stop().destroy();
        idle();
    }
}
