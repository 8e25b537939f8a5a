/*
 * Checks the personal data screen, which holds one weight field, starting from a stored weight of
 * 80 in "MisPreferencias". Each test builds the activity through row(), with or without the "Init"
 * extra, and reads the first laid-out list row. The tests cover saving on Done and on focus loss,
 * the kg and lb labels, and the Init flow. In that flow the continue button and the header stay
 * disabled until the weight is confirmed.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoPersActivityTest {
    private SharedPreferences prefs;
    private InfoPersActivity act;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the activity reads it.
        prefs.edit().putInt("peso", 80).commit();
    }

    private View row(boolean init) {
        act = Robolectric.buildActivity(InfoPersActivity.class,
                new Intent().putExtra("Init", init)).setup().get();
        ListView lista = act.findViewById(R.id.lista);
        // Layout is needed for getChildAt to return the row.
        lista.measure(1080, 1920);
        lista.layout(0, 0, 1080, 1920);
        return lista.getChildAt(0);
    }

    /**
     * Header views live in the action bar's custom view, not in the content layout.
     */
    private View bar(int id) {
        return act.getSupportActionBar().getCustomView().findViewById(id);
    }

    // Job 10: weight confirmed with Done is saved, kg label, result ACTUALIZAR_PREFERENCIAS
    @Test
    public void pesoGuardadoConDone() {
        View r = row(false);
        EditText peso = r.findViewById(R.id.editText2);
        assertEquals("80", peso.getText().toString());
        assertEquals(act.getString(R.string.peso_kg), ((TextView) r.findViewById(R.id.Itemname)).getText().toString());
        peso.setText("72");
        peso.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(72, prefs.getInt("peso", 0));
        assertEquals(InfoPersActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(act).getResultCode());
    }

    // Init: leaving waits for Done; unparsable text stores 65; continue gives IR_PRINCIPAL
    @Test
    public void initEsperaDoneYPesoInvalido() {
        EditText peso = row(true).findViewById(R.id.editText2);
        View boton = act.findViewById(R.id.boton_init);
        assertEquals(View.VISIBLE, boton.getVisibility());
        assertFalse(boton.isEnabled() || bar(R.id.text_id).isEnabled() || bar(R.id.btn_slide).isEnabled());
        // "7.5" is not an integer, so 65 is stored.
        peso.setText("7.5");
        peso.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(65, prefs.getInt("peso", 0));
        assertTrue(boton.isEnabled() && bar(R.id.text_id).isEnabled() && bar(R.id.btn_slide).isEnabled());
        boton.performClick();
        assertEquals(InfoPersActivity.IR_PRINCIPAL, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    // Imperial units show the lb label; losing focus also saves
    @Test
    public void libraYGuardaAlPerderFoco() {
        // A value of 1 selects imperial units and the lb label.
        prefs.edit().putInt("unidades_medida", 1).commit();
        View r = row(false);
        assertEquals(act.getString(R.string.peso_lb), ((TextView) r.findViewById(R.id.Itemname)).getText().toString());
        EditText peso = r.findViewById(R.id.editText2);
        // The field must hold focus first, so that clearFocus triggers the focus-loss save.
        assertTrue(peso.requestFocus());
        peso.setText("150");
        peso.clearFocus();
        assertEquals(150, prefs.getInt("peso", 0));
        assertEquals(InfoPersActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(act).getResultCode());
    }
}
