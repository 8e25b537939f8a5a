/*
 * Checks the saved-trainings screen MuestraSesiones against rows that the EntrenosGuardados
 * helpers put into the database. The first test stores two trainings, reads the list and taps a
 * row. It then replays the summary screen's result codes to see the list reload or the screen
 * close. The second test checks that no stored training gives an empty list.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedTrainingsTest {

    /**
     * Runs before each test, so each test starts from what tablas sets up. The empty-list test
     * relies on that adding no trainings.
     */
    @Before
    public void tablas() {
        EntrenosGuardados.tablas();
    }

    // job 6: newest first with date and jumps, a tap opens that summary, deletion reloads, IR_PRINCIPAL closes
    @Test
    public void listOpensSummaryAndFollowsDeletion() {
        EntrenosGuardados.grabarPrimero();
        EntrenosGuardados.grabar(2, "07/03/24 09:15", 1.25, new int[]{20, 10000, 12000}, new int[]{25, 15000, 30000});
        MuestraSesiones m = Robolectric.buildActivity(MuestraSesiones.class).setup().get();
        ListView lista = m.findViewById(R.id.lista);
        List<String> filas = EntrenosGuardados.textos(lista);
        assertEquals(2, filas.size());
        // Newest first: training 2's row comes first. It is expected to show 45, the sum of the
        // first entries 20 and 25 of its two arrays.
        assertTrue(filas.get(0).contains("07/03/24 09:15") && filas.get(0).contains("45"));
        assertTrue(filas.get(1).contains("05/03/24 10:30") && filas.get(1).contains("120"));

        // Position 1 is the older training, so the started intent must carry N = 1.
        lista.performItemClick(EntrenosGuardados.fila(lista, 1), 1, 1);
        ShadowActivity.IntentForResult abierto = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(FinalizarActividad.class.getName(), abierto.intent.getComponent().getClassName());
        assertEquals(1, abierto.intent.getSerializableExtra("N"));
        assertFalse(abierto.intent.hasExtra("banner"));

        // Only the series rows of training 1 are removed here. A count of 1 after the result shows
        // that the list is read back on ACTIVIDAD_ELIMINADA and not kept.
        EntrenosGuardados.db.delete("series", "N_entreno=1", null);
        shadowOf(m).receiveResult(abierto.intent, FinalizarActividad.ACTIVIDAD_ELIMINADA, null);
        assertEquals(1, lista.getAdapter().getCount());
        assertFalse(m.isFinishing());
        shadowOf(m).receiveResult(abierto.intent, FinalizarActividad.IR_PRINCIPAL, null);
        assertTrue(m.isFinishing());
    }

    // job 6: with no trainings the list is empty
    @Test
    public void emptyWithoutTrainings() {
        MuestraSesiones m = Robolectric.buildActivity(MuestraSesiones.class).setup().get();
        assertEquals(0, ((ListView) m.findViewById(R.id.lista)).getAdapter().getCount());
    }
}
