/*
 * Shows lifetime totals and averages across all training sessions. onCreate reads the PR table of
 * the MyDB database, formats times, computes cadence and per-session and per-series averages, and
 * appends each value to one of ten localized labels for the list. The reads, parsing and
 * calculations sit in one try block, so a failure before the values are appended leaves the labels
 * shown without values. onDestroy closes the database that onCreate opened.
 */
package com.lorlato;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EstadisticasPersonalesFragment extends ListFragment {

	private SQLiteDatabase db;
	static final int MS_TO_S = 1000;
	static final int MIN_TO_S = 60;
	/**
	 * Values shown when PR has no rows; the numeric fields use RECORD_DEFAULT_INT.
	 */
	static final String RECORD_DEFAULT = "0";
	static final int RECORD_DEFAULT_INT = 0;
	//Incializamos las variables que utilizaremos para volcar cada uno de los valores. Por defecto están a 0 por si la base de datos está vacía.
	String entrenos_totales = RECORD_DEFAULT;
	String t_bigbang = RECORD_DEFAULT;
	String t_total_saltado = RECORD_DEFAULT;
	String N_inter_totales = RECORD_DEFAULT;
	String saltos_totales = RECORD_DEFAULT;
	String serie_record = RECORD_DEFAULT;
	double saltos_promedio_entreno = RECORD_DEFAULT_INT;
	double saltos_promedio_serie = RECORD_DEFAULT_INT;
	String kcal = RECORD_DEFAULT;
	double kcal_entreno = RECORD_DEFAULT_INT;
	double cadencia_media_historica = RECORD_DEFAULT_INT;
	String media_saltos_serie;
	String media_kcal_serie;
	String N_series;
	int N;
	
	/**
	 * Ten placeholder entries, each replaced by a resource label at the start of onCreate; indices
	 * 0 to 9 are all written, so the array must keep exactly ten slots.
	 */
	private String[] sistemas = {
			"f", "ll", "ll", "ll", "ll", "ll", "ll", "ll", "ll",
			"Calorías medias por entrenamiento: "
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    		
            return inflater.inflate(R.layout.fragment_estadisticas, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                       
       
        //Incluimos los textos de Strings.xml.
		sistemas[0] = getResources().getString(R.string.n_entrenos_pers);
		sistemas[1] = getResources().getString(R.string.tiempo_total_pers);
		sistemas[2] = getResources().getString(R.string.tiempo_saltado_pers);
		sistemas[3] = getResources().getString(R.string.n_series_pers);
		sistemas[4] = getResources().getString(R.string.n_saltos_pers);
		sistemas[5] = getResources().getString(R.string.saltos_promedio_entreno_pers);
		sistemas[6] = getResources().getString(R.string.saltos_promedio_serie_pers);
		sistemas[7] = getResources().getString(R.string.cadencia_media_pers);
		sistemas[8] = getResources().getString(R.string.calorias_total_pers);
		sistemas[9] = getResources().getString(R.string.calorias_medias_pers);
		
		
		//Acceso a la base de datos:
		db = getActivity().openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);
		// The labels are set before this try block, so they survive any failure inside it.
		try { 
		      Cursor c_configuracion = db.rawQuery("SELECT N_entrenos_totales, N_inter_totales, N_saltos_totales, t_bigbang, t_total_saltado, kcal FROM PR", null);
              // The loop walks rows from last to first, so with several rows the first row's
              // values are kept; with no rows the "0" defaults stay.
              if(c_configuracion.moveToLast()){
                  do{
                	  entrenos_totales = c_configuracion.getString(0);
                	  N_inter_totales = c_configuracion.getString(1);
                	  saltos_totales = c_configuracion.getString(2);
                  	  t_bigbang = c_configuracion.getString(3);
                  	  t_total_saltado = c_configuracion.getString(4);
                  	  kcal = c_configuracion.getString(5);
                  	
                  	}
                  	while(c_configuracion.moveToPrevious());
                  	} 
              c_configuracion.close();
              //Formateamos el t_bigbang
              long timeTotal = Long.parseLong(t_bigbang);     
              // t_bigbang is in milliseconds. For example, 7265000 gives 5 s (7265 mod 60), 1 m
              // (121 mod 60) and 2 h, shown as "2h 1m 5s".
              long secondsIntoTotal = (timeTotal / MS_TO_S) % MIN_TO_S;
        	  long minutesIntoTotal = (timeTotal / (MS_TO_S * MIN_TO_S)) % MIN_TO_S;
        	  long hoursIntoTotal = (timeTotal / (MS_TO_S * MIN_TO_S * MIN_TO_S));
        	  
        	  t_bigbang = Long.toString(hoursIntoTotal) + "h " + Long.toString(minutesIntoTotal) + "m " + Long.toString(secondsIntoTotal) + "s";
        	  
        	  //Formateamos el t_saltado
        	long timeJumping = Long.parseLong(t_total_saltado);
        	long secondsIntoTotalJumping = (timeJumping / MS_TO_S) % MIN_TO_S;
        	long minutesIntoTotalJumping = (timeJumping / (MS_TO_S * MIN_TO_S)) % MIN_TO_S;
        	long hoursIntoTotalJumping = (timeJumping / (MS_TO_S * MIN_TO_S * MIN_TO_S));
        	
        	//Cálculo de la cadencia media:
        	cadencia_media_historica = round((Double.parseDouble(saltos_totales)/(Double.parseDouble(t_total_saltado)/(MIN_TO_S*MS_TO_S))), 2);
        	// The cadence above divides jumps by jumping minutes, so it must run before
        	// t_total_saltado is replaced with text here. For example, 600 jumps over 240000 ms is
        	// 4 min, giving 150.0 per minute.
        	t_total_saltado = Long.toString(hoursIntoTotalJumping) + "h " + Long.toString(minutesIntoTotalJumping) + "m " + Long.toString(secondsIntoTotalJumping) + "s";
        	
        	//Cálculo del promedio de saltos por entreno, promedio saltos por serie y las kcal totales que se han saltado.
        	//Guardamos los saltos y las kcal con un decimal.
        	saltos_promedio_entreno = round(Double.parseDouble(saltos_totales)/Double.parseDouble(entrenos_totales), 1);
        	// With the zero defaults these divisions give 0.0/0.0, which is NaN rather than an
        	// exception.
        	saltos_promedio_serie = round(Double.parseDouble(saltos_totales)/Double.parseDouble(N_inter_totales), 1);        	
        	kcal = Double.toString(round(Double.parseDouble(kcal), 1));
        	// Divides the one-decimal kcal text from the previous line; e.g. 123.46 becomes 123.5,
        	// and over 4 sessions that gives 30.88.
        	kcal_entreno = round(Double.parseDouble(kcal)/Double.parseDouble(entrenos_totales), 2);
              
        	//Montamos los Strings finales (sumamos al texto inicial personalizado las estadísticas extraídas de la base datos)
        	sistemas[0] = sistemas[0] + " " + entrenos_totales;
        	sistemas[1] = sistemas[1] + " " + t_bigbang;
        	sistemas[2] = sistemas[2] + " " + t_total_saltado;
        	sistemas[3] = sistemas[3] + " " + N_inter_totales;
        	sistemas[4] = sistemas[4] + " " + saltos_totales;
        	sistemas[5] = sistemas[5] + " " + Double.toString(saltos_promedio_entreno);
        	sistemas[6] = sistemas[6] + " " + Double.toString(saltos_promedio_serie);
        	sistemas[7] = sistemas[7] + " " + Double.toString(cadencia_media_historica);
        	sistemas[8] = sistemas[8] + " " + kcal;
        	sistemas[9] = sistemas[9] + " " + Double.toString(kcal_entreno);
		}
        catch(Exception e){}
        
           
        MyAdapter adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1, sistemas);
        // Asignamos el adaptador a la ListView.
        setListAdapter(adapter); 
        
    }
  //Funcion para redondear
	public static double round(double value, int places) {
	    // Rounds half up at the given number of places; e.g. round(2.25, 1) turns 22.5 into 23 and
	    // returns 2.3. Negative places throw IllegalArgumentException.
	    if (places < 0) throw new IllegalArgumentException();
	 
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	
	 @Override
	    public void onDestroy() {
	    	//Cerrar la base de datos
	    	if(db!=null){
				// db is null only if onCreate stopped before openOrCreateDatabase.
				db.close();
			}
	    	super.onDestroy();
	    } 
}
