/*
 * Counts jumps from the accelerometer inside a foreground service, speaks progress and plays
 * record tones, and stores each finished series in a local SQLite table. Each sensor event goes
 * through a filter and state machine. The filter resamples the acceleration magnitude every 40 ms
 * into a 15-sample window and scores the window against two fixed coefficient sets. The state
 * machine then moves between start detection, counting and waiting states. Counts and calories go
 * out as local broadcasts, and a series ends once more than a second passes without a counted
 * jump, after which it is saved. Start commands carry an "estado" extra, and first-time setup must
 * run before play, pause or settings updates, because those use the objects it creates.
 */
package com.lorlato;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SaltandoService extends Service implements SensorEventListener, TextToSpeech.OnInitListener{

    //Variables de control
    private boolean sensorManagerRegistered;
    /**
     * Set when PAUSE arrives while a series is being counted; hazPausaPendiente then performs the
     * pause once that series is saved or discarded.
     */
    private boolean queremosPausa = false;
    /**
     * True between PLAY acquiring the wake lock and PAUSE releasing it; onDestroy checks it so it
     * only releases a lock that is held.
     */
    private boolean wakelock_running = false;
    private boolean iniciado = false;
    /**
     * True once the current jump has been counted, so the matching fall crossing does not count it
     * again; set at series start so the first fall crossing only clears it.
     */
    private boolean salto_contado = false;
    /**
     * Raised when a finished series beats record_global (audio_record_global) or only serie_max
     * (audio_record); saveData plays the long or short tone and clears the flag.
     */
    private boolean audio_record_global = false;
    private boolean audio_record = false;
    /**
     * False while a series is in progress; PAUSE stops the sensor at once only when this is true,
     * otherwise the pause is deferred through queremosPausa.
     */
    private boolean puedeFinalizar = true;

    /**
     * Holds one of the seven state constants below and selects the branch of the switch run on
     * each window sample.
     */
    private int estado;
    private int contador;
    /**
     * True from series start until its first counted jump; that jump is offset by a decrement, so
     * the motion that follows the start adds nothing net to the counts.
     */
    private boolean nuevaSerie = true;

    int avisar_saltos;
    /**
     * Next multiple of avisar_saltos_totales to announce; starts at 1 and rises by one after each
     * announcement.
     */
    int multiplo_avisar_saltos_totales = 1;
    /**
     * Next multiple of avisar_segundos, in minutes, to announce; rises after each announcement.
     */
    int multiplo_avisar_segundos = 1;
    int avisar_saltos_totales;
    int memoria;
    int brillo_pantalla;
    /**
     * Largest series seen while this service runs; starts at 0 and is raised when a finished
     * series beats it.
     */
    int serie_max;
    /**
     * Compared against elapsed minutes in the announcement check, not seconds.
     */
    int avisar_segundos;
    boolean habilitar_audio;
    boolean avisar_saltos_bool;
    boolean avisar_saltos_totales_bool;
    boolean avisar_segundos_bool;
    boolean habilitar_fin_serie;
    boolean habilitar_records;
    /**
     * Body weight in kilograms, converted from pounds when imperial units are selected.
     */
    double peso;
    /**
     * elapsedRealtime value the chronometer started from, sent with PLAY and PAUSE; elapsed time
     * is elapsedRealtime minus this.
     */
    long crono_base;

    //Variables Temporales
    private long t_ini_serie = 0;
    /**
     * Wall-clock time of the last counted jump; a series ends when more than delta_interSeries
     * passes after it.
     */
    private long t_Salto_last = 0;
    /**
     * Milliseconds since the last counted jump, recomputed on every sample in CONTANDO_SALTOS and
     * used for cadence, calories and the end-of-series test.
     */
    private long deltaSalto = 0;
    private int saltos_serie = 0;
    /**
     * Jumps over all series since the service was created; not reset anywhere in this service.
     */
    private int saltos = 0;
    /**
     * Training number for this run, one above the largest N_entreno already in the series table.
     */
    private int nEntreno;
    private long valorCrono;
    /**
     * Series number within this training, stored as N_inter; raised at a detected start and
     * lowered again if the series ends with no kept jumps.
     */
    private int numSerie = 0;
    /**
     * Best series read from the PR table during setup; 0 if that read throws.
     */
    private int record_global;
    private long tiempoSerie;
    /**
     * Wall-clock time of the previous sensor event, used to pick the reading nearest to each
     * sample instant.
     */
    private long lastTimestamp;
    /**
     * Time of the last window sample, advanced in steps of exactly PERIODO_MUESTREO rather than
     * set to the event time.
     */
    private long lastTimestampSaved;
    /**
     * Axis values of the previous event, used when that event lies closer to the sample instant
     * than the current one.
     */
    private double lastX;
    private double lastY;
    private double lastZ;
    //ventana para el filtro
    private double[] Ventana;
    /**
     * Latest event, handed to the processing thread through this field because run takes no
     * arguments.
     */
    private SensorEvent eventThread;
    //Objetos varios
    private SharedPreferences prefs;
    private MediaPlayer tonoCorto;
    private MediaPlayer tonoLargo;
    private TextToSpeech engine;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;

    //Base de datos
    private SQLiteDatabase db;
    private ContentValues nuevoRegistro;

    //Caloriasss
    double cal;
    /**
     * cal_salto is the energy of the latest counted jump; cal_serie and cal add it up, and
     * cal_serie is what saveData stores as kcal.
     */
    double cal_salto;
    double cal_serie;

    // VALORES FIJOS

    //Tiempo antes de recoger nueva muestra
    static final int PERIODO_MUESTREO = 40; //ms

    //para control de estado
    static final int SERIE_NO_EMPEZADA = 0;
    static final int INICIO_DETECTADO = 1;
    /**
     * CONTANDO_SALTOS watches for rise and fall crossings; the two ESPERA_BAJADA states wait after
     * a crossing until the filter outputs come back together.
     */
    static final int CONTANDO_SALTOS = 2 ;
    static final int ESPERA_BAJADA_1 = 3;
    static final int ESPERA_BAJADA_2 = 4;
    /**
     * Half-seen starts: in DETECTOR_INICIO_1 c has crossed and the state waits for d, and in
     * DETECTOR_INICIO_2 it is the other way round.
     */
    static final int DETECTOR_INICIO_1 = 5;
    static final int DETECTOR_INICIO_2 = 6;

    //Unidades de medida
    static final int SISTEMA_METRICO = 0;
    static final int SISTEMA_IMPERIAL = 1;
    /**
     * Multiplies a weight in pounds to give kilograms.
     */
    static final double LB_TO_KG = 0.453592;

    //Valores default para el servicio
    static final int SERVICE_DEFAULT = 0;
    /**
     * Values of the "estado" intent extra that onStartCommand switches on.
     */
    static final int SERVICE_PRIMERA_VEZ = 1;
    static final int SERVICE_BOTON_PLAY = 2;
    static final int SERVICE_BOTON_PAUSE = 3;
    static final int SERVICE_ACTUALIZA_CONF = 4;

    //Valores default de las prefs
    static final int PESO_DEFAULT = 65;
    static final int SALTOS_AVISO_DEFAULT = 50;
    static final int SALTOS_TOTALES_AVISO_DEFAULT = 500;
    static final int SEGUNDOS_AVISO_DEFAULT = 15;
    static final int MEMORY_DEFAULT = 100000;
    static final int BRILLO_DEFAULT = 0;

    //Tonos Duraciones
    static final int DURACION_TONO_CORTO = 400;
    /**
     * Tone lengths in ms, used as the sleep after starting each record tone.
     */
    static final int DURACION_TONO_LARGO = 1000;

    // Tiempo minimo de salida entre series
    static final int delta_interSeries = 1000; //ms

    // ID Broadcast Listener
    static final int ID_BROADCAST_CAL = 1;
    /**
     * Values of the "ID" extra that tell receivers which figure the "dato" extra carries.
     */
    static final int ID_BROADCAST_SALT_TOTAL = 2;
    static final int ID_BROADCAST_SALT_SERIE = 3;
    static final int ID_BROADCAST_SERIE_RECORD = 4;
    static final int ID_BROADCAST_N_ENTRENO = 5;


    //Conversor para mostrar segundos en minutos
    static final int MIN_TO_S = 60;
    /**
     * Milliseconds per minute, used for jump cadence and for the elapsed-minutes announcement.
     */
    static final int MIN_TO_MS = 60000;
    static final int KG_TO_G = 1000;

    //Constantes de Kcal+
    static final int V_MIN_TABLA = 60;// velocidad mínima de la tabla (en saltos/min)
    static final int V_MAX_TABLA = 180;// velocidad máxima de la tabla (en saltos/min)
    static final int GRADO = 15;

    //otras static finals
    static final int NOTIFICACION_ID = 2345;

    // Filtros
    static final int umbral_inicio = 100;
    /**
     * A jump needs c above umbral_salto or d below its negative, together with a window peak above
     * umbral_energia in the accelerometer's units.
     */
    static final int umbral_salto = 80;
    static final int umbral_energia = 13;
    /**
     * Tolerance on the difference of c and d that ends a wait in the ESPERA_BAJADA states.
     */
    static final int epsilon = 10;  // para controlar bucles de retorno
    /**
     * Weights applied index by index to Ventana, newest sample first; c is the window's dot
     * product with filtroA and d its dot product with filtroB.
     */
    static final double[] filtroA ={0.406, 4.24876, 6.53285, 3.83565, -1.51711, -5.15522, -6.68333, -5.6236, -4.33456, -3.52577,
            -1.39547, 2.5416, 5.2087, 4.56999, 0.8915};
    static final double[] filtroB = {-0.99416, -1.80295, -3.09199, -4.15172, -2.62361, 1.01449, 6.36726, 9.06446, 6.78037, 2.93761,
            -0.94714, -2.02435, -2.58385, -4.49739, -3.44705};


    // Parámetros calculados
    static final double[] cal_min_kg = {0.16314220709359953, 0.1763699536147022,0.1962115733963562};
    /**
     * Cadences in jumps per minute, paired index by index with cal_min_kg to form a two-segment
     * piecewise-linear table.
     */
    static final double[] vs = {70, 125, 145};
    //Thread Principal
    private Thread thread = new Thread() {
        // Called through run() from onSensorChanged rather than through start(), so this body
        // executes synchronously on the thread delivering sensor events, and each event is fully
        // processed before the next one.
        @Override
        public void run() {

            double x = eventThread.values[0];
            double y = eventThread.values[1];
            double z = eventThread.values[2];
            long timestampAux;
            //Minutos
            double minutos;

            // Wall-clock time of this event, compared with lastTimestampSaved to decide whether a
            // 40 ms sample instant has passed.
            timestampAux = System.currentTimeMillis();

            //Aviso de minutos transcurridos
            if (avisar_segundos_bool){
                // Example: with avisar_segundos 15, at 15.2 minutes 15.2/15 ≈ 1.01 ≥ 1, so "15" is
                // spoken and the multiple becomes 2; the next announcement comes at 30 minutes.
                minutos = (double) (SystemClock.elapsedRealtime() - crono_base)/(MIN_TO_MS);

                if (minutos/avisar_segundos >= multiplo_avisar_segundos){
                    hablar(Integer.toString((int) minutos) + " " + getResources().getString(R.string.minutos));
                    multiplo_avisar_segundos++;
                }
            }

            //Suficiente tiempo para almacenar?
            if (timestampAux - lastTimestampSaved > PERIODO_MUESTREO) {
                // Se toma la muestra más cercana al instante de muestreo
                if (timestampAux - (lastTimestampSaved + PERIODO_MUESTREO) < (lastTimestampSaved + PERIODO_MUESTREO) - lastTimestamp) {
                    // The sample instant is lastTimestampSaved + 40, and the current reading is
                    // used because it lies closer to it. Example: saved 1000, previous event 1030,
                    // now 1045 gives a target of 1040, 5 ms after it against 10 ms before, so the
                    // current magnitude is stored. Only one sample is pushed per event.
                    lastTimestampSaved = lastTimestampSaved + PERIODO_MUESTREO;
                    // Shifts the window one place, dropping Ventana[14], so Ventana[0] can take
                    // the newest magnitude.
                    for (int i = 14; i > 0; i--) {
                        Ventana[i] = Ventana[i - 1];
                    }
                    Ventana[0] = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
                } else {
                    lastTimestampSaved = lastTimestampSaved + PERIODO_MUESTREO;
                    for (int i = 14; i > 0; i--) {
                        Ventana[i] = Ventana[i - 1];
                    }
                    // The previous event was nearer the sample instant, so its magnitude is stored
                    // instead.
                    Ventana[0] = Math.sqrt(Math.pow(lastX, 2) + Math.pow(lastY, 2) + Math.pow(lastZ, 2));
                }

                // Máximo de la Ventana
                double maximo = 0;

                // Starts at zero and gathers both filter outputs and the window peak in one pass;
                // maximo starts at 0, which magnitudes cannot go below.
                double c = 0;
                double d = 0;
                for (int cont = 0; cont < 15; cont++) {
                    if (Ventana[cont] > maximo) {
                        maximo = Ventana[cont];
                    }
                    // Aplicamos el filtro (salto y no-salto)
                    c = c + Ventana[cont] * filtroA[cont];
                    d = d + Ventana[cont] * filtroB[cont];
                }

                // Rises are c high or d low, and falls are the opposite; the branches below track
                // these to find series starts and count jumps.
                switch (estado) {
                    case SERIE_NO_EMPEZADA:
                        // Cálculo del arranque de una nueva serie
                        if (c >= umbral_inicio && d <= -umbral_inicio) {
                            // Both outputs crossed in the same sample, so the series starts at
                            // once. numSerie is raised now and undone later if the series keeps no
                            // jumps.
                            t_ini_serie = System.currentTimeMillis();
                            numSerie++;
                            estado = INICIO_DETECTADO;
                            salto_contado = true;
                            saltos_serie = 0;
                            nuevaSerie = true;
                            t_Salto_last = System.currentTimeMillis();
                        } else if (c >= umbral_inicio) {
                            // Only c crossed, so the state waits for d in DETECTOR_INICIO_1; the
                            // next branch handles d crossing alone.
                            estado = DETECTOR_INICIO_1;
                        } else if (d <= -umbral_inicio) {
                            estado = DETECTOR_INICIO_2;
                        }
                        break;
                    case DETECTOR_INICIO_1:
                        // Completes the start when d also crosses. If c falls below d first, the
                        // half start is dropped.
                        if (d <= -umbral_inicio) {
                            estado = INICIO_DETECTADO;
                            numSerie++;
                            t_ini_serie = System.currentTimeMillis();
                            salto_contado = true;
                            t_Salto_last = System.currentTimeMillis();
                            saltos_serie = 0;
                            nuevaSerie = true;
                        } else if (c < d) {
                            estado = SERIE_NO_EMPEZADA;
                        }
                        break;
                    case DETECTOR_INICIO_2:
                        if (c >= umbral_inicio) {
                            estado = INICIO_DETECTADO;
                            numSerie++;
                            t_ini_serie = System.currentTimeMillis();
                            salto_contado = true;
                            t_Salto_last = System.currentTimeMillis();
                            saltos_serie = 0;
                            nuevaSerie = true;
                        } else if (c < d) {
                            estado = SERIE_NO_EMPEZADA;
                        }
                        break;
                    case INICIO_DETECTADO:
                        // Waits until both outputs fall back inside ±umbral_inicio, so the start
                        // motion itself is not counted. From here a pause request is deferred
                        // until the series ends.
                        if (!(c > umbral_inicio) && !(d < -umbral_inicio)) {
                            estado = CONTANDO_SALTOS;
                            puedeFinalizar = false;
                        }
                        break;
                    case CONTANDO_SALTOS:
                        // Measured before any jump is counted in this sample, so cadence and
                        // calories below use the gap from the previous jump.
                        deltaSalto = System.currentTimeMillis() - t_Salto_last;
                        // Contador de saltos
                        if ((c > umbral_salto || d < -umbral_salto) && maximo > umbral_energia) {
                            // First counted jump of a series: both counters drop by one before
                            // rising, so saltos_serie goes 0 → -1 → 0 and saltos is unchanged.
                            if (nuevaSerie) {
                                saltos--;
                                saltos_serie--;
                                nuevaSerie = false;
                            }
                            saltos++;
                            saltos_serie++;
                            estado = ESPERA_BAJADA_1;
                            salto_contado = true;
                            t_Salto_last = System.currentTimeMillis();

                            //Avisar de saltos
                            if (avisar_saltos_bool && saltos_serie % avisar_saltos == 0 && saltos_serie > 0) {
                                // avisar_saltos_bool is tested first, so the modulo runs only when
                                // the announcement is enabled; with 50 it speaks at 50, 100, 150
                                // jumps.
                                hablar(Integer.toString(saltos_serie));
                            }

                            //Avisar de saltos totales
                            if (avisar_saltos_totales_bool && saltos/avisar_saltos_totales >= multiplo_avisar_saltos_totales){
                                // Integer division: with 500, saltos 500 gives 1 ≥ 1, so it speaks
                                // and the multiple becomes 2; the next announcement comes at 1000.
                                hablar(Integer.toString(saltos) + " " + getResources().getString(R.string.saltos_totales));
                                multiplo_avisar_saltos_totales++;
                            }


                            // Calculamos las kcal gastadas en el último salto
                            double pendiente1;
                            double cadencia;
                            double pendiente2;
                            double kcal_por_min_kg = 0;
                            // Slopes of the two table segments, between vs[0] and vs[1] and
                            // between vs[1] and vs[2].
                            pendiente1 = (cal_min_kg[1] - cal_min_kg[0]) / (vs[1] - vs[0]);
                            pendiente2 = (cal_min_kg[2] - cal_min_kg[1]) / (vs[2] - vs[1]); // pendiente de la 2º seccion

                            // A zero gap gives cadence 0, which takes the lowest clamp below.
                            if (deltaSalto == 0){
                                cadencia = 0;
                            }
                            else{
                                // Integer division before widening to double: a deltaSalto of 470
                                // gives 127, not 127.66.
                                cadencia = MIN_TO_MS / deltaSalto;
                            }

                            // Below 60 the rate is clamped to the first segment's value at 60, and
                            // above 180 to the second segment's value at 180. Example: a 500 ms
                            // gap gives 120, so the rate is cal_min_kg[0] + pendiente1·(120 − 70).
                            if (cadencia <= V_MIN_TABLA) {
                                kcal_por_min_kg = cal_min_kg[0] + pendiente1 * (V_MIN_TABLA - vs[0]);
                            } else if (V_MIN_TABLA < cadencia && cadencia <= vs[1]) {
                                kcal_por_min_kg = cal_min_kg[0] + pendiente1 * (cadencia - vs[0]);
                            } else if (vs[1] < cadencia && cadencia <= V_MAX_TABLA) {
                                kcal_por_min_kg = cal_min_kg[1] + pendiente2 * (cadencia - vs[1]);
                            } else if (cadencia > V_MAX_TABLA) {
                                kcal_por_min_kg = cal_min_kg[1] + pendiente2 * (V_MAX_TABLA - vs[1]);
                            }

                            // Rate per minute per kg times minutes times kg, divided by 1000.
                            // Example: 500 ms and 65 kg give rate·500/60·65/1000 ≈ rate·0.542.
                            cal_salto = kcal_por_min_kg * deltaSalto / MIN_TO_S * peso / KG_TO_G; //calorias del salto
                            cal_serie = cal_serie+cal_salto;
                            cal = cal + cal_salto;
                        }
                        // Fall crossing. It counts a jump only when the rise for that jump was
                        // missed.
                        if (c < -umbral_salto || d > umbral_salto) {
                            // The rise already counted this jump, or the window peak is too low,
                            // so only the flag is cleared for the next jump.
                            if (salto_contado || maximo <= umbral_energia) {
                                salto_contado = false;
                            } else {
                                // Salto no contado en la subida: se cuenta en la bajada
                                if (nuevaSerie) {
                                    saltos--;
                                    saltos_serie--;
                                    nuevaSerie = false;
                                }
                                saltos++;
                                saltos_serie++;
                                t_Salto_last = System.currentTimeMillis();

                                //Audio saltos
                                if (avisar_saltos_bool && saltos_serie % avisar_saltos == 0 && saltos_serie > 0) {
                                    hablar(Integer.toString(saltos_serie));
                                }
                                double pendiente1;
                                double cadencia;
                                double pendiente2;
                                double kcal_por_min_kg = 0;
                                pendiente1 = (cal_min_kg[1] - cal_min_kg[0]) / (vs[1] - vs[0]);
                                pendiente2 = (cal_min_kg[2] - cal_min_kg[1]) / (vs[2] - vs[1]); // pendiente de la 2º seccion
                                // Same table lookup as the rise branch, using the gap measured at
                                // the top of this sample.
                                cadencia = MIN_TO_MS / deltaSalto;
                                if (cadencia <= V_MIN_TABLA) {
                                    kcal_por_min_kg = cal_min_kg[0] + pendiente1 * (V_MIN_TABLA - vs[0]);
                                } else if (V_MIN_TABLA < cadencia && cadencia <= vs[1]) {
                                    kcal_por_min_kg = cal_min_kg[0] + pendiente1 * (cadencia - vs[0]);
                                } else if (vs[1] < cadencia && cadencia <= V_MAX_TABLA) {
                                    kcal_por_min_kg = cal_min_kg[1] + pendiente2 * (cadencia - vs[1]);
                                } else if (cadencia > V_MAX_TABLA) {
                                    kcal_por_min_kg = cal_min_kg[1] + pendiente2 * (V_MAX_TABLA - vs[1]);
                                }
                                cal_salto = kcal_por_min_kg * deltaSalto / MIN_TO_S * peso / KG_TO_G;
                                cal_serie = cal_serie+cal_salto;
                                cal = cal + cal_salto;

                            }

                            // Set whether or not a jump was counted, so the next crossing waits
                            // for c to come back up to d.
                            estado = ESPERA_BAJADA_2;
                        }

                        // Example: with the last jump at t, the first sample after t + 1000 ms
                        // ends the series and returns to start detection.
                        if (deltaSalto > delta_interSeries) {
                            estado = SERIE_NO_EMPEZADA;

                            if (saltos_serie > 0) {
                                // Runs from the detected start to the last counted jump, so the
                                // trailing second of silence is excluded.
                                tiempoSerie = t_Salto_last - t_ini_serie;

                                //Records
                                if (saltos_serie > serie_max){
                                    // serie_max is raised before the tone choice, so the tone
                                    // compares the new best against record_global.
                                    serie_max = saltos_serie;
                                    
                                    Intent broadcastIntent = new Intent("Broadcast");
                                    broadcastIntent.putExtra("dato", serie_max);
                                    broadcastIntent.putExtra("ID", ID_BROADCAST_SERIE_RECORD);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                                    if (serie_max > record_global){
                                        audio_record_global = true;
                                    }
                                    else{
                                        audio_record = true;
                                    }
                                }
                                // Called through run() directly, so the deferred pause and the
                                // save, including any tone sleeps in saveData, happen here before
                                // this sample finishes.
                                threadSaveData.run();
                            } else {
                                // Undoes the numSerie++ made at the start, so a series with no
                                // kept jumps leaves no gap in N_inter. Having nothing to save, it
                                // frees puedeFinalizar and carries out a deferred PAUSE here.
                                numSerie--;
                                puedeFinalizar = true;
                                hazPausaPendiente();
                            }
                        }
                        break;
                    case ESPERA_BAJADA_1:
                        // After a rise count, waits for c to drop to d or within epsilon of it
                        // before counting again.
                        if (c < d || Math.abs(c - d) < epsilon) {
                            estado = CONTANDO_SALTOS;
                            contador = (int) c;
                            puedeFinalizar = false;
                        }
                        break;
                    case ESPERA_BAJADA_2:
                        // Mirror of ESPERA_BAJADA_1 after a fall crossing: waits for c to come up
                        // to d or near it.
                        if (c > d || Math.abs(c - d) < epsilon) {
                            estado = CONTANDO_SALTOS;
                            contador = (int) c;
                            puedeFinalizar = false;
                        }
                        break;
                }

                //Cuando hay un salto mostramos el broadcast
                if(saltos_serie != 0){
                    // Salto Totales
                    Intent broadcastIntent = new Intent("Broadcast");
                    // Receivers tell the data apart by "ID".
                    broadcastIntent.putExtra("dato", saltos);
                    // saltos_serie keeps its value after a series ends until the next start resets
                    // it, so these three broadcasts go out on every sample after the first kept
                    // jump.
                    broadcastIntent.putExtra("ID", ID_BROADCAST_SALT_TOTAL);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                    // Salto Serie
                    broadcastIntent = new Intent("Broadcast");
                    broadcastIntent.putExtra("dato", saltos_serie);
                    broadcastIntent.putExtra("ID", ID_BROADCAST_SALT_SERIE);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                    // Calorias
                    broadcastIntent = new Intent("Broadcast");
                    broadcastIntent.putExtra("dato", cal);
                    broadcastIntent.putExtra("ID", ID_BROADCAST_CAL);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                }
            }
            //Guardamos valores anteriores
            lastTimestamp = timestampAux;
            // Kept so the next event can choose between its own reading and this one for the
            // sample instant.
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    };

    /**
     * Performs any deferred pause first, then stores the finished series from tiempoSerie and
     * saltos_serie; invoked through run(), not start().
     */
    private Thread threadSaveData = new Thread() {
        @Override
        public void run() {
            hazPausaPendiente();
            saveData(tiempoSerie,saltos_serie);
        }
    };

    public SaltandoService() {
    }


    /**
     * Dispatches on the "estado" extra. SERVICE_PRIMERA_VEZ creates the objects that the other
     * commands dereference, and START_STICKY asks the system to recreate the service if it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int estado_recibido = SERVICE_DEFAULT;
        long aux;

        //Recibimos el estado desde el Intent
        try{
            // On a sticky restart the system can pass a null intent; the exception is swallowed
            // and the default state leads to no action.
            estado_recibido = intent.getIntExtra("estado", SERVICE_DEFAULT);
        }catch (Exception e){

        }

        //Seguimos unas reglas en función del estado del Servicio
        switch (estado_recibido){
            case SERVICE_PRIMERA_VEZ:
                // Created only here; SERVICE_ACTUALIZA_CONF reads it.
                prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

                // Conseguimos el wakelock
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off; it is acquired on
                // PLAY and released on PAUSE.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");

                iniciado = true;

                // Notificacion de servicio activo
                Notification.Builder notifBuilder = new Notification.Builder(this.getApplicationContext())
                        .setContentTitle("sKeep Jumping")
                        .setContentText(getResources().getString(R.string.msg_notification))
                        .setSmallIcon(R.drawable.icon02)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icono04));

                // The notification is built once and shown through startForeground, which keeps
                // the service in the foreground while it counts.
                Notification notif = notifBuilder.build();
                //NO BORRABLE POR PARTE DEL USUARIO
                notif.flags |= Notification.FLAG_NO_CLEAR;
                // Colocamos notificacion
                startForeground(NOTIFICACION_ID, notif);

                //Audios
                tonoCorto = MediaPlayer.create(this.getApplicationContext(), R.raw.record_sesion);
                tonoLargo = MediaPlayer.create(this.getApplicationContext(), R.raw.record_global);
                engine = new TextToSpeech(this.getApplicationContext(), this);
                // Speech rate is set here, and the language is chosen later in onInit once the
                // engine reports ready.
                engine.setSpeechRate(1.4f);

                //Ventana
                Ventana = new double[15];

                //Contadores
                estado = SERIE_NO_EMPEZADA;
                // Counting starts in the idle state with no jump pending.
                salto_contado = false;
                contador = 0;

                //Calorias
                cal = 0;
                cal_serie = 0;
                cal_salto = 0;

                //Inicializar variables
                for (int i = 0; i < 15; i++) {
                    Ventana[i] = 0;
                }
                valorCrono = 0;

                //Base de Datos
                db = openOrCreateDatabase("MyDB", MODE_PRIVATE, null);
                // MAX over the table returns a single row, so nEntreno becomes one above the
                // largest stored training number.
                Cursor cursor = db.rawQuery("SELECT max(N_entreno) FROM series", null);
                if (cursor.moveToFirst()) {
                    nEntreno = cursor.getInt(0) + 1;
                } else {
                    nEntreno = 1;
                }
                cursor.close();

                //Acelerometro
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

                //Record Global
                try {
                    // Loops over every row, so the value from the last row returned is kept.
                    cursor = db.rawQuery("SELECT max_saltos_serie FROM PR", null);
                    if (cursor.moveToFirst()) {
                        do {
                            record_global = Integer.parseInt(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                }catch (Exception e){
                    record_global = 0;
                }

                sensorManagerRegistered = false;

                cursor.close();

                break;
            case SERVICE_BOTON_PLAY:

                // Requires that SERVICE_PRIMERA_VEZ already created wakeLock and sensorManager.
                wakeLock.acquire();

                wakelock_running = true;
                //Cogemos la hora a la que hemos puesto el crono
                crono_base = intent.getLongExtra("cronoBase",0);

                //Activamos el acelerometro
                Sensor acelerometro = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                //-suscribimos listener a la máxima frecuencia; el muestreo cada 40ms se hace en el thread
                sensorManager.registerListener(this, acelerometro, SensorManager.SENSOR_DELAY_FASTEST);
                // Events arrive as fast as the sensor allows, and the thread resamples them to the
                // 40 ms grid.
                sensorManagerRegistered = true;

                //Inicializamos nuestros cronos
                aux = System.currentTimeMillis();
                // Restarting both timestamps and clearing the window keeps readings from before a
                // pause out of the filter; the first sample instant falls 40 ms after PLAY.
                lastTimestamp = aux;
                lastTimestampSaved = aux;
                //Inicializar variables
                for (int i = 0; i < 15; i++) {
                    Ventana[i] = 0;
                }
                break;
            case SERVICE_BOTON_PAUSE:

                // Released here even when the sensor stop below is deferred.
                wakeLock.release();

                wakelock_running = false;
                //Cogemos la hora a la que hemos puesto el crono
                crono_base = intent.getLongExtra("cronoBase", 0);

                // If a series is in progress, the sensor keeps running until that series ends and
                // hazPausaPendiente completes the pause.
                if (puedeFinalizar) {
                    hazPausaServicio();
                } else {
                    queremosPausa = true;
                }
                break;
            case SERVICE_ACTUALIZA_CONF:
                //Preferencias
                peso = prefs.getInt("peso", PESO_DEFAULT);

                // Example: 150 lb becomes 150 × 0.453592 ≈ 68.04 kg.
                if (prefs.getInt("unidades_medida", SISTEMA_METRICO) == SISTEMA_IMPERIAL){
                    peso = peso * LB_TO_KG;
                }
                habilitar_audio = prefs.getBoolean("habilitar_audio", false);
                habilitar_fin_serie = prefs.getBoolean("habilitar_fin_serie", false);
                habilitar_records = prefs.getBoolean("habilitar_records", false);
                avisar_saltos = prefs.getInt("avisar_saltos", SALTOS_AVISO_DEFAULT);
                avisar_saltos_bool = prefs.getBoolean("avisar_saltos_bool", false);
                avisar_segundos = prefs.getInt("avisar_segundos", SEGUNDOS_AVISO_DEFAULT);
                avisar_segundos_bool = prefs.getBoolean("avisar_segundos_bool", false);
                avisar_saltos_totales_bool = prefs.getBoolean("avisar_saltos_totales_bool", false);
                avisar_saltos_totales = prefs.getInt("avisar_saltos_totales", SALTOS_TOTALES_AVISO_DEFAULT);
                memoria = prefs.getInt("memoria", MEMORY_DEFAULT);
                break;
            default:
                break;
        }
        // Listener mientras se mantenga el servicio
        return Service.START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The thread's body runs here, inline, before this callback returns.
        eventThread = event;
        thread.run();

    }

    /**
     * Carries out a PAUSE that was deferred through queremosPausa while a series was counted.
     */
    private void hazPausaPendiente(){
        if (queremosPausa){
            hazPausaServicio();
            queremosPausa = false;
        }
    }

    /**
     * Stores the elapsed chronometer time on the row for the current N_inter and training,
     * ignoring database errors, then stops sensor events.
     */
    public void hazPausaServicio(){
        try {
            ContentValues updateCrono = new ContentValues();
            valorCrono = SystemClock.elapsedRealtime() - crono_base;
            updateCrono.put("t_desde_inicio", Long.toString(valorCrono));
            db.update("series", updateCrono, "N_inter=" + Integer.toString(numSerie) + " AND N_entreno=" + Integer.toString(nEntreno), null);
        }catch (Exception e){
        }
        sensorManager.unregisterListener(this);
        sensorManagerRegistered = false;
    }


    /**
     * Inserts one row for the finished series, then plays any record tone and speaks the
     * end-of-series count. puedeFinalizar is freed only when nothing here throws.
     */
    public void saveData(long tiempoInter, int numSaltos){

        //Guardamos toda la informacion de esta serie en la base de datos. (Inter, saltos,..)
        try {
            long date_aux = System.currentTimeMillis();
            String finalEntrenamiento;
            Date date = new Date(date_aux);
            // With this fixed pattern, characters 3–4 are the two-digit month and 6–7 the
            // two-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
            String compFinal = sdf.format(date);
            String mes = compFinal.substring(3, 5);
            String ano = compFinal.substring(6, 8);

            //Damos el valor de nuestra hora final
            finalEntrenamiento = compFinal;

            //Nuevo registro
            nuevoRegistro = new ContentValues();
            // Every column value is stored as a string.
            nuevoRegistro.put("N_entreno", Integer.toString(nEntreno));
            nuevoRegistro.put("hora_entreno", finalEntrenamiento);
            nuevoRegistro.put("mes", mes);
            nuevoRegistro.put("ano", ano);

            //Numero de Serie
            nuevoRegistro.put("N_inter", Integer.toString(numSerie));
            nuevoRegistro.put("t_inter", Long.toString(tiempoInter));

            //Saltos
            nuevoRegistro.put("Saltos", Integer.toString(numSaltos));

            //Pausas... Tiempo de esta pausa desde el inicio
            valorCrono = SystemClock.elapsedRealtime() - crono_base;
            nuevoRegistro.put("t_desde_inicio", Long.toString(valorCrono));

            nuevoRegistro.put("kcal", Double.toString(cal_serie));

            try {

                db.insert("series", null, nuevoRegistro);

            } catch (Exception e) {
                // An insert failure is reported to the analytics tracker, and the tones and speech
                // below still run.
                Tracker mTracker = ((GoogleAnalyticsApplication) getApplication()).getDefaultTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Errores")
                        .setAction("db.insert (SaltandoService: 642")
                        .setLabel(e.getMessage())
                        .build());
            }

            /* *************** AVISOS **************** */


            if (habilitar_records){
                //Tono Record
                if (audio_record_global == true){
                    tonoLargo.start();
                    try {
                        // The sleep holds the caller for the tone's length; here that is the
                        // sensor callback.
                        Thread.sleep(DURACION_TONO_LARGO, 0);
                    } catch (Exception e) {
                    }
                    audio_record_global = false;

                }
                if (audio_record == true){
                    tonoCorto.start();
                    try {
                        Thread.sleep(DURACION_TONO_CORTO, 0);
                    } catch (Exception e) {
                    }
                    audio_record = false;
                }
            }
            if (habilitar_fin_serie){
                //Avisar Saltos
                if(numSaltos == 1){
                    // One jump uses the singular string resources instead of a number.
                    hablar(getResources().getString(R.string.un_salto) + " "+ getResources().getString(R.string.salto));
                }
                else{
                    hablar(Integer.toString(numSaltos)+ " " + getResources().getString(R.string.saltos));
                }
            }

            // Lets a later PAUSE stop the sensor at once.
            puedeFinalizar = true;

        }catch (Exception e){
            Tracker mTracker = ((GoogleAnalyticsApplication) getApplication()).getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Errores")
                    .setAction("saveData (SaltandoService)")
                    .setLabel(e.getMessage())
                    .build());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, not bound.
        return null;
    }

    @Override
    public void onInit(int status) {
        // Sets no language when initialisation fails.
        if (status == TextToSpeech.SUCCESS) {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            Locale locale = new Locale(lang,country);

            // Only Spanish and English keep the device locale, with its country if it has one.
            // Everything else falls back to en-GB.
            switch (lang) {
                case "es":
                case "en":
                    engine.setLanguage(locale);
                    break;
                default:
                    Locale localeEnglish = new Locale("en","GB");
                    engine.setLanguage(localeEnglish);
            }
        }
    }

    private void hablar(String texto) {

        // The four-argument speak exists from API level 21, and older devices use the deprecated
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hablarNew(texto);
        } else {
            hablarOld(texto);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void hablarNew(String texto) {
        // el id del mensaje para este caso debe ser único.
        String MSGID = getApplicationContext().hashCode() + "";
        // Every call reuses the same utterance id, and QUEUE_FLUSH cuts off anything still being
        // spoken.
        engine.speak(texto, TextToSpeech.QUEUE_FLUSH, null, MSGID);
    }


    @SuppressWarnings("deprecation")
    private void hablarOld(String texto) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        // Fixed utterance id, and with QUEUE_FLUSH each message replaces the one in progress.
        engine.speak(texto, TextToSpeech.QUEUE_FLUSH, hashMap);
    }


    @Override
    public void onDestroy() {

        // Each resource is checked first, because those created in SERVICE_PRIMERA_VEZ stay null
        // if that command never ran.
        if (db != null) {
            db.close();
        }
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        if (engine != null)
            engine.shutdown();
        if (tonoCorto != null)
            tonoCorto.release();
        if (tonoLargo != null)
            tonoLargo.release();
        // Releases the wake lock only while a PLAY has not been followed by a PAUSE.
        if (wakelock_running)
            wakeLock.release();
        super.onDestroy();
    }

}
