/*
 * Takes the activity class from the package manager's launch intent instead of naming it, so it
 * follows whatever the manifest marks as the launcher. The same intent is handed to the built
 * activity. After the activity settles, only rows that ListView made into child views are printed,
 * and the PNG is drawn from the decor view at its laid-out size.
 */
package com.lorlato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (mvn -B test -Pstart), not a test: runs the app in its host as the launcher does,
 * prints the rows of the home screen and saves the window as target/home.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorlato");
        Class<? extends Activity> clase = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(clase, launcher).setup().get();
        // Twenty rounds of running main-looper work and sleeping 100 ms give about two seconds for
        // work posted after setup, including work that other threads post back, before the screen
        // is read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View ventana = activity.getWindow().getDecorView();
        ListView lista = (ListView) activity.findViewById(R.id.lista);
        System.out.println("Started " + clase.getSimpleName() + ":");
        // getChildCount counts only rows laid out as child views, so rows beyond the window are
        // not printed.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView fila = (TextView) lista.getChildAt(i).findViewById(R.id.Itemname);
            System.out.println("  row " + i + ": " + fila.getText());
        }
        // Native graphics mode makes draw produce real pixels. The bitmap matches the decor view's
        // size, so createBitmap throws if the window has zero width or height.
        Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(imagen));
        // The relative path resolves against the process working directory, which must already
        // contain target.
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Window saved as target/home.png");
    }
}
