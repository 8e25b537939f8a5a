/*
 * Robolectric tests for PantallaActivity and for how SaltandoActivity applies the stored screen
 * settings. Row 0 holds the keep-screen-on switch, saved as "habilitar_pantalla". Row 1 holds the
 * brightness SeekBar, saved as "brillo_pantalla" when tracking stops. Each check rebuilds the row
 * with getView so it reflects the current preferences. The second test writes the preferences
 * first and then launches SaltandoActivity to read its window attributes.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PantallaActivityTest {
    /**
     * Same "MisPreferencias" file the activities use, so what the test writes here is what they
     * read.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    // Job 12: keep-screen-on switch saved, brightness bar enabled only with it and saved on release
    @Test
    public void pantallaYBrillo() {
        PantallaActivity act = Robolectric.buildActivity(PantallaActivity.class).setup().get();
        ListView lista = act.findViewById(R.id.lista);
        assertFalse(lista.getAdapter().getView(1, null, lista).findViewById(R.id.mySeekbar).isEnabled());
        ((Switch) lista.getAdapter().getView(0, null, lista).findViewById(R.id.mySwitch)).performClick();
        assertTrue(prefs.getBoolean("habilitar_pantalla", false));
        // A fresh row view is needed because the one checked before the click was built while the
        // switch was off.
        SeekBar barra = lista.getAdapter().getView(1, null, lista).findViewById(R.id.mySeekbar);
        assertTrue(barra.isEnabled());
        barra.setProgress(50);
        // The shadow exposes the bar's listener so a finished drag can be simulated; the value
        // saved is the bar's progress at release, 50.
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
        assertEquals(50, prefs.getInt("brillo_pantalla", -1));
        // a tap on the thumb without moving it keeps the value the bar shows
        barra = lista.getAdapter().getView(1, null, lista).findViewById(R.id.mySeekbar);
        // The rebuilt bar starts at the saved 50. A start and stop with no change must leave 50,
        // not some default.
        shadowOf(barra).getOnSeekBarChangeListener().onStartTrackingTouch(barra);
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
        assertEquals(50, prefs.getInt("brillo_pantalla", -1));
        ((Switch) lista.getAdapter().getView(0, null, lista).findViewById(R.id.mySwitch)).setChecked(false);
        assertFalse(prefs.getBoolean("habilitar_pantalla", true));
        assertFalse(lista.getAdapter().getView(1, null, lista).findViewById(R.id.mySeekbar).isEnabled());
    }

    // Screen settings are applied to the recording screen's window only when enabled
    @Test
    public void aplicadoAlGrabar() {
        prefs.edit().putBoolean("habilitar_pantalla", true).putInt("brillo_pantalla", 50).commit();
        WindowManager.LayoutParams lp = Robolectric.buildActivity(SaltandoActivity.class).setup().get().getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A stored brightness of 50 becomes a window screenBrightness of 0.5, the stored value
        // over 100.
        assertEquals(0.5f, lp.screenBrightness, 0.001f);
        prefs.edit().putBoolean("habilitar_pantalla", false).commit();
        lp = Robolectric.buildActivity(SaltandoActivity.class).setup().get().getWindow().getAttributes();
        // With the switch off, the flag must be absent even though brillo_pantalla is still 50
        // from the first write.
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
