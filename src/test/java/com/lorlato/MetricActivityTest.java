/*
 * Robolectric tests for MetricActivity. The unit spinner's choice is written to "unidades_medida"
 * and sets the ACTUALIZAR_PREFERENCIAS result. The boton_init continue button is visible and
 * finishes the activity only when the activity is started with the boolean extra "Init".
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MetricActivityTest {

    // Job 14: metric/imperial spinner saves unidades_medida; with Init the continue button finishes
    @Test
    public void imperialYContinuar() {
        MetricActivity act = Robolectric.buildActivity(MetricActivity.class,
                new Intent().putExtra("Init", true)).setup().get();
        ListView lista = act.findViewById(R.id.lista);
        // A ListView has no child views until it is measured and laid out, so getChildAt(0) would
        // return null without these two calls.
        lista.measure(1080, 1920);
        lista.layout(0, 0, 1080, 1920);
        Spinner sp = lista.getChildAt(0).findViewById(R.id.spinner);
        assertEquals(act.getString(R.string.metrico), sp.getAdapter().getItem(0));
        assertEquals(act.getString(R.string.imperial), sp.getAdapter().getItem(1));
        // Index 1 is the imperial entry checked above. Idling the main looper lets the spinner's
        // selection callback run before the preferences are read.
        sp.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, act.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("unidades_medida", 0));
        assertEquals(MetricActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(act).getResultCode());
        View boton = act.findViewById(R.id.boton_init);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        assertTrue(act.isFinishing());
    }

    // Without Init the continue button stays hidden
    @Test
    public void sinInitSinBoton() {
        MetricActivity act = Robolectric.buildActivity(MetricActivity.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.boton_init).getVisibility());
    }
}
