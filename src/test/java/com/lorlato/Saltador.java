/*
 * Drives a recording session in Robolectric tests. The constructor gives every MediaPlayer a
 * 600000 ms duration, creates the series and PR tables, launches SaltandoActivity, and passes the
 * started service intents to one SaltandoService. That service is built on the first intent, which
 * is also when a fake accelerometer is added to its SensorManager. Tests then click through
 * pulsar, which forwards any newly started intents, and push accelerometer samples 41 ms apart on
 * the fake clock through series, reposo or oscilar. db, q and prefs give static access to the
 * app's database and preferences.
 */
package com.lorlato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

// Test helper: runs SaltandoActivity and SaltandoService as the app joins them and feeds accelerometer jumps.
class Saltador {
    final SaltandoActivity act;
    SaltandoService svc;
    SensorManager sm;
    Sensor acc;

    Saltador() {
        // Every MediaPlayer reports 600000 ms and no preparation delay, so the shadow players can
        // prepare and play the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        tablas();
        act = Robolectric.buildActivity(SaltandoActivity.class).setup().get();
        servicio();
    }

    static void tablas() {
        SQLiteDatabase db = db();
        // IF NOT EXISTS lets several Saltador instances in one test share the same tables and
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS series (N_entreno INTEGER, N_inter INTEGER, t_inter INTEGER,"
                + " t_desde_inicio INTEGER, Saltos INTEGER, hora_entreno STRING, mes STRING, ano STRING, kcal INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PR (N_entrenos_totales INTEGER, N_inter_totales INTEGER,"
                + " N_saltos_totales INTEGER, t_bigbang INTEGER, t_total_saltado INTEGER, kcal INTEGER, max_kcal INTEGER,"
                + " max_saltos_entreno INTEGER, max_t_entreno INTEGER, max_saltos_serie INTEGER, max_t_serie INTEGER,"
                + " max_cadencia_media INTEGER)");
    }

    static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("MyDB", 0, null);
    }

    static Cursor q(String sql) {
        Cursor c = db().rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0).edit();
    }

    String pantalla(int id) {
        // Returns the text of child index 1 of the ViewGroup with the given id.
        return ((TextView) ((ViewGroup) act.findViewById(id)).getChildAt(1)).getText().toString();
    }

    // Hands each intent the app started to the service, in order, as Android does.
    void servicio() {
        Intent i;
        // Drained in a loop because one click can start the service more than once; each intent is
        // delivered in order with startId 1.
        while ((i = shadowOf(act).getNextStartedService()) != null) {
            if (svc == null) {
                svc = Robolectric.buildService(SaltandoService.class, i).create().get();
                sm = (SensorManager) svc.getSystemService(Context.SENSOR_SERVICE);
                // The accelerometer goes into the service's own SensorManager, which is the
                // manager muestra sends events through.
                acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
                shadowOf(sm).addSensor(acc);
            }
            svc.onStartCommand(i, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pulsar(int id) {
        act.findViewById(id).performClick();
        servicio();
    }

    void muestra(double m) {
        // 41 ms per sample is about 24 samples a second. The timestamp comes from the advanced
        // clock, so events carry rising times.
        ShadowSystemClock.advanceBy(Duration.ofMillis(41));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                .setValues(new float[]{0, 0, (float) m}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    void reposo() {
        // 30 samples of 9.8 on z, near gravity, span 30 × 41 = 1230 ms of rest.
        for (int k = 0; k < 30; k++) muestra(9.8);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void oscilar(int n, int periodo) {
        // A sine of amplitude 15 around 9.8. Each period of samples is one swing, so periodo 12
        // lasts 12 × 41 = 492 ms and n swings give n periods.
        for (int k = 0; k < periodo * n; k++) muestra(9.8 + 15 * Math.sin(2 * Math.PI * k / periodo));
    }

    // Rest, then per series its jumps plus the start motion, each followed by 1.2 s of rest.
    void series(int... saltos) {
        reposo();
        for (int n : saltos) {
            // For example series(5) pushes 6 × 12 = 72 samples, about 2952 ms.
            oscilar(n + 1, 12);
            reposo();
        }
    }
}
