/*
 * Checks the share menu action of FinalizarActividad. It lists the activities that accept a
 * text/plain ACTION_SEND, and picking one either goes through ShareDialog or starts an image send
 * for a result. The test first registers two senders, grants storage permission and saves a
 * training before building the activity for N = 1.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Registers an activity paquete.Send with an ACTION_SEND, DEFAULT, text/plain filter, so a
     * package manager query for text/plain senders returns it.
     */
    private void destino(String paquete) throws Exception {
        ComponentName c = new ComponentName(paquete, paquete + ".Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    // job 5: the dialog lists the text/plain senders; Facebook goes through ShareDialog, others get an image ACTION_SEND
    @Test
    public void shareListsSendersAndSharesImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        destino("com.facebook.katana");
        destino("org.example.notas");
        EntrenosGuardados.tablas();
        EntrenosGuardados.grabarPrimero();
        FinalizarActividad a = Robolectric.buildActivity(FinalizarActividad.class,
                new Intent(app, FinalizarActividad.class).putExtra("N", 1)).setup().get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.face));
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(2, lista.getAdapter().getCount());
        // The test does not rely on listing order. face is the index whose package contains
        // facebook, and the other sender is at 1 - face.
        int face = ((ResolveInfo) lista.getAdapter().getItem(0)).activityInfo.packageName.contains("facebook") ? 0 : 1;

        lista.performItemClick(EntrenosGuardados.fila(lista, face), face, face);
        // ShareDialog.show reports to its callback at once and starts no activity. After idling,
        // only the wait_image toast is expected and nothing is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EntrenosGuardados.s(R.string.wait_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        lista.performItemClick(EntrenosGuardados.fila(lista, 1 - face), 1 - face, 1 - face);
        // The other sender gets an image ACTION_SEND aimed at its own package with a stream extra,
        // started for a result with request code 1.
        ShadowActivity.IntentForResult envio = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, envio.requestCode);
        assertEquals(Intent.ACTION_SEND, envio.intent.getAction());
        assertEquals("image/*", envio.intent.getType());
        assertEquals("org.example.notas", envio.intent.getPackage());
        assertNotNull(envio.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
