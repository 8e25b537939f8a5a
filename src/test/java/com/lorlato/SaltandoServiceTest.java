/*
 * Robolectric tests of SaltandoService's jump counting and what follows from it, driven by
 * Saltador's accelerometer samples. Counting is checked through the rows written to series, the
 * local "Broadcast" intents gathered in avisos, and the activity's counters. Other tests cover
 * when the service stops listening after a pause, calories under different weights, units and
 * cadences, spoken notices and record tones. ultimo returns the "dato" extra of the last gathered
 * intent with a given "ID".
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Chronometer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorlato")
public class SaltandoServiceTest {
    /**
     * Filled in delivery order by the receiver registered in cuentaSaltosPorSerie.
     */
    final List<Intent> avisos = new ArrayList<>();

    Object ultimo(int id) {
        Object dato = null;
        // Later matches overwrite earlier ones, so the last broadcast with that ID wins; the
        // result is null when none arrived.
        for (Intent i : avisos) if (i.getIntExtra("ID", 0) == id) dato = i.getExtras().get("dato");
        return dato;
    }

    @Test // series separated by rest: jumps per series, one row each, broadcasts as the screen shows them
    public void cuentaSaltosPorSerie() {
        Saltador s = new Saltador();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { avisos.add(i); }
        }, new IntentFilter("Broadcast"));
        s.pulsar(R.id.empezarCrono);
        // Three series in one training with no pause pressed, so each row is written once that
        // series' rest is seen.
        s.series(3, 5, 4);
        Cursor c = Saltador.q("SELECT N_inter, Saltos, t_inter, kcal FROM series ORDER BY N_inter");
        assertEquals(3, c.getCount());
        for (int n : new int[]{3, 5, 4}) {
            // N_inter numbers the series 1, 2, 3 in order, which is the cursor position plus one.
            assertEquals(c.getPosition() + 1, c.getInt(0));
            assertEquals(n, c.getInt(1));
            assertTrue(c.getLong(2) > 0);
            c.moveToNext();
        }
        List<Object> records = new ArrayList<>();
        for (Intent i : avisos) if (i.getIntExtra("ID", 0) == 4) records.add(i.getExtras().get("dato"));
        // ID 4 is sent for 3 and 5 only, the series that beat the best so far; 4 does not beat 5.
        assertEquals(Arrays.asList(3, 5), records);
        // ID 2 ends at the total 12 and ID 3 at the last series 4, as on screen. ID 1 carries the
        // calories shown in asquerosillo4 and stored in the last row.
        assertEquals(12, ultimo(2));
        assertEquals(4, ultimo(3));
        assertEquals("12", s.pantalla(R.id.asquerosillo1));
        assertEquals("4", s.pantalla(R.id.asquerosillo2));
        assertEquals("5", s.pantalla(R.id.asquerosillo3));
        assertEquals(String.valueOf(ultimo(1)), s.pantalla(R.id.asquerosillo4));
        c.moveToLast();
        assertEquals(c.getDouble(3), (double) ultimo(1), 1e-9);
    }

    @Test // a pause during a series waits until the series is saved, then stops listening
    public void pausaEsperaFinDeSerie() {
        Saltador s = new Saltador();
        Chronometer crono = s.act.findViewById(R.id.chronometer);
        s.pulsar(R.id.empezarCrono);
        s.reposo();
        // Four swings after rest: the first is the start motion, leaving 3 jumps, and the pause
        // comes before the series' rest.
        s.oscilar(4, 12);
        s.pulsar(R.id.empezarCrono);
        long pausa = SystemClock.elapsedRealtime() - crono.getBase();
        // The pause is put off, so the listener stays registered and nothing is saved yet.
        assertTrue(shadowOf(s.sm).hasListener(s.svc));
        assertEquals(0, Saltador.q("SELECT * FROM series").getCount());
        s.reposo();
        assertFalse(shadowOf(s.sm).hasListener(s.svc));
        Cursor c = Saltador.q("SELECT Saltos, t_desde_inicio FROM series");
        assertEquals(3, c.getInt(0));
        // The saved elapsed time falls after the pause press and no later than now, so the row is
        // written when the rest ends, not at the press.
        assertTrue(c.getLong(1) > pausa && c.getLong(1) <= SystemClock.elapsedRealtime() - crono.getBase());
        // While paused, more motion adds no row.
        s.series(2);
        assertEquals(1, Saltador.q("SELECT * FROM series").getCount());
        s.pulsar(R.id.empezarCrono);
        s.series(2);
        // Here the series and its rest are already over. The pause 5 s later must still give the
        // row the chronometer's elapsed time at the press.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        s.pulsar(R.id.empezarCrono);
        assertFalse(shadowOf(s.sm).hasListener(s.svc));
        c = Saltador.q("SELECT Saltos, t_desde_inicio FROM series WHERE N_inter = 2");
        assertEquals(2, c.getInt(0));
        assertEquals(SystemClock.elapsedRealtime() - crono.getBase(), c.getLong(1));
    }

    @Test // a pause put off by a series with no kept jumps is carried out when it ends, not after the next start
    public void pausaTrasSerieVaciaNoCortaLaSiguiente() {
        Saltador s = new Saltador();
        s.pulsar(R.id.empezarCrono);
        s.reposo();
        s.pulsar(R.id.empezarCrono);
        // The put-off pause is followed at once by a new start. Both series after it must be
        // saved: 2 rows with 6 + 4 = 10 jumps.
        s.pulsar(R.id.empezarCrono);
        s.series(6, 4);
        s.pulsar(R.id.empezarCrono);
        Cursor c = Saltador.q("SELECT COUNT(*), SUM(Saltos) FROM series");
        assertEquals(2, c.getInt(0));
        assertEquals(10, c.getInt(1));
    }

    @Test // the speech language is set from a device locale that has no country
    public void vozConLocaleSinPais() {
        Locale previo = Locale.getDefault();
        // A Locale built from "es" alone has no country. The default is restored in finally so
        // later tests are not affected.
        Locale.setDefault(new Locale("es"));
        try {
            new Saltador().svc.onInit(TextToSpeech.SUCCESS);
            assertEquals(new Locale("es"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        } finally {
            Locale.setDefault(previo);
        }
    }

    @Test // calories follow the weight and, in imperial units, take it as pounds
    public void caloriasSiguenPesoYUnidades() {
        // Weight 65 then 130 in metric, then 130 with unidades_medida 1, the imperial choice.
        int[][] conf = {{65, 0}, {130, 0}, {130, 1}};
        double[] kcal = new double[3];
        for (int i = 0; i < 3; i++) {
            Saltador.prefs().putInt("peso", conf[i][0]).putInt("unidades_medida", conf[i][1]).commit();
            Saltador s = new Saltador();
            s.pulsar(R.id.empezarCrono);
            s.series(4);
            s.pulsar(R.id.empezarCrono);
            // Each new Saltador starts the next training in the shared database, so loop i reads
            // training i + 1.
            kcal[i] = Saltador.q("SELECT kcal FROM series WHERE N_entreno = " + (i + 1)).getDouble(0);
        }
        assertTrue(kcal[0] > 0);
        // Doubling the weight from 65 to 130 doubles the calories. Taking 130 as pounds gives
        // 0.453592 times the kilogram figure.
        assertEquals(2, kcal[1] / kcal[0], 1e-9);
        assertEquals(0.453592, kcal[2] / kcal[1], 1e-9);
        double[] porMs = new double[2];
        // Periods of 20 and 11 samples are 820 and 451 ms per swing, about 73 and 133 jumps a
        // minute.
        int[] periodo = {20, 11};
        for (int i = 0; i < 2; i++) {
            Saltador s = new Saltador();
            s.pulsar(R.id.empezarCrono);
            s.reposo();
            s.oscilar(9, periodo[i]);
            s.reposo();
            s.pulsar(R.id.empezarCrono);
            Cursor c = Saltador.q("SELECT kcal, t_inter FROM series WHERE N_entreno = " + (4 + i));
            // Dividing kcal by series time in ms removes the effect of the faster series being
            // shorter.
            porMs[i] = c.getDouble(0) / c.getLong(1);
        }
        // a faster cadence burns more per minute, as the rate table says
        assertTrue(porMs[1] > 1.05 * porMs[0]);
    }

    @Test // spoken notices come at the set counts and minutes, and none with the settings off
    public void avisosHablados() {
        for (boolean on : new boolean[]{true, false}) {
            // Notices every 2 jumps in a series, every 4 total jumps, every 1 minute, and at the
            // end of a series. The second round switches all four off.
            Saltador.prefs().putBoolean("avisar_saltos_bool", on).putInt("avisar_saltos", 2)
                    .putBoolean("avisar_saltos_totales_bool", on).putInt("avisar_saltos_totales", 4)
                    .putBoolean("avisar_segundos_bool", on).putInt("avisar_segundos", 1)
                    .putBoolean("habilitar_fin_serie", on).commit();
            Saltador s = new Saltador();
            s.pulsar(R.id.empezarCrono);
            s.reposo();
            // A minute passes during rest, before any jump, which gives the first notice, "1
            // minutes".
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            s.series(3, 1, 4);
            // Trace for 3, 1, 4. "2" comes at jump 2 and "3 jumps" at the end of series 1. "4
            // total jumps" comes on series 2's only jump, then "One jump". In series 3, "2" and
            // "4" come at jumps 2 and 4, where the total 8 also adds "8 total jumps", then "4
            // jumps".
            assertEquals(on ? Arrays.asList("1 minutes", "2", "3 jumps", "4 total jumps", "One jump", "2", "4",
                    "8 total jumps", "4 jumps") : Arrays.asList(),
                    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        }
    }

    @Test // record tones only with habilitar_records: short for a session best, long above PR's best series
    public void tonosDeRecord() {
        List<MediaPlayer> tonos = new ArrayList<>();
        // Every MediaPlayer the app creates is collected in creation order.
        ShadowMediaPlayer.setCreateListener((p, sp) -> tonos.add(p));
        Saltador.tablas();
        // PR's best series is 3, so a series of 5 beats it and a series of 2 does not.
        Saltador.db().execSQL("INSERT INTO PR (max_saltos_serie) VALUES (3)");
        for (boolean on : new boolean[]{true, false}) {
            Saltador.prefs().putBoolean("habilitar_records", on).commit();
            tonos.clear();
            Saltador s = new Saltador();
            s.pulsar(R.id.empezarCrono);
            s.series(2);
            MediaPlayer corto = tonos.get(0), largo = tonos.get(1);
            // The first two players are the tones. They are told apart by source resource, and the
            // short one is record_sesion.
            if (shadowOf(corto).getSourceResId() != R.raw.record_sesion) { corto = largo; largo = tonos.get(0); }
            // The series of 2 is the session's first and so its best, giving the short tone only
            // when enabled. It is below PR's 3, so no long tone plays.
            assertEquals(on, corto.isPlaying());
            assertFalse(largo.isPlaying());
            s.series(5);
            // The series of 5 beats PR's 3, so the long tone plays only when enabled.
            assertEquals(on, largo.isPlaying());
        }
    }
}
