/*
 * Starts the app through its launcher intent and checks the home screen: four list rows, the
 * series and PR tables, the stored default weight and the first-launch dialog. The dialog's
 * positive button starts the metric and personal data screens in setup mode. A second launch
 * within the same test must not show the dialog again. The second test checks where each row and
 * the settings menu item lead.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent proves that MainActivity is the screen the app starts
        // with.
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // Measuring and laying out the list creates its child views; without it, getChildAt
        // returns null.
        a.lista.measure(0, 0);
        a.lista.layout(0, 0, 1080, 1920);
        return a;
    }

    // Job 1: rows, tables, default weight and the first-launch dialog (once).
    @Test
    public void firstLaunchSetsUpHomeAndAsksOnce() {
        MainActivity a = launch();
        int[] labels = {R.string.registrarActividad, R.string.actividadesGuardadas, R.string.estadisticasPersonales, R.string.ayuda};
        assertEquals(4, a.lista.getChildCount());
        for (int k = 0; k < 4; k++) {
            TextView t = a.lista.getChildAt(k).findViewById(R.id.Itemname);
            assertEquals(a.getString(labels[k]), t.getText().toString());
        }
        SQLiteDatabase db = a.openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('series','PR')", null);
        assertEquals(2, c.getCount());
        c.close();
        assertEquals(65, a.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("peso", -1));

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog is not cancelable, so back cannot dismiss it.
        assertFalse(shadowOf(d).isCancelable());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts before the started intents are read.
        ShadowLooper.idleMainLooper();
        // Intents are recorded in start order: MetricActivity first, then InfoPersActivity.
        Intent metric = shadowOf(a).getNextStartedActivity();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoPersActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(MetricActivity.class.getName(), metric.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("Init", false) && metric.getBooleanExtra("Init", false));
        // Exactly two screens start.
        assertNull(shadowOf(a).getNextStartedActivity());

        launch();
        // The count covers every dialog shown during the test, so it stays 1 only if the second
        // launch shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Job 1: each row and the settings menu item open their screen.
    @Test
    public void rowsAndMenuOpenTheirScreens() {
        MainActivity a = launch();
        Class<?>[] dest = {SaltandoActivity.class, MuestraSesiones.class, RecordsActivity.class, AyudaActivity.class};
        ListView l = a.lista;
        for (int k = 0; k < 4; k++) {
            // Uses the laid-out child as the clicked view and the adapter id for that position.
            l.performItemClick(l.getChildAt(k), k, l.getItemIdAtPosition(k));
            assertEquals(dest[k].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_favorite));
        assertEquals(ConfiguracionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
