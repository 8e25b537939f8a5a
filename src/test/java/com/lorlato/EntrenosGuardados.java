/*
 * Test helpers that write trainings straight into the series table, let
 * SaltandoActivity.guardar_records update PR after each one, and read fragments and list rows
 * back. tablas must run first because it sets the shared db field that grabar and the tests query.
 */
package com.lorlato;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test data: trainings stored as SaltandoService.saveData stores them, folded into PR by the app. */
class EntrenosGuardados {

    static SQLiteDatabase db;

    static void tablas() {
        // Creating MainActivity runs its onCreate, which sets up the series and PR tables that
        // HomeTest checks.
        Robolectric.buildActivity(MainActivity.class).create();
        // Mode 0 is MODE_PRIVATE, and the name matches the database the activities open.
        db = RuntimeEnvironment.getApplication().openOrCreateDatabase("MyDB", 0, null);
    }

    /** Each serie is {jumps, t_inter ms, t_desde_inicio ms}; calories grow by kcal each serie. */
    static void grabar(int n, String hora, double kcal, int[]... series) {
        for (int i = 0; i < series.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("N_entreno", "" + n);
            cv.put("hora_entreno", hora);
            // Assumes "dd/mm/yy hh:mm": "05/03/24 10:30" stores mes "03" and ano "24".
            cv.put("mes", hora.substring(3, 5));
            cv.put("ano", hora.substring(6, 8));
            cv.put("N_inter", "" + (i + 1));
            cv.put("t_inter", "" + series[i][1]);
            cv.put("Saltos", "" + series[i][0]);
            cv.put("t_desde_inicio", "" + series[i][2]);
            // Cumulative: 1.25 per serie gives 1.25, 2.5 and 3.75, so the last serie holds the
            // training total.
            cv.put("kcal", Double.toString(kcal * (i + 1)));
            db.insert("series", null, cv);
        }
        // The activity is only constructed, not created, before guardar_records runs.
        Robolectric.buildActivity(SaltandoActivity.class).get().guardar_records();
    }

    /** Training 1 of the tests: three series, 3.75 kcal; best jumps, duration and cadence in different rows. */
    static void grabarPrimero() {
        grabar(1, "05/03/24 10:30", 1.25, new int[]{50, 40000, 45000}, new int[]{30, 60000, 110000},
                new int[]{40, 20000, 135000});
    }

    static <T> T fragmento(android.support.v7.app.AppCompatActivity a, Class<T> c) {
        for (Object f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        // Null when no fragment of that type is attached.
        return null;
    }

    static View fila(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    static List<String> textos(ListView lista) {
        List<String> t = new ArrayList<String>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row view must be a TextView, or the cast fails.
            t.add(((TextView) fila(lista, i)).getText().toString());
        }
        return t;
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
