/*
 * Robolectric tests of SaltandoActivity's controls, using Saltador to run the activity together
 * with its service and to feed jumps. Tests click empezarCrono to start and again to pause. They
 * then check the on-screen counters, the PR and series tables, the dialogs shown, and the activity
 * or service started next. dialogo and pulsar act on the most recently shown AlertDialog and idle
 * the main looper so the button's handler has run. instrumentedPackages makes Robolectric
 * instrument the app's own classes too.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorlato")
public class SaltandoActivityTest {

    static AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // job 2: record two series, pause, see the counts, finish into PR and the summary
    public void registraYFinaliza() {
        Saltador s = new Saltador();
        s.pulsar(R.id.empezarCrono);
        s.series(5, 3);
        s.pulsar(R.id.empezarCrono);
        // After series of 5 and 3, asquerosillo1 shows their sum 8, asquerosillo2 the last series
        // 3, asquerosillo3 the larger 5, and asquerosillo4 a positive number.
        assertEquals("8", s.pantalla(R.id.asquerosillo1));
        assertEquals("3", s.pantalla(R.id.asquerosillo2));
        assertEquals("5", s.pantalla(R.id.asquerosillo3));
        assertTrue(Double.parseDouble(s.pantalla(R.id.asquerosillo4)) > 0);
        s.pulsar(R.id.finalizarSaltos);
        // Finishing writes a PR row for this first training with 5 + 3 = 8 jumps.
        Cursor c = Saltador.q("SELECT N_entrenos_totales, N_saltos_totales FROM PR");
        assertEquals(1, c.getInt(0));
        assertEquals(8, c.getInt(1));
        Intent i = shadowOf(s.act).getNextStartedActivity();
        assertEquals(FinalizarActividad.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("N", 0));
        // The summary opens with training number 1 and banner true, and the recording screen
        // closes.
        assertTrue(i.getBooleanExtra("banner", false));
        assertTrue(s.act.isFinishing());
    }

    @Test // guardar_records: totals add and maxima keep the larger over two trainings
    public void recordsSumanYGuardanMaximos() {
        // Two trainings run in turn over one database: training 1 with a single series of 5,
        // training 2 with series of 3 and 4.
        for (int[] series : new int[][]{{5}, {3, 4}}) {
            Saltador s = new Saltador();
            s.pulsar(R.id.empezarCrono);
            s.series(series);
            s.pulsar(R.id.empezarCrono);
            s.pulsar(R.id.finalizarSaltos);
        }
        // Per training this gives total jumps, latest elapsed time since start, summed series
        // time, largest kcal and longest series.
        Cursor e = Saltador.q("SELECT sum(Saltos), max(t_desde_inicio), sum(t_inter), max(kcal), max(t_inter)"
                + " FROM series GROUP BY N_entreno ORDER BY N_entreno");
        long[] t = new long[2], ts = new long[2];
        double[] k = new double[2], cad = new double[2];
        for (int n = 0; n < 2; n++, e.moveToNext()) {
            t[n] = e.getLong(1);
            ts[n] = e.getLong(2);
            k[n] = e.getDouble(3);
            // Cadence in jumps per minute of series time; for example 7 jumps in 3500 ms give 7 ×
            // 60000 / 3500 = 120.
            cad[n] = e.getInt(0) * 60000.0 / ts[n];
        }
        // Training 2 must be longer and burn more, so its maxima differ from the sums checked
        // below.
        assertTrue(t[1] > t[0] && k[1] > k[0]);
        Cursor c = Saltador.q("SELECT N_entrenos_totales, N_inter_totales, N_saltos_totales, t_bigbang, max_saltos_entreno,"
                + " max_t_entreno, max_saltos_serie, max_t_serie, t_total_saltado, kcal, max_kcal, max_cadencia_media FROM PR");
        // The two trainings must update one PR row, not append a row each.
        assertEquals(1, c.getCount());
        assertEquals(2, c.getInt(0));
        // Totals are 2 trainings, 1 + 2 = 3 series and 5 + 3 + 4 = 12 jumps. Below, the best
        // training has 7 jumps, from training 2, and the best series has 5, from training 1.
        assertEquals(3, c.getInt(1));
        assertEquals(12, c.getInt(2));
        assertEquals(t[0] + t[1], c.getLong(3));
        assertEquals(7, c.getInt(4));
        assertEquals(t[1], c.getLong(5));
        assertEquals(5, c.getInt(6));
        assertEquals(Saltador.q("SELECT max(t_inter) FROM series").getLong(0), c.getLong(7));
        assertEquals(ts[0] + ts[1], c.getLong(8));
        assertEquals(k[0] + k[1], c.getDouble(9), 1e-9);
        // The summed kcal must keep a fractional part, so it is not rounded to a whole number.
        assertNotEquals(Math.rint(c.getDouble(9)), c.getDouble(9), 1e-9);
        assertEquals(k[1], c.getDouble(10), 1e-9);
        assertEquals(Math.max(cad[0], cad[1]), c.getDouble(11), 1e-9);
    }

    @Test // a database past the memory limit offers deleting trainings or raising the limit
    public void limiteDeMemoria() {
        // A fresh database raises no dialog, first with the default limit and then with a limit of
        // 3000000.
        new Saltador();
        assertNull(ShadowDialog.getLatestDialog());
        Saltador.prefs().putInt("memoria", 3000000).commit();
        new Saltador();
        assertNull(ShadowDialog.getLatestDialog());
        // A limit of 1 is exceeded at every launch. Positive then opens MuestraSesiones and
        // negative opens MemoriaActivity, and both finish the activity.
        Saltador.prefs().putInt("memoria", 1).commit();
        int[] botones = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        Class<?>[] destinos = {MuestraSesiones.class, MemoriaActivity.class};
        for (int n = 0; n < 2; n++) {
            Saltador s = new Saltador();
            assertTrue(dialogo().isShowing());
            pulsar(botones[n]);
            assertEquals(destinos[n].getName(), shadowOf(s.act).getNextStartedActivity().getComponent().getClassName());
            assertTrue(s.act.isFinishing());
        }
    }

    @Test // back with unsaved jumps asks; yes deletes this training's series, no stays; without jumps back just leaves
    public void atrasConSaltosSinGuardar() {
        Saltador s = new Saltador();
        s.act.onBackPressed();
        assertTrue(s.act.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // A row from an earlier training 1 is planted, so the session that follows is numbered 2
        // and the delete can be shown to leave training 1 alone.
        Saltador.db().execSQL("INSERT INTO series (N_entreno, N_inter, Saltos) VALUES (1, 1, 7)");
        s = new Saltador();
        s.pulsar(R.id.empezarCrono);
        s.series(3);
        s.pulsar(R.id.empezarCrono);
        s.act.onBackPressed();
        TextView titulo = dialogo().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(s.act.getString(R.string.actividad_no_guardada), titulo.getText().toString());
        // Negative keeps the activity open and its saved series of 3.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(s.act.isFinishing());
        assertEquals(1, Saltador.q("SELECT * FROM series WHERE N_entreno = 2").getCount());
        s.act.onBackPressed();
        // Positive deletes only training 2's rows and then finishes.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(s.act.isFinishing());
        assertEquals(0, Saltador.q("SELECT * FROM series WHERE N_entreno = 2").getCount());
        assertEquals(1, Saltador.q("SELECT * FROM series WHERE N_entreno = 1").getCount());
    }

    @Test // settings open from the menu only while paused and are reloaded on ACTUALIZAR_PREFERENCIAS
    public void ajustesSoloEnPausa() {
        Saltador s = new Saltador();
        s.pulsar(R.id.empezarCrono);
        s.act.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        // While the timer is running, the menu item starts nothing.
        assertNull(shadowOf(s.act).getNextStartedActivityForResult());
        s.pulsar(R.id.empezarCrono);
        s.act.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        ShadowActivity.IntentForResult r = shadowOf(s.act).getNextStartedActivityForResult();
        assertEquals(ConfiguracionActivity.class.getName(), r.intent.getComponent().getClassName());
        Saltador.prefs().putBoolean("habilitar_pantalla", true).commit();
        // The ACTUALIZAR_PREFERENCIAS result makes the activity send the service an intent whose
        // estado extra is 4 and reapply the screen settings, here turning keep-screen-on on.
        shadowOf(s.act).receiveResult(r.intent, SaltandoActivity.ACTUALIZAR_PREFERENCIAS, null);
        assertEquals(4, shadowOf(s.act).getNextStartedService().getIntExtra("estado", 0));
        assertTrue((s.act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
