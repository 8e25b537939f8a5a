/*
 * Walks the help screens under Robolectric: the help rows, every FAQ row and its answer, and the
 * IR_PRINCIPAL result handed back from the answer screen to the FAQ list and then to help. Results
 * are delivered by hand with receiveResult, because each started activity is built separately from
 * the recorded intent. A second test switches the default locale and checks which asset page the
 * precautions screen loads.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Saved at construction and restored after each test, because the locale test changes the JVM
     * default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static IntentForResult tap(Activity a, ListView l, int k) {
        // Clicks with a freshly built row view, using k as both position and id. Returns the next
        // activity started for a result, or null.
        l.performItemClick(l.getAdapter().getView(k, null, l), k, k);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    // Job 8: help rows, every FAQ row and its answer, and IR_PRINCIPAL passed up the chain.
    @Test
    public void helpLeadsToFaqsAndMainRequestClosesTheChain() throws Exception {
        AyudaActivity ayuda = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        assertEquals(PrecaucionesActivity.class.getName(), tap(ayuda, ayuda.lista, 1).intent.getComponent().getClassName());
        IntentForResult toFaq = tap(ayuda, ayuda.lista, 0);
        assertEquals(FaqActivity.class.getName(), toFaq.intent.getComponent().getClassName());

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, toFaq.intent).setup().get();
        assertEquals(21, faq.lista.getCount());
        CadaFaqActivity cada = null;
        IntentForResult toCada = null;
        for (int k = 0; k < 21; k++) {
            toCada = tap(faq, faq.lista, k);
            assertEquals(CadaFaqActivity.class.getName(), toCada.intent.getComponent().getClassName());
            assertEquals(k + 1, toCada.intent.getIntExtra("n_faq", 0));
            cada = Robolectric.buildActivity(CadaFaqActivity.class, toCada.intent).setup().get();
            // Reflection reads R.string.FAQn and RFAQn, so every one of the 21 pairs is compared
            // with the screen text.
            int q = R.string.class.getField("FAQ" + (k + 1)).getInt(null);
            int r = R.string.class.getField("RFAQ" + (k + 1)).getInt(null);
            assertEquals(faq.getString(q), ((TextView) cada.findViewById(R.id.titulo)).getText().toString());
            assertEquals(faq.getString(r), ((TextView) cada.findViewById(R.id.respuesta)).getText().toString());
        }

        cada.getSupportActionBar().getCustomView().findViewById(R.id.btn_slide).performClick();
        assertTrue(cada.isFinishing());
        // The result code of the last answer screen goes to the FAQ list, which must close; the
        // list's code then goes to help.
        shadowOf(faq).receiveResult(toCada.intent, shadowOf(cada).getResultCode(), null);
        assertTrue(faq.isFinishing());
        shadowOf(ayuda).receiveResult(toFaq.intent, shadowOf(faq).getResultCode(), null);
        assertTrue(ayuda.isFinishing());
        assertEquals(FaqActivity.IR_PRINCIPAL, shadowOf(ayuda).getResultCode());
    }

    // Job 8: the precautions page follows the locale; both asset pages exist.
    @Test
    public void precautionsPageFollowsLanguage() throws Exception {
        String[][] cases = {{"en", "en"}, {"es", "es"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0]));
            PrecaucionesActivity p = Robolectric.buildActivity(PrecaucionesActivity.class).setup().get();
            WebView w = p.findViewById(R.id.Itemname);
            // Each locale maps to its own asset folder, so Spanish loads es/precauciones.html.
            assertEquals("file:///android_asset/" + c[1] + "/precauciones.html", shadowOf(w).getLastLoadedUrl());
            try (InputStream in = p.getAssets().open(c[1] + "/precauciones.html")) {
                // Reading one byte proves the asset exists and is not empty.
                assertTrue(in.read() >= 0);
            }
        }
    }
}
