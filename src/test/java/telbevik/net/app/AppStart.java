/*
 * Launches the app once under Robolectric on a fixed 360x640dp xhdpi screen, checks what Home
 * loaded and saves Home's screen as a PNG. It seeds the saved preferences, starts MainActivity,
 * waits for it to finish and follows the activity it started to Home. It then checks the session
 * and settings values and draws Home's window into a bitmap. ShopServer on port 8089 is started
 * before any activity is built.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.cart.AppConfig;
import shopserver.ShopServer;

/**
 * The start command (mvn -q test -Dtest=AppStart): starts the backend replacement, launches the app's
 * launcher MainActivity with a saved session, follows it to Home (session and shop settings loaded)
 * and saves Home's screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void launchToHome() throws Exception {
        // Started first so that port 8089 is serving before MainActivity runs.
        ShopServer.ensureStarted(8089);
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // uid and cityId form the saved session. commit writes synchronously, so MainActivity can
        // read the values as soon as it starts.
        settings.edit().putString("uid", "5").putString("cityId", "1001").commit();
        // With appintro false the launcher skips Act_AppIntro; ContentTest shows the intro appears
        // when this key is unset.
        RuntimeEnvironment.getApplication().getSharedPreferences("shinaweb", Context.MODE_PRIVATE).edit().putBoolean("appintro", false).commit();
        // Reset to the guest value "0", so the later check for "5" proves the app loaded the saved
        // uid and did not keep a value left by another test.
        AppConfig.userId = "0";
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreensTest.await(splash::isFinishing);
        Home home = ScreensTest.follow(splash, Home.class);
        assertEquals("5", AppConfig.userId);
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("250000", settings.getString("kif", ""));
        assertEquals(1, settings.getInt("op_kifpul", 0));
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.title_toolbar)).getText().toString());

        View screen = home.getWindow().getDecorView();
        float density = home.getResources().getDisplayMetrics().density;
        // At xhdpi the density is 2.0, so the screen is 720x1280 pixels. Measuring and laying out
        // at exactly that size gives the view tree a size to draw into.
        int width = Math.round(360 * density), height = Math.round(640 * density);
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // Creates target first in case it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails. The quality value 100 has no effect on
            // lossless PNG.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Home reached; screen saved to " + png.getAbsolutePath());
    }
}
