/*
 * Stores three trainings, deletes training 2 from its summary screen, then checks the database and
 * the personal statistics screen. The fila helper reads one-row query results as strings, so
 * totals and maxima are compared as text. Totals must drop to trainings 1 and 3, while the PR
 * maxima, computed while training 2 still existed, stay unchanged.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    private static final String MAXIMOS = "SELECT max_saltos_entreno, max_t_entreno, max_saltos_serie, max_t_serie, max_kcal, max_cadencia_media FROM PR";

    /**
     * Fails unless the query returns exactly one row with no null column.
     */
    private String[] fila(String sql) {
        Cursor c = EntrenosGuardados.db.rawQuery(sql, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String[] v = new String[c.getColumnCount()];
        for (int i = 0; i < v.length; i++) {
            v[i] = c.getString(i);
            assertNotNull(v[i]);
        }
        c.close();
        return v;
    }

    // job 4 and borrarSesion: totals lose the deleted training (calories with decimals), maxima stay; job 7 shows the rest
    @Test
    public void deleteFromSummaryUpdatesRecordsScreens() {
        EntrenosGuardados.tablas();
        EntrenosGuardados.grabarPrimero();
        EntrenosGuardados.grabar(2, "06/03/24 18:00", 2.25, new int[]{90, 70000, 75000}, new int[]{60, 50000, 140000});
        EntrenosGuardados.grabar(3, "07/03/24 09:15", 1.25, new int[]{20, 10000, 12000}, new int[]{25, 15000, 30000});
        // Snapshot of the maxima before the deletion, compared after it.
        String[] maximos = fila(MAXIMOS);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinalizarActividad.class).putExtra("N", 2);
        FinalizarActividad a = Robolectric.buildActivity(FinalizarActividad.class, i).setup().get();
        // The favorite menu item on the summary opens a confirmation dialog, and its positive
        // button confirms.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FinalizarActividad.ACTIVIDAD_ELIMINADA, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("0", fila("SELECT count(*) FROM series WHERE N_entreno = 2")[0]);
        assertEquals("5", fila("SELECT count(*) FROM series")[0]);
        assertArrayEquals(maximos, fila(MAXIMOS));
        String[] tot = fila("SELECT N_entrenos_totales, N_inter_totales, N_saltos_totales, t_bigbang, t_total_saltado, kcal FROM PR");
        // Jumps: 120 + 45 = 165. Overall time adds each training's last t_desde_inicio, 135000 +
        // 30000. Jump time sums t_inter, 120000 + 25000 = 145000. kcal is compared numerically:
        // 3.75 + 2.5.
        assertArrayEquals(new String[]{"2", "5", "165", "165000", "145000"}, Arrays.copyOf(tot, 5));
        assertEquals(6.25, Double.parseDouble(tot[5]), 1e-9);

        RecordsActivity r = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = r.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(EntrenosGuardados.s(R.string.estadisticas), tabs.getTabAt(0).getText().toString());
        assertEquals(EntrenosGuardados.s(R.string.records), tabs.getTabAt(1).getText().toString());
        // 165 s shows as 0h 2m 45s. Cadence is 165 jumps over 145 s of jumping, times 60, rounded
        // to 68.28.
        assertEquals(Arrays.asList(EntrenosGuardados.s(R.string.n_entrenos_pers) + " 2", EntrenosGuardados.s(R.string.tiempo_total_pers) + " 0h 2m 45s",
                EntrenosGuardados.s(R.string.tiempo_saltado_pers) + " 0h 2m 25s", EntrenosGuardados.s(R.string.n_series_pers) + " 5",
                EntrenosGuardados.s(R.string.n_saltos_pers) + " 165", EntrenosGuardados.s(R.string.saltos_promedio_entreno_pers) + " 82.5",
                EntrenosGuardados.s(R.string.saltos_promedio_serie_pers) + " 33.0", EntrenosGuardados.s(R.string.cadencia_media_pers) + " 68.28",
                EntrenosGuardados.s(R.string.calorias_total_pers) + " 6.3", EntrenosGuardados.s(R.string.calorias_medias_pers) + " 3.15"),
                EntrenosGuardados.textos(EntrenosGuardados.fragmento(r, EstadisticasPersonalesFragment.class).getListView()));
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Records still come from training 2 (140 s, 150 jumps, a 70 s series of 90 jumps, 4.5
        // kcal), except cadence: training 3 did 45 jumps in 25 s, which is 108 per minute.
        assertEquals(Arrays.asList(EntrenosGuardados.s(R.string.entreno_mas_largo_seg) + " 0h 2m 20s",
                EntrenosGuardados.s(R.string.entreno_mas_largo_saltos) + " 150", EntrenosGuardados.s(R.string.serie_mas_larga_seg) + " 0h 1m 10s",
                EntrenosGuardados.s(R.string.serie_mas_larga_saltos) + " 90", EntrenosGuardados.s(R.string.calorias_max_entreno) + " 4.5",
                EntrenosGuardados.s(R.string.cadencia_max_entreno) + " 108.0"),
                EntrenosGuardados.textos(EntrenosGuardados.fragmento(r, RecordsFragment.class).getListView()));
    }
}
