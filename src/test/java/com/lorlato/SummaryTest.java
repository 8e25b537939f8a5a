/*
 * Checks FinalizarActividad for the training saved in @Before: the date title, a statistics tab
 * and a series tab, the per-series columns, and which row each highlight button shades. Another
 * test opens N = 2 and expects zero totals and no series rows. The last test checks that the rate
 * prompt comes before the pro prompt, and that each "never" button clears its own flag in
 * MisPreferencias.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Before
    public void datos() {
        EntrenosGuardados.tablas();
        EntrenosGuardados.grabarPrimero();
    }

    /**
     * Builds the summary for N = 1 with the given extras merged in, then idles the main looper.
     * Work posted during setup, such as fragment content or a prompt dialog, is then done before
     * any assertion.
     */
    private FinalizarActividad abrir(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinalizarActividad.class).putExtra("N", 1);
        FinalizarActividad a = Robolectric.buildActivity(FinalizarActividad.class, i.putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Returns the index of the single row whose background is a ColorDrawable of
     * R.color.sombreado, or -1 when no row is shaded. A second shaded row fails the assertion
     * inside the loop.
     */
    private int sombreada(ListView lista) {
        int sombra = ContextCompat.getColor(lista.getContext(), R.color.sombreado), n = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View f = EntrenosGuardados.fila(lista, i);
            if (f.getBackground() instanceof ColorDrawable && ((ColorDrawable) f.getBackground()).getColor() == sombra) {
                assertEquals(-1, n);
                n = i;
            }
        }
        return n;
    }

    // job 3: date header, the two tabs, the training's statistics, series columns and the three highlights
    @Test
    public void summaryShowsDateStatisticsAndSeries() {
        FinalizarActividad a = abrir(new Intent());
        assertEquals("05/03/24 10:30", ((TextView) a.findViewById(R.id.titulo_finalizar)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(EntrenosGuardados.s(R.string.estadisticas), tabs.getTabAt(0).getText().toString());
        assertEquals(EntrenosGuardados.s(R.string.series), tabs.getTabAt(1).getText().toString());
        EstadisticasFragment est = EntrenosGuardados.fragmento(a, EstadisticasFragment.class);
        // The expected values fit together: 120 jumps = 50 + 30 + 40 over 3 series, with a record
        // of 50 and 40.0 jumps per series. Jumped time is 40 + 60 + 20 = 120 s, cadence is 120
        // jumps over 2 minutes = 60.0, and 3.75 kcal / 3 = 1.25 per series.
        assertEquals(Arrays.asList(EntrenosGuardados.s(R.string.saltos_totales_est) + " 120",
                EntrenosGuardados.s(R.string.tiempo_total_est) + " 0h 2m 15s", EntrenosGuardados.s(R.string.tiempo_saltado_est) + " 0h 2m 0s",
                EntrenosGuardados.s(R.string.kcal_est) + " 3.75", EntrenosGuardados.s(R.string.serie_record_est) + " 50",
                EntrenosGuardados.s(R.string.n_serie_est) + " 3", EntrenosGuardados.s(R.string.cadencia_media_est) + " 60.0",
                EntrenosGuardados.s(R.string.media_saltos_serie_est) + " 40.0", EntrenosGuardados.s(R.string.media_kcal_serie_est) + " 1.25"),
                EntrenosGuardados.textos(est.getListView()));

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        IntervalosFragment inter = EntrenosGuardados.fragmento(a, IntervalosFragment.class);
        ListView lista = inter.getListView();
        assertEquals(3, lista.getAdapter().getCount());
        // Columns are series number, jumps, duration and cadence. Each cadence is jumps per minute
        // of its duration, for example 50 × 60 / 40 = 75 and 40 × 60 / 20 = 120.
        String[][] esperado = {{"1", "50", "40", "75"}, {"2", "30", "60", "30"}, {"3", "40", "20", "120"}};
        for (int i = 0; i < 3; i++) {
            View f = EntrenosGuardados.fila(lista, i);
            int[] ids = {R.id.n_serie, R.id.saltos, R.id.duracion, R.id.cadencia};
            for (int k = 0; k < 4; k++) {
                assertEquals(esperado[i][k], ((TextView) f.findViewById(ids[k])).getText().toString());
            }
        }
        // The jumps highlight is active at first and marks row 0, which has the most jumps (50).
        // Duration then marks row 1 (60), cadence marks row 2 (120), and jumps again goes back to
        // row 0.
        assertEquals(0, sombreada(lista));
        inter.getView().findViewById(R.id.button_duracion).performClick();
        assertEquals(1, sombreada(inter.getListView()));
        inter.getView().findViewById(R.id.button_cadencia).performClick();
        assertEquals(2, sombreada(inter.getListView()));
        inter.getView().findViewById(R.id.button_saltos).performClick();
        assertEquals(0, sombreada(inter.getListView()));
        // Row 1 still holds 30 jumps, so highlighting only shades a row and leaves the order of
        // the series unchanged.
        assertEquals("30", ((TextView) EntrenosGuardados.fila(inter.getListView(), 1).findViewById(R.id.saltos)).getText().toString());
    }

    // job 3: a training with no series rows opens with zero totals and an empty series tab
    @Test
    public void summaryOfTrainingWithoutSeries() {
        FinalizarActividad a = Robolectric.buildActivity(FinalizarActividad.class,
                new Intent(RuntimeEnvironment.getApplication(), FinalizarActividad.class).putExtra("N", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EstadisticasFragment est = EntrenosGuardados.fragmento(a, EstadisticasFragment.class);
        // Index 1 of the statistics list is the total time, expected to read zero here.
        assertEquals(EntrenosGuardados.s(R.string.tiempo_total_est) + " 0h 0m 0s", EntrenosGuardados.textos(est.getListView()).get(1));
        IntervalosFragment inter = EntrenosGuardados.fragmento(a, IntervalosFragment.class);
        assertEquals(0, inter.getListView().getAdapter().getCount());
        // Choosing the duration highlight on an empty series list must add no rows and must not
        // fail.
        inter.getView().findViewById(R.id.button_duracion).performClick();
        assertEquals(0, inter.getListView().getAdapter().getCount());
    }

    // job 3: the rate prompt wins over the pro prompt; each "never" button stores its preference
    @Test
    public void ratePromptThenProPromptStoreNever() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0);
        // Both flags are stored as true first, so the "never" buttons can be seen to clear them in
        // the same preferences file.
        prefs.edit().putBoolean("recordar", true).putBoolean("recordar_pro", true).commit();
        abrir(new Intent().putExtra("recordar", true).putExtra("recordar_pro", true));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(EntrenosGuardados.s(R.string.titulo_puntuar), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The neutral button on the rate prompt clears only recordar and keeps recordar_pro true,
        // so the pro prompt can still appear next time.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("recordar", true));
        assertTrue(prefs.getBoolean("recordar_pro", false));

        // Opening again with only the recordar_pro extra shows the pro prompt, and its neutral
        // button clears recordar_pro.
        abrir(new Intent().putExtra("recordar_pro", true));
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(EntrenosGuardados.s(R.string.titulo_version_pro), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("recordar_pro", true));
    }
}
