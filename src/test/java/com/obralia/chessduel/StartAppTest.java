/*
 * Starts MainActivity straight through Robolectric, without AppDriver or a chosen player, and
 * expects the app to come up signed in as Alice on the main screen with the drawer unlocked. It
 * then renders the window's decor view into a bitmap under native graphics mode, so real pixels
 * are drawn, and writes it as target/screen.png.
 */
package com.obralia.chessduel;

import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.obralia.chessduel.activities.MainActivity;
import com.obralia.chessduel.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does and saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsSignedInOnTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks left queued on the main looper after setup, which the fragment and
        // sign-in checks below depend on.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.getTopFragmentOnBackStack() instanceof MainFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.tvUser)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // Width and height come from the layout pass done by setup(); a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException. The quality value 100 is ignored for lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
