/*
 * Drives the audio settings list under Robolectric and checks the "MisPreferencias" values it
 * writes. Row 0 is the master switch, and rows 1 to 5 match OPCIONES in order; rows 3 to 5 also
 * carry number fields. Each helper builds a fresh row view from the adapter, so every check sees
 * the state the adapter rebuilds from, not a view kept between calls.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * Keys of rows 1 to 5; index i - 1 belongs to row i.
     */
    private static final String[] OPCIONES = {"habilitar_fin_serie", "habilitar_records",
            "avisar_saltos_bool", "avisar_saltos_totales_bool", "avisar_segundos_bool"};
    private AudioActivity act;
    private ListView lista;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AudioActivity.class).setup().get();
        lista = act.findViewById(R.id.lista);
        prefs = act.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private View row(int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    private Switch sw(int i) {
        return row(i).findViewById(R.id.mySwitch);
    }

    /**
     * Types text into the row's number field, confirms it with the Done action and reads the
     * stored int. A result of -1 shows that nothing was stored.
     */
    private int done(int i, String texto, String clave) {
        EditText e = row(i).findViewById(R.id.editText2);
        e.setText(texto);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return prefs.getInt(clave, -1);
    }

    // Job 11: six rows, master switch sets all options both ways, action bar gives IR_PRINCIPAL
    @Test
    public void interruptorGeneral() {
        assertEquals(6, lista.getAdapter().getCount());
        sw(0).setChecked(true);
        for (int i = 0; i < 6; i++) assertTrue(sw(i).isChecked());
        for (String k : OPCIONES) assertTrue(k, prefs.getBoolean(k, false));
        assertTrue(prefs.getBoolean("habilitar_audio", false));
        // The master was just turned on, so this click turns it off.
        sw(0).performClick();
        for (String k : OPCIONES) assertFalse(k, prefs.getBoolean(k, true));
        // Passes only if row 3 is unchecked and the master flag is stored as false.
        assertFalse(sw(3).isChecked() || prefs.getBoolean("habilitar_audio", true));
        act.getSupportActionBar().getCustomView().findViewById(R.id.btn_slide).performClick();
        assertEquals(AudioActivity.IR_PRINCIPAL, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    // Each option on forces the master on; off clears it only when all others are off
    @Test
    public void reglaDelInterruptorGeneral() {
        // Each option is tried alone, so turning it off leaves no other option on and the master
        // flag must clear.
        for (int i = 1; i < 6; i++) {
            sw(i).setChecked(true);
            assertTrue(OPCIONES[i - 1], sw(0).isChecked());
            sw(i).setChecked(false);
            assertFalse(OPCIONES[i - 1], prefs.getBoolean("habilitar_audio", true));
        }
        // Two options are on and one is turned off; the remaining one keeps the master on.
        sw(2).setChecked(true);
        sw(4).setChecked(true);
        sw(2).setChecked(false);
        assertTrue(prefs.getBoolean("habilitar_audio", false));
    }

    // Number fields clamp to their bounds and unparsable text stores the minimum; back keeps ACTUALIZAR_PREFERENCIAS
    @Test
    public void limitesDeLosCampos() {
        // Row 3 accepts 5 to 999: "2" rises to 5, "1200" drops to 999, and "x" stores 5.
        assertEquals(5, done(3, "2", "avisar_saltos"));
        assertEquals(999, done(3, "1200", "avisar_saltos"));
        assertEquals(5, done(3, "x", "avisar_saltos"));
        // Row 4 accepts 100 to 9999 and row 5 accepts 1 to 999. "1.5" is not an integer, so it
        // stores 1.
        assertEquals(100, done(4, "50", "avisar_saltos_totales"));
        assertEquals(9999, done(4, "12000", "avisar_saltos_totales"));
        assertEquals(100, done(4, "", "avisar_saltos_totales"));
        assertEquals(1, done(5, "0", "avisar_segundos"));
        assertEquals(999, done(5, "1500", "avisar_segundos"));
        assertEquals(1, done(5, "1.5", "avisar_segundos"));
        act.onBackPressed();
        assertEquals(AudioActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }
}
