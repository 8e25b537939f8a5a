/*
 * Robolectric tests for MemoriaActivity's single list row. setUp launches the activity, then adds
 * a table holding one 150000-byte zero blob to "MyDB" so the file has a measurable size, and looks
 * up the list and the "MisPreferencias" preferences. The helper done types a limit into the row's
 * editText2 and fires the Done action; each test then reads the stored "memoria" int.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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

@RunWith(RobolectricTestRunner.class)
public class MemoriaActivityTest {
    private MemoriaActivity act;
    private ListView lista;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MemoriaActivity.class).setup().get();
        SQLiteDatabase db = act.openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE t (b BLOB)");
        db.execSQL("INSERT INTO t VALUES (zeroblob(150000))");
        db.close();
        // Each test builds its row with getView after the blob is written, so the size label it
        // checks sees the grown file.
        lista = act.findViewById(R.id.lista);
        prefs = act.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private EditText done(String texto) {
        EditText e = lista.getAdapter().getView(0, null, lista).findViewById(R.id.editText2);
        e.setText(texto);
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return e;
    }

    // Job 13: database size in kB and the memory limit saved on Done
    @Test
    public void tamanoYLimite() {
        View r = lista.getAdapter().getView(0, null, lista);
        // 150000 bytes / 1024 is about 146.5, so at least 146 kB once the blob is in. The label
        // must show the same integer-divided figure followed by " kBytes".
        long kb = act.getDatabasePath("MyDB").length() / 1024;
        assertTrue(kb >= 146);
        assertEquals(kb + " kBytes", ((TextView) r.findViewById(R.id.Itemname2)).getText().toString());
        // With no stored "memoria" the field shows 100000, the same value limiteInvalido expects
        // after unparsable input.
        assertEquals("100000", ((EditText) r.findViewById(R.id.editText2)).getText().toString());
        done("5000");
        assertEquals(5000, prefs.getInt("memoria", 0));
        assertEquals(MemoriaActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(act).getResultCode());
    }

    // Unparsable memory limit stores 100000
    @Test
    public void limiteInvalido() {
        // Storing 5000 first proves that "12a" overwrites the key with 100000 and does not leave
        // the old value.
        prefs.edit().putInt("memoria", 5000).commit();
        done("12a");
        assertEquals(100000, prefs.getInt("memoria", 0));
    }
}
