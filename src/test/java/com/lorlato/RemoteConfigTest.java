/*
 * Robolectric tests for two readers of a remote XML configuration. serve starts a local HttpServer
 * on the port and path taken from the humo_cloud string resource and answers every request there
 * with stubs/remote_config.xml. Each test launches an activity that fetches the file, then polls
 * until one expected key lands in "MisPreferencias". It compares the stored values with those item
 * pulls from the same file. stop shuts the server after every test so the next serve can bind the
 * port again.
 */
package com.lorlato;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private HttpServer server;
    private String xml;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The stub path is resolved against the working directory of the test run.
        byte[] body = Files.readAllBytes(Paths.get("stubs/remote_config.xml"));
        xml = new String(body, "UTF-8");
        Uri u = Uri.parse(app.getString(R.string.humo_cloud));
        // The server listens on the port of the app's own configuration URL, so the app's request
        // reaches it. A backlog of 0 lets the system choose the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", u.getPort()), 0);
        server.createContext(u.getPath(), ex -> {
            // Sending the exact byte count as the length gives a fixed-length body, which the
            // exchange then closes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String item(String name) {
        // Finds the name element followed directly by a website or value element and returns that
        // element's text. The closing tag keeps "market" from matching "market_web". A missing
        // entry fails the test through assertTrue.
        Matcher m = Pattern.compile("<name>" + name + "</name><(website|value)>([^<]*)<").matcher(xml);
        assertTrue(m.find());
        return m.group(2);
    }

    private void awaitKey(String key) throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s. Idling the main looper between sleeps runs anything
        // posted to it. On timeout it returns quietly and the assertions that follow fail.
        for (int i = 0; i < 100 && !prefs.contains(key); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    // Job 9: ConfiguracionActivity's reader stores the remote URLs.
    @Test
    public void settingsReaderStoresUrls() throws Exception {
        Robolectric.buildActivity(ConfiguracionActivity.class).setup();
        // Only market_pro_web is awaited; the loop then expects the other four keys to be stored
        // as well.
        awaitKey("market_pro_web");
        for (String k : new String[]{"url_facebook", "market_gratis", "market_gratis_web", "market_pro", "market_pro_web"}) {
            assertEquals(item(k), prefs.getString(k, null));
        }
    }

    // Job 3: FinalizarActividad's reader stores the pro URLs and the interstitial odds.
    @Test
    public void summaryReaderStoresUrlsAndOdds() throws Exception {
        // MainActivity is launched before the database is opened here, and the insert below
        // depends on the series table already existing.
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = app.openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);
        ContentValues v = new ContentValues();
        v.put("N_entreno", 1);
        v.put("N_inter", 1);
        v.put("t_inter", 10000);
        v.put("t_desde_inicio", 12000);
        v.put("Saltos", 20);
        v.put("hora_entreno", "01/02/2024 10:00");
        v.put("mes", "02");
        v.put("ano", "2024");
        v.put("kcal", "3.5");
        // One row for training 1 lets FinalizarActividad, started with extra N = 1, find a
        // training to summarise.
        db.insert("series", null, v);
        Robolectric.buildActivity(FinalizarActividad.class, new Intent(app, FinalizarActividad.class).putExtra("N", 1)).setup();
        awaitKey("probabilidad_intersticial_muestra_sesiones");
        // This reader stores file entries under other keys: "market" goes to market_pro and
        // "market_web" to market_pro_web.
        assertEquals(item("market"), prefs.getString("market_pro", null));
        assertEquals(item("market_web"), prefs.getString("market_pro_web", null));
        assertEquals(Integer.parseInt(item("probabilidad_intersticial")), prefs.getInt("probabilidad_intersticial", -1));
        assertEquals(Integer.parseInt(item("probabilidad_intersticial_muestra_sesiones")), prefs.getInt("probabilidad_intersticial_muestra_sesiones", -1));
    }
}
