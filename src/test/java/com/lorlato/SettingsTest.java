/*
 * Drives ConfiguracionActivity's settings list through item taps and checks what each row starts
 * and how results come back. Rows 3 to 7 open screens for a result, and rows 2 and 8 try a store
 * URI, then a web URL. Row 0 logs in and out through LoginManager and a confirmation dialog. Every
 * test depends on layout() having made all rows child views, since taps look rows up by child
 * index.
 */
package com.lorlato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ConfiguracionActivity a;
    private ListView l;

    @Before
    public void setUp() {
        // LoginManager is a process-wide singleton and AccessToken keeps the current token in a
        // static field. Logging out here keeps a login from one test out of the next test's
        // starting label.
        LoginManager.getInstance().logOut();
        a = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        l = a.lista;
        layout();
    }

    /**
     * Runs pending main-looper work, then measures and lays out the list in an 8000-pixel-high
     * frame so every row gets a child view. ListView only makes children for rows inside its
     * bounds, so getChildAt(k) would return null for the rest.
     */
    private void layout() {
        ShadowLooper.idleMainLooper();
        l.measure(0, 0);
        l.layout(0, 0, 1080, 8000);
    }

    /**
     * Taps row k by its child view. This matches position k only because layout() leaves the list
     * unscrolled with all rows present.
     */
    private void tap(int k) {
        l.performItemClick(l.getChildAt(k), k, 0);
    }

    // Job 9: rows 3..7 open their screens for a result; ACTUALIZAR_PREFERENCIAS passes on, IR_PRINCIPAL closes.
    @Test
    public void rowsOpenScreensAndResultsPassUp() {
        // dest[k - 3] is the screen expected for row k; for example, row 5 opens PantallaActivity.
        Class<?>[] dest = {InfoPersActivity.class, AudioActivity.class, PantallaActivity.class, MemoriaActivity.class, MetricActivity.class};
        IntentForResult r = null;
        for (int k = 3; k <= 7; k++) {
            tap(k);
            r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(dest[k - 3].getName(), r.intent.getComponent().getClassName());
        }
        // r is the last intent started, MetricActivity's, and receiveResult uses it to find the
        // request code. ACTUALIZAR_PREFERENCIAS is expected to become this activity's own result
        // while it stays open. IR_PRINCIPAL is passed on and also finishes it.
        shadowOf(a).receiveResult(r.intent, ConfiguracionActivity.ACTUALIZAR_PREFERENCIAS, null);
        assertFalse(a.isFinishing());
        assertEquals(ConfiguracionActivity.ACTUALIZAR_PREFERENCIAS, shadowOf(a).getResultCode());
        shadowOf(a).receiveResult(r.intent, ConfiguracionActivity.IR_PRINCIPAL, null);
        assertTrue(a.isFinishing());
        assertEquals(ConfiguracionActivity.IR_PRINCIPAL, shadowOf(a).getResultCode());
    }

    /**
     * Makes uri resolvable by adding a ResolveInfo for an ACTION_VIEW intent on it plus a matching
     * registered component. Starting a view intent for that URI then finds an activity.
     */
    private void handle(String uri) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "viewer";
        ri.activityInfo.name = "viewer.View";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), ri);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("viewer", "viewer.View"));
    }

    // Job 9: rate (row 2) and pro (row 8) try the store URI, then the web URL, then show a toast.
    @Test
    public void storeRowsFallBackToWebThenToast() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, and that drives the toast fallback. Each row is {position, store URI
        // string, web URL string}.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[][] rows = {{2, R.string.asturoid_market_gratis, R.string.asturoid_market_gratis_web},
                {8, R.string.asturoid_market_pro, R.string.asturoid_market_pro_web}};
        for (int[] row : rows) {
            ShadowToast.reset();
            tap(row[0]);
            // No URI is handled yet, so neither the store nor the web start succeeds and only the
            // error toast appears.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(a.getString(R.string.error_market), ShadowToast.getTextOfLatestToast());
        }
        for (int[] row : rows) {
            // Registering the web URL alone makes the tap fall back to it. Registering the store
            // URI as well then makes the store URI win, and the final null check shows that one
            // tap starts one intent, not both.
            handle(a.getString(row[2]));
            tap(row[0]);
            assertEquals(Uri.parse(a.getString(row[2])), shadowOf(a).getNextStartedActivity().getData());
            handle(a.getString(row[1]));
            tap(row[0]);
            assertEquals(Uri.parse(a.getString(row[1])), shadowOf(a).getNextStartedActivity().getData());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    private String loginLabel() {
        return ((TextView) l.getChildAt(0).findViewById(R.id.tvLogin)).getText().toString();
    }

    // Job 9: the Facebook row asks, starts the sign-in and logs in on its result (a cancelled
    // one leaves it logged out), then logs out on the next tap.
    @Test
    public void facebookRowLogsInThroughSignInAndOut() {
        for (int resultado : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // The loop runs twice. The cancelled sign-in must leave the label at log_in and the
            // Like view disabled, which the second pass checks at its start before signing in with
            // RESULT_OK.
            assertEquals(a.getString(R.string.log_in), loginLabel());
            assertFalse(l.getChildAt(1).findViewById(R.id.likeView).isEnabled());
            l.getChildAt(0).findViewById(R.id.btnLoginToLike).performClick();
            layout();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The positive answer starts the sign-in, and idling lets it run before the
            // started-for-result intent is read.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // receiveResult finds the request code from the sign-in intent.
            // LoginManager.onActivityResult sets a token and reports success only for RESULT_OK,
            // and reports a cancel otherwise.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultado, null);
            layout();
        }
        assertEquals(a.getString(R.string.log_out), loginLabel());
        assertTrue(l.getChildAt(1).findViewById(R.id.likeView).isEnabled());

        l.getChildAt(0).findViewById(R.id.btnLoginToLike).performClick();
        layout();
        assertEquals(a.getString(R.string.log_in), loginLabel());
        // Both dialogs came from the two login attempts, so the logout tap shows none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
