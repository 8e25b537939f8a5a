/*
 * Runs a live jump-counting session on screen. A chronometer with play/pause and finish buttons
 * controls SaltandoService through start intents whose "estado" extra carries a state code. Local
 * broadcasts with action "Broadcast" carry the jump total, current series, best series, calories
 * and workout number, and the receiver writes them into text views built at runtime. Finishing is
 * allowed only while paused with at least one jump: it merges the latest workout's rows from the
 * series table of MyDB into the one-row PR records table and opens FinalizarActividad. Leaving
 * with unsaved jumps asks for confirmation and deletes the series rows of the highest workout
 * number.
 */
package com.lorlato;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Acts as the click listener for its own buttons and for the title and icon of the custom action
 * bar; all of them go through the single onClick switch.
 */
public class SaltandoActivity extends AppCompatActivity
                                implements View.OnClickListener {

    private ImageButton botonEmpezar;
    private ImageButton botonTerminar;

    private Chronometer cronometro;
    /**
     * Milliseconds shown on the chronometer at the last pause. Play subtracts it from
     * elapsedRealtime to set a new base, so timing continues from where it stopped; it starts at
     * 0, so the first play counts from 0:00.
     */
    private long valorCrono = 0;

    private TextView textView;				//saltos totales
    private TextView txtV_SS;				//saltos serie
    private TextView txtV_serie_max;		//serie con más saltos de la sesion
    private TextView txtV_calorias;

    /**
     * True between play and pause. While it is true, finish does nothing and the settings menu
     * item is ignored.
     */
    private boolean registrando = false;
    private boolean saltando_filtro = false;

    private SharedPreferences prefs;

    private AdView mAdView;

    // BASE DE DATOS
    private SQLiteDatabase db;

    /**
     * Copies of the columns of the PR table as read by guardar_records; they are then combined
     * with the session aggregates and written back. Counts and times are int, calorie and cadence
     * values are double.
     */
    private int PR_N_entrenos_totales;
    private int PR_N_inter_totales;
    private int PR_N_saltos_totales;
    private int PR_t_bigbang;
    private int PR_max_t_entreno;
    private int PR_max_saltos_entreno;
    private int PR_max_t_serie;
    private int PR_max_saltos_serie;
    private int PR_t_total_saltando;
    private double PR_kcal;
    private double PR_max_kcal;
    private double PR_max_cadencia_media;

    private int N_entreno;

    // Datos de la sesion
    private int t_desde_inicio;
    /**
     * Aggregates of the series rows for the latest N_entreno, filled by the second query in
     * guardar_records.
     */
    private int max_t_inter;
    private int t_saltando;
    private int N_inter;
    private int N_saltos;
    private int N_max_saltos;
    private double kcal;
    private double max_cadencia;

    /**
     * Body weight in kilograms; actualizarConf converts it from pounds when the imperial setting
     * is chosen.
     */
    double peso;

    private ContentValues nuevoRegistro;

    /**
     * Mirrors the broadcast jump total. A nonzero value makes salir ask before leaving, and finish
     * requires it to be above zero.
     */
    private int saltos = 0;
    private int saltos_serie = 0;
    int serie_max; //serie con más saltos de la sesion

    private int cDescarte = 0;
    double cal;

    //Service
    private Intent intentService;

    /**
     * Values for the "estado" extra sent to SaltandoService: once at creation, on play, on pause,
     * and after preferences are reloaded.
     */
    final static int SERVICE_PRIMERA_VEZ = 1;
    final static int SERVICE_BOTON_PLAY = 2;
    final static int SERVICE_BOTON_PAUSE = 3;
    final static int SERVICE_ACTUALIZA_CONF = 4;

    /**
     * Used both as the request code for the settings screen and as the result code that means
     * "leave this screen as well".
     */
    final static int IR_PRINCIPAL = 1;
    final static int PEDIR_RESULTADO = 1;

    //Preferencias
    final static int ACTUALIZAR_PREFERENCIAS = 2;
    final static int SISTEMA_METRICO = 0;
    final static int SISTEMA_IMPERIAL = 1;

    final static int BRILLO_DEFAULT = 0;
    final static int MEMORY_DEFAULT = 100000; //en kb
    final static int SALTOS_AVISO_DEFAULT = 50;
    final static int SEGUNDOS_AVISO_DEFAULT = 15;

    int brillo_pantalla;
    int memoria;      //en kB
    int avisar_saltos;
    int avisar_segundos;

    boolean habilitar_audio;
    boolean habilitar_fin_serie;
    boolean habilitar_records;
    boolean habilitar_pantalla;
    boolean avisar_saltos_bool;
    boolean avisar_segundos_bool;

    //Contar Resultados
    private boolean avisoSalir = true;

    /**
     * Dispatches on the "ID" extra and reads the value from "dato", updating both the field and
     * its view. N_entreno is stored without being displayed. An unknown or missing ID falls to
     * ID_BROADCAST_DEF, which no case handles, so the broadcast is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This method is invoked once a Broadcast Msg is received
            switch (intent.getIntExtra("ID", ID_BROADCAST_DEF)){
                case ID_BROADCAST_SALT_TOTAL:
                    saltos = intent.getIntExtra("dato", 0);
                    textView.setText("" + saltos);
                    break;

                case ID_BROADCAST_SALT_SERIE:
                    saltos_serie = intent.getIntExtra("dato", 0);
                    txtV_SS.setText("" + saltos_serie);
                    break;

                case ID_BROADCAST_SERIE_RECORD:
                    serie_max = intent.getIntExtra("dato", 0);
                    txtV_serie_max.setText("" + serie_max);
                    break;

                case ID_BROADCAST_CAL:
                    cal = intent.getDoubleExtra("dato", 0);
                    txtV_calorias.setText(String.valueOf(cal));
                    break;

                case ID_BROADCAST_N_ENTRENO:
                    N_entreno = intent.getIntExtra("dato", 0);
                    break;

            }
        }
    };

    /**
     * Converts the memoria preference from kB to bytes for the database size check.
     */
    final static int KB_TO_BYTES = 1024;

    //Anuncio
    final static int PERIODO_RECORDAR_ME_GUSTA = 10;

    /**
     * Pounds to kilograms: a stored weight of 150 becomes about 68.04 kg.
     */
    final static double LB_TO_KG = 0.453592;

    final static int PESO_DEFAULT = 65;
    /**
     * Turns jumps per millisecond of jumping into jumps per minute when the cadence is computed.
     */
    final static int MIN_TO_MS = 60000;

    /**
     * Shifts the pro reminder by 5 workouts, so it falls on 5, 15, 25 while the regular reminder
     * falls on 10, 20, 30.
     */
    final static int OFFSET_ALERT_DIALOG = 5;
    /**
     * Values of the "ID" extra that tell the receiver which field a broadcast carries.
     */
    final static int ID_BROADCAST_DEF = 0;
    final static int ID_BROADCAST_CAL = 1;
    final static int ID_BROADCAST_SALT_TOTAL = 2;
    final static int ID_BROADCAST_SALT_SERIE = 3;
    final static int ID_BROADCAST_SERIE_RECORD = 4;
    final static int ID_BROADCAST_N_ENTRENO = 5;

    /**
     * Bottom padding in dp that leaves room for the banner ad; it is converted to pixels in
     * onCreate.
     */
    final static int PADDING_BOTTOM = 60;
    private Tracker mTracker;

    private TextView texto;
    private ImageButton icono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // The custom action bar view holds the icon and title; both are wired to onClick, where
        // they act as exit buttons through salir.
        final View v = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setContentView(R.layout.saltando);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mWidthPixels = metrics.widthPixels;
        int mHeightPixels = metrics.heightPixels;
        // Width and height in inches from pixels and dpi give the diagonal by Pythagoras. For
        // 1080x1920 at 440 dpi: 2.45 and 4.36 inches, sqrt(6.0 + 19.0), about 5.0 inches.
        double wi=(double)mWidthPixels/(double)metrics.xdpi;
        double hi=(double)mHeightPixels/(double)metrics.ydpi;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenInches = Math.sqrt(x+y);

        // The banner is loaded and the layout padded only on screens of 4.5 inches or more; on
        // smaller ones mAdView stays null, which the lifecycle methods check.
        if(screenInches>=4.5){
            mAdView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
                    .addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
                    .addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
                    .build();

            mAdView.loadAd(adRequest);

            LinearLayout l = (LinearLayout) findViewById(R.id.linearlayout);
            final float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to nearest: at density 3, 60 * 3 + 0.5 gives 180 px.
            int pixels = (int) (PADDING_BOTTOM * scale + 0.5f);
            l.setPadding(0, 0, 0, pixels);
        }

        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        icono = (ImageButton) v.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);

        texto = (TextView) v.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        cronometro = (Chronometer) findViewById(R.id.chronometer);
        botonEmpezar = (ImageButton) findViewById(R.id.empezarCrono);
        botonEmpezar.setOnClickListener(this);
        botonTerminar = (ImageButton) findViewById(R.id.finalizarSaltos);
        botonTerminar.setOnClickListener(this);
        botonTerminar.setImageResource(R.drawable.finalizar_disabled);

        RelativeLayout lay = (RelativeLayout) findViewById(R.id.saltando_layout);

        // The four counters are created in code with the application context and added to
        // placeholder layouts. Each uses 50 sp black centred text and starts at "0" until the
        // first broadcast arrives.
        textView = new TextView(getApplicationContext());
        textView.setId((int) System.currentTimeMillis());
        LinearLayout rl1 = (LinearLayout)findViewById(R.id.asquerosillo1);
        rl1.addView(textView);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        textView.setText("0");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        txtV_SS = new TextView(getApplicationContext());
        LinearLayout rl2 = (LinearLayout)findViewById(R.id.asquerosillo2);
        rl2.addView(txtV_SS);
        txtV_SS.setTextColor(Color.BLACK);
        txtV_SS.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        txtV_SS.setGravity(Gravity.CENTER_HORIZONTAL);
        txtV_SS.setText("0");

        txtV_calorias = new TextView(getApplicationContext());
        LinearLayout rl4 = (LinearLayout)findViewById(R.id.asquerosillo4);
        rl4.addView(txtV_calorias);
        txtV_calorias.setTextColor(Color.BLACK);
        txtV_calorias.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        txtV_calorias.setGravity(Gravity.CENTER_HORIZONTAL);
        txtV_calorias.setText("0");

        txtV_serie_max = new TextView(getApplicationContext());
        LinearLayout rl3 = (LinearLayout)findViewById(R.id.asquerosillo3);
        rl3.addView(txtV_serie_max);
        txtV_serie_max.setTextColor(Color.BLACK);
        txtV_serie_max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        txtV_serie_max.setGravity(Gravity.CENTER_HORIZONTAL);
        txtV_serie_max.setText("0");
        serie_max = 0;

        //Arranca por primera vez el service
        intentService = new Intent(SaltandoActivity.this, SaltandoService.class);
        // The first start tells the service a session screen has opened; the later play, pause and
        // configuration intents reuse the same extra.
        intentService.putExtra("estado", SERVICE_PRIMERA_VEZ);
        startService(intentService);

        // Must run before the size check below, because it loads memoria from preferences. Without
        // it memoria would be 0, and any non-empty database would trigger the dialog.
        actualizarConf();

        //Database maxima
        long bytes_db = getDatabasePath("MyDB").length();

        // memoria is in kB and File.length() is in bytes. The default of 100000 kB allows
        // 102400000 bytes. A missing file has length 0 and never triggers the dialog. The product
        // is taken in long, so large limits do not wrap around.
        if(bytes_db > (long) memoria*KB_TO_BYTES){
            // The dialog cannot be dismissed. Each button opens another screen (session list or
            // memory settings) and finishes this one, so counting cannot go on while the database
            // is over the limit.
            final Context contexto = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setMessage(getResources().getString(R.string.tamano_max_datos))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.borrar_entrenamientos), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(contexto, MuestraSesiones.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.aumentar_base_datos), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(contexto, MemoriaActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Registered here and unregistered only in onDestroy, so counter updates keep arriving
        // while the activity is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("Broadcast"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.empezarCrono:
                // The play/pause button toggles on registrando. Starting sets the chronometer base
                // from valorCrono; the else branch delegates to hazPausa.
                if(!registrando){ //Empieza a contar
                    registrando = true;
                    botonEmpezar.setImageResource(R.drawable.pausa);
                    // Example: paused at 90000 ms, so the base becomes now minus 90000 and the
                    // display resumes at 1:30.
                    cronometro.setBase(SystemClock.elapsedRealtime() - valorCrono);
                    cronometro.start();

                    //Interactua con el service
                    intentService = new Intent(this, SaltandoService.class);
                    intentService.putExtra("estado", SERVICE_BOTON_PLAY);
                    // The service receives the same base the chronometer uses, so both measure
                    // time from the same reference.
                    intentService.putExtra("cronoBase", cronometro.getBase());
                    startService(intentService);

                    // Desactiva el botón finalizar al empezar de nuevo el cronómetro (sino guarda varios entrenos)
                    //(botonTerminar se vuelve a habilitar en hazPausa())
                    botonTerminar.setEnabled(false);
                    botonTerminar.setImageResource(R.drawable.finalizar_disabled);
                    break;
                }else{ //pausa
                    hazPausa();
                    break;
                }
            case R.id.finalizarSaltos:
                // No finaliza si se ha contado sin antes haber pulsado pausa
                if(registrando) break;
                // Evita guardar entrenamientos con 0 saltos totales
                if(saltos <= 0) break;

                //Deshabilita el botón finalizar para que no se guarde el entrenamiento varias veces
                botonTerminar.setEnabled(false);

                Log.v("SaltandoActivity", "finalizar clicado");
                Toast.makeText(this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();

                // Espera 0.5 segundos
                try{
                    // Both sleeps run on the main thread, so the screen is blocked for about one
                    // second in total around guardar_records.
                    Thread.sleep(500, 0);
                }
                catch(Exception ex){ }

                // Besides writing PR, this re-reads N_entreno from the series table, and that
                // value overrides the one from the broadcast before it is passed on below.
                guardar_records();

                // Espera 0.5 segundos
                try{
                    Thread.sleep(500, 0);
                }
                catch(Exception ex){ }

                avisoSalir = false; //Evita que salga el mensaje al terminar

                //lanza una nueva actividad
                Intent intent;
                // FinalizarActividad receives the workout number, a banner flag and, depending on
                // preferences, reminder flags.
                intent = new Intent(this, FinalizarActividad.class);

                // Pasa el número de entrenamiento (N_entreno)
                intent.putExtra("N", N_entreno);
                intent.putExtra("banner", true);

                boolean rate, rate_pro;

                prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                rate = prefs.getBoolean("recordar", true);
                rate_pro = prefs.getBoolean("recordar_pro", true);
                // When "recordar" is on, the reminder is flagged for workouts 10, 20, 30 and so
                // on; workout 0 never qualifies. When the preference is off, the extra is not put
                // at all.
                if(rate == true){
                    if(N_entreno%PERIODO_RECORDAR_ME_GUSTA == 0 && N_entreno != 0){
                        intent.putExtra("recordar", true);
                    }else{
                        intent.putExtra("recordar", false);
                    }
                }
                if(rate_pro == true){
                    // With the offset, (N + 5) % 10 == 0 holds for N = 5, 15, 25.
                    if((N_entreno+OFFSET_ALERT_DIALOG)%PERIODO_RECORDAR_ME_GUSTA == 0 && N_entreno != 0){
                        intent.putExtra("recordar_pro", true);
                    }else{
                        intent.putExtra("recordar_pro", false);
                    }
                }

                startActivity(intent);

                Tracker t = ((GoogleAnalyticsApplication) this.getApplication()).getDefaultTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SaltandoActivity")
                        .setAction("Actividad guardada")
                        .setLabel("" + saltos + " saltos")
                        .build());

                // With no break after finish, control falls into the exit cases. avisoSalir is
                // already false, so salir calls finish again without showing a dialog.
                finish();
            case R.id.text_id:
            case R.id.btn_slide:
                salir();
                break;
        }
    }


    @Override
    protected void onPause() {
        boolean empezado = registrando;

        // mAdView is only set on large screens, hence the null check here and in onResume and
        // onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    /**
     * Reads the one PR row and the aggregates of the latest workout's series rows, combines them,
     * and replaces the PR row. Sums add the session; maxima keep the larger value. Each read is
     * wrapped so a failed query leaves zeros or earlier values instead of aborting the save.
     */
    public void guardar_records() {

        // The handle is kept in db and closed in onDestroy.
        db = openOrCreateDatabase("MyDB", SQLiteDatabase.OPEN_READWRITE, null);

        //  TABLA PR (Records Personales)
        // ______________________________________________________
        // N_entrenos_totales - N_inter_totales - N_saltos_totales - t_bigbang -
        // max_saltos_entreno - max_t_entreno - max_saltos_serie - max_t_serie -
        // t_total_saltado - kcal - max_kcal - max_cadencia_media

        // ------- Recupera a partir de la tabla PR -------

        try{

            // PR is expected to hold one row. If there are several, the loop keeps the last; if
            // there are none, the fields keep their current values.
            Cursor c = db.rawQuery("SELECT N_entrenos_totales, N_inter_totales, N_saltos_totales, t_bigbang, max_saltos_entreno, max_t_entreno, max_saltos_serie,max_t_serie, t_total_saltado, kcal, max_kcal, max_cadencia_media FROM PR", null);

            if (c.moveToFirst()) {
                //Recorremos el cursor  hasta que no haya más registros
                do {
                    PR_N_entrenos_totales = c.getInt(0);
                    PR_N_inter_totales = c.getInt(1);
                    PR_N_saltos_totales = c.getInt(2);
                    PR_t_bigbang = c.getInt(3);
                    PR_max_saltos_entreno = c.getInt(4);
                    PR_max_t_entreno = c.getInt(5);
                    PR_max_saltos_serie = c.getInt(6);
                    PR_max_t_serie = c.getInt(7);
                    PR_t_total_saltando = c.getInt(8);
                    PR_kcal = c.getDouble(9);
                    PR_max_kcal = c.getDouble(10);
                    PR_max_cadencia_media = c.getDouble(11);

                } while (c.moveToNext());
            }

            c.close();

        }catch(Exception ex){
            // A failed query, such as a missing PR table on first use, starts the records from
            // zero.
            PR_N_entrenos_totales = 0;
            PR_N_inter_totales = 0;
            PR_N_saltos_totales = 0;
            PR_t_bigbang = 0;
            PR_max_saltos_entreno = 0;
            PR_max_t_entreno = 0;
            PR_max_saltos_serie = 0;
            PR_max_t_serie = 0;
            PR_t_total_saltando = 0;
            PR_kcal = 0;
            PR_max_kcal = 0;
            PR_max_cadencia_media = 0;
        }

        // ------ Recupera a partir de la ultima sesion de la tabla series -------

        try{

            // The highest N_entreno in series is taken as the workout that was just recorded.
            Cursor c = db.rawQuery("SELECT max(N_entreno) FROM series", null);

            if (c.moveToFirst()) {
                N_entreno = c.getInt(0);
            }

            c.close();

        }catch(Exception ex){
            Toast.makeText(this, "N_entreno", Toast.LENGTH_SHORT).show();
        }

        try{

            // Aggregates only the rows of that workout: series count, total and largest jumps,
            // longest series time, elapsed time, total time jumping and calories.
            Cursor c = db.rawQuery("SELECT max(N_inter), sum(Saltos), max(Saltos), max(t_inter), max(t_desde_inicio), sum(t_inter), max(kcal) FROM series WHERE N_entreno = "+Integer.toString(N_entreno), null);

            if (c.moveToFirst()) {
                //Recorremos el cursor  hasta que no haya más registros
                do {
                    N_inter = c.getInt(0);
                    N_saltos = c.getInt(1);
                    N_max_saltos=c.getInt(2);
                    max_t_inter = c.getInt(3);
                    t_desde_inicio = c.getInt(4);
                    t_saltando = c.getInt(5);
                    kcal = c.getDouble(6);
                    // Jumps per minute of actual jumping: 120 jumps over 48000 ms gives 120 *
                    // 60000 / 48000 = 150.
                    max_cadencia = N_saltos * (double) MIN_TO_MS / t_saltando;

                } while (c.moveToNext());
            }

            c.close();

        }catch(Exception ex){
            Toast.makeText(this, "max(N_inter), sum(Saltos), max...", Toast.LENGTH_SHORT).show();
        }


        // --------- Partiendo de los records de la tabla PR y añadiendo los datos de la sesion, obtenemos los records definitivos ---------

        PR_N_entrenos_totales = PR_N_entrenos_totales  + 1;

        // Running totals grow by the session values.
        PR_N_inter_totales = PR_N_inter_totales  + N_inter;
        PR_N_saltos_totales = PR_N_saltos_totales  + N_saltos;
        PR_t_bigbang = PR_t_bigbang  + t_desde_inicio;
        PR_t_total_saltando = PR_t_total_saltando + t_saltando;
        PR_kcal = PR_kcal + kcal;

        // Each record is replaced only when the session beats it.
        if(PR_max_t_serie < max_t_inter) PR_max_t_serie = max_t_inter;

        if(PR_max_saltos_serie < N_max_saltos) PR_max_saltos_serie = N_max_saltos;

        if(PR_max_t_entreno < t_desde_inicio) PR_max_t_entreno = t_desde_inicio;

        if(PR_max_saltos_entreno < N_saltos) PR_max_saltos_entreno = N_saltos;

        if(PR_max_kcal < kcal) PR_max_kcal = kcal;

        if(PR_max_cadencia_media < max_cadencia) PR_max_cadencia_media = max_cadencia;


        // --------- Borra los records anteriores ---------
        try{
            // Deleting everything before the insert keeps PR at a single row.
            db.delete("PR", null, null);
        }catch(Exception ex){
            Toast.makeText(this, "No esta borrando la base de datos", Toast.LENGTH_SHORT).show();
        }

        // --------- Graba los records definitivos ---------

        nuevoRegistro = new ContentValues();
        // Values are put as their string forms.
        nuevoRegistro.put("N_entrenos_totales", Integer.toString(PR_N_entrenos_totales));
        nuevoRegistro.put("N_inter_totales", Integer.toString(PR_N_inter_totales));
        nuevoRegistro.put("N_saltos_totales", Integer.toString(PR_N_saltos_totales));
        nuevoRegistro.put("t_bigbang", Integer.toString(PR_t_bigbang));
        nuevoRegistro.put("max_saltos_entreno", Integer.toString(PR_max_saltos_entreno));
        nuevoRegistro.put("max_t_entreno", Integer.toString(PR_max_t_entreno));
        nuevoRegistro.put("max_saltos_serie", Integer.toString(PR_max_saltos_serie));
        nuevoRegistro.put("max_t_serie", Integer.toString(PR_max_t_serie));
        nuevoRegistro.put("t_total_saltado", Integer.toString(PR_t_total_saltando));
        nuevoRegistro.put("kcal", Double.toString(PR_kcal));
        nuevoRegistro.put("max_kcal", Double.toString(PR_max_kcal));
        nuevoRegistro.put("max_cadencia_media", Double.toString(PR_max_cadencia_media));

        db.insert("PR", null, nuevoRegistro);

    }

    /**
     * Stops the chronometer and stores its reading, tells the service to pause with the current
     * base, and enables the finish button, which play had disabled.
     */
    public void hazPausa(){

        registrando = false;

        botonEmpezar.setImageResource(R.drawable.empezar);

        cronometro.stop();
        // Example: base set at 10000 ms of uptime and paused at 100000 gives valorCrono = 90000.
        valorCrono = SystemClock.elapsedRealtime() - cronometro.getBase();

        //Interactua con el service
        intentService = new Intent(this, SaltandoService.class);
        intentService.putExtra("estado", SERVICE_BOTON_PAUSE);
        intentService.putExtra("cronoBase", cronometro.getBase());
        startService(intentService);

        botonTerminar.setEnabled(true);
        botonTerminar.setImageResource(R.drawable.finalizar);
    }


    @Override
    public void onDestroy() {

        botonTerminar = null;
        botonEmpezar = null;
        txtV_calorias = null;
        txtV_SS = null;
        textView = null;
        txtV_serie_max = null;

        // stopService matches the service by component, so the last intent built for
        // SaltandoService is enough to stop it whatever its extras.
        stopService(intentService);

        cronometro.stop();
        cronometro = null;
        textView = null;
        txtV_SS = null;
        txtV_calorias = null;
        txtV_serie_max = null;
        texto = null;

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        // Destroy the AdView.
        if (mAdView != null) {
            // Releases the banner; it exists only on screens of 4.5 inches or more.
            mAdView.destroy();
        }

        // db is set only if guardar_records or borrarSesion ran.
        if (db != null){
            db.close();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the action bar exit.
        salir();
    }

    /**
     * Deletes every series row of the highest workout number, meaning the workout being discarded.
     * Any exception is swallowed, and the cursor is closed after the delete.
     */
    private void borrarSesion() {
        // Borra las series del último entrenamiento
        try{
            db = openOrCreateDatabase("MyDB", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("SELECT max(N_entreno) FROM series", null);

            if (c.moveToFirst()) {
                N_entreno = c.getInt(0);
            }

            db.delete("series", "N_entreno=" + Integer.toString(N_entreno), null);

            c.close();
        }catch(Exception ex){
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
        // Handle presses on the action bar items
        if(item.getItemId() == R.id.action_favorite && !registrando) {
            // Settings open only while paused; the return value is true in every case.
            startActivityForResult(new Intent(this, ConfiguracionActivity.class), IR_PRINCIPAL);
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == IR_PRINCIPAL && resultCode == IR_PRINCIPAL) {

            // Result IR_PRINCIPAL reloads preferences and then leaves through salir, which may
            // still ask about unsaved jumps.
            actualizarConf();

            salir();
        }

        // Result ACTUALIZAR_PREFERENCIAS only reloads preferences and stays on the session.
        if (requestCode == IR_PRINCIPAL && resultCode == ACTUALIZAR_PREFERENCIAS) {
            actualizarConf();
        }

    }

    /**
     * Reloads every setting from MisPreferencias into fields, applies the keep-screen-on and
     * brightness options to the window, and asks the service to update its configuration. It runs
     * at creation and after returning from settings.
     */
    private void actualizarConf() {
        //Preferencias almacenadas
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Weight is stored as an int; metric is assumed when the unit key is absent.
        peso = prefs.getInt("peso", PESO_DEFAULT);
        if(prefs.getInt("unidades_medida", SISTEMA_METRICO) == SISTEMA_IMPERIAL){
            peso *= LB_TO_KG; //Escoje METRICO por defecto
        }

        habilitar_audio = prefs.getBoolean("habilitar_audio", false);
        habilitar_fin_serie = prefs.getBoolean("habilitar_fin_serie", false);
        habilitar_records = prefs.getBoolean("habilitar_records", false);
        avisar_saltos = prefs.getInt("avisar_saltos", SALTOS_AVISO_DEFAULT);
        avisar_saltos_bool = prefs.getBoolean("avisar_saltos_bool", false);
        avisar_segundos = prefs.getInt("avisar_segundos", SEGUNDOS_AVISO_DEFAULT);
        avisar_segundos_bool = prefs.getBoolean("avisar_segundos_bool", false);
        // Limit for the database size check in onCreate, in kB.
        memoria = prefs.getInt("memoria", MEMORY_DEFAULT);
        brillo_pantalla = prefs.getInt("brillo_pantalla", BRILLO_DEFAULT);

        //Si está habilitado, mantiene la pantalla encendida con el brillo elegido
        habilitar_pantalla = prefs.getBoolean("habilitar_pantalla", false);
        // When the option is off, no flag is cleared, so a flag set earlier in this window stays
        // set.
        if(habilitar_pantalla == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            WindowManager.LayoutParams layout = getWindow().getAttributes();
            // Maps 0–100 onto 0.01–0.99: 0 gives 0.01, 50 gives 0.5, 100 gives 0.99.
            layout.screenBrightness = (float) ((0.98* (brillo_pantalla/100.0f)) + 0.01);
            getWindow().setAttributes(layout);
        }

        //Interactua con el service
        intentService = new Intent(SaltandoActivity.this, SaltandoService.class);
        // The intent carries no setting values.
        intentService.putExtra("estado", SERVICE_ACTUALIZA_CONF);
        startService(intentService); //Pide actualizar configuración
    }

    private void salir(){
        // A confirmation appears only when jumps were counted and finish has not set avisoSalir to
        // false; otherwise the activity closes at once.
        if (saltos != 0 && avisoSalir){
            final Context contexto = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
            builder.setTitle(getResources().getString(R.string.actividad_no_guardada))
                    .setMessage(getResources().getString(R.string.perderan_datos))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming discards the session's stored series before closing.
                            borrarSesion();

                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining only closes the dialog and leaves the session as it was.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen view each time the activity comes to the front, not only on creation.
        mTracker.setScreenName("SaltandoActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (mAdView != null) {
            mAdView.resume();
        }
    }


}
