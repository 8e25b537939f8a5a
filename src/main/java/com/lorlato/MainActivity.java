/*
 * Builds the home screen: a four-row menu whose rows are sized from the screen height and open the
 * recording, saved-sessions, statistics and help screens, plus a banner ad and analytics screen
 * tracking. Each onCreate also makes sure the local SQLite database has the series and PR tables.
 * If no weight is stored in the preferences, it saves a default of 65 and prompts the user to open
 * the personal-info and units screens. onResume and onPause forward to the ad view, and onDestroy
 * releases the ad and closes the database opened in onCreate.
 */
package com.lorlato;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends AppCompatActivity {

    ListView lista;
    /**
     * Cap on the number of rows used to divide the screen height; with 4 rows each row is height /
     * 6 tall.
     */
    static final int NUM_ELEMENTOS_LISTA = 4;
    /**
     * Sentinel returned by the preferences lookup when no weight was ever saved; onCreate treats
     * it as a first launch.
     */
    static final int NO_HAY_PESO = -1;
    /**
     * Weight written to the preferences on first launch, before the user enters their own.
     */
    static final int PESO_DEFAULT = 65;

    /**
     * Icons indexed by list position, so their order must match the strings in values and the
     * cases in the click listener; a fifth row would index past the end.
     */
    int[] imagenes = {R.drawable.iconorec,
            R.drawable.iconolista, R.drawable.iconostats, R.drawable.iconoayuda};

    /**
     * Screen size in pixels, read in onCreate and read again by the adapter each time it sizes a
     * row.
     */
    int width;
    int height;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private SQLiteDatabase db;
    private AdView mAdView;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        View customView = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The cast requires the application class to be GoogleAnalyticsApplication; any other
        // application class throws here.
        mTracker = ((GoogleAnalyticsApplication) getApplication()).getDefaultTracker();

        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        lista = (ListView) findViewById(R.id.lista);
        String[] values = new String[]{
                getResources().getString(R.string.registrarActividad), getResources().getString(R.string.actividadesGuardadas),
                getResources().getString(R.string.estadisticasPersonales), getResources().getString(R.string.ayuda)
        };

        mAdView = (AdView) findViewById(R.id.adView);
        // The emulator and the listed devices are marked as test devices, so they are served test
        // ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
                .addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
                .addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
                .build();
        mAdView.loadAd(adRequest);

        // getSize reports the usable display size in pixels, which becomes the basis for every row
        // height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Row height is a fixed share of the screen: with 4 or more items it is height / (4 + 2),
        // with fewer it is height / (count + 2). On a 1920 px tall screen each of the 4 rows is
        // 320 px, and the list uses two row-heights less than the full screen.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row, R.id.Itemname, values) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int N_elementos = getCount();
                if (N_elementos >= NUM_ELEMENTOS_LISTA) {
                    params.height = height / (NUM_ELEMENTOS_LISTA + 2);
                } else {
                    params.height = height / (N_elementos + 2);
                }

                ImageView imgView = (ImageView) view.findViewById(R.id.icon);
                // The icon is picked by position, so it stays in step with the row's text from
                // values.
                Glide.with(getContext())
                        .load(imagenes[position])
                        .into(imgView);

                view.setLayoutParams(params);
                return view;
            }
        };

        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                // Positions follow the order of values: 0 record, 1 saved sessions, 2 statistics,
                // 3 help.
                switch (position) {
                    case 0:
                        Intent iEntrenar = new Intent(MainActivity.this, SaltandoActivity.class);
                        startActivity(iEntrenar);
                        break;

                    case 1:
                        Intent iMuestraSesiones = new Intent(MainActivity.this, MuestraSesiones.class);
                        startActivity(iMuestraSesiones);
                        break;

                    case 2:
                        Intent iRecords = new Intent(MainActivity.this, RecordsActivity.class);
                        startActivity(iRecords);
                        break;

                    case 3:
                        Intent iAyuda = new Intent(MainActivity.this, AyudaActivity.class);
                        startActivity(iAyuda);
                        break;
                }
            }
        });

        // CREATE TABLE IF NOT EXISTS lets these statements run on every onCreate without affecting
        // tables or rows that already exist.
        db = openOrCreateDatabase("MyDB",
                MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "series"
                + " (N_entreno INTEGER, "
                + " N_inter INTEGER, "
                + " t_inter INTEGER, "
                + " t_desde_inicio INTEGER, "
                + " Saltos INTEGER, "
                + " hora_entreno STRING, "
                + " mes STRING, "
                + " ano STRING, "
                + " kcal INTEGER);");

        // Table of running totals and maximums; only the columns are defined here, and no row is
        // inserted.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "PR"
                + " (N_entrenos_totales INTEGER, "
                + " N_inter_totales INTEGER, "
                + " N_saltos_totales INTEGER, "
                + " t_bigbang INTEGER, "
                + " t_total_saltado INTEGER, "
                + " kcal INTEGER, "
                + " max_kcal INTEGER, "
                + " max_saltos_entreno INTEGER, "
                + " max_t_entreno INTEGER, "
                + " max_saltos_serie INTEGER,"
                + " max_t_serie INTEGER, "
                + " max_cadencia_media INTEGER);");

        SharedPreferences prefs;
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        int peso = prefs.getInt("peso", NO_HAY_PESO);

        if (peso == NO_HAY_PESO) {
            SharedPreferences.Editor editor = prefs.edit();
            // The default is committed synchronously before the dialog appears, so the prompt is
            // shown only once even if the user never enters a weight.
            editor.putInt("peso", PESO_DEFAULT);
            editor.commit();

            // Not cancelable, so the back key cannot dismiss it and OK is the only way out.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.introducir_peso))
                    .setMessage(getResources().getString(R.string.introducir_peso_explicacion))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Both screens get Init=true. MetricActivity is started
                                    // second, so it lands on top and appears first;
                                    // InfoPersActivity shows once it closes.
                                    Intent iInfoPers = new Intent(MainActivity.this, InfoPersActivity.class);
                                    iInfoPers.putExtra("Init", true);
                                    startActivity(iInfoPers);

                                    Intent iMetric = new Intent(MainActivity.this, MetricActivity.class);
                                    iMetric.putExtra("Init", true);
                                    startActivity(iMetric);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only action_favorite opens the settings screen; every selection is reported as handled
        // by returning true.
        if (id == R.id.action_favorite) {
            Intent intent = new Intent(MainActivity.this, ConfiguracionActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only when the activity is created.
        mTracker.setScreenName("MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Runtime.getRuntime().gc();
        System.gc();
        // Null checks guard each ad lifecycle call here and in onPause and onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        imagenes = null;
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Closes the database handle opened in onCreate.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }


}
