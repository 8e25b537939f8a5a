/*
 * Builds a summary list for one training session. It reads the session number from the host
 * FinalizarActividad, aggregates that session's rows in the series table of the MyDB database,
 * formats times and averages, and appends each figure to its localized label. All of this happens
 * once in onCreate; onDestroy closes the database opened there.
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

public class EstadisticasFragment extends ListFragment {

	private SQLiteDatabase db;
	/**
	 * Query results arrive as strings; these "0" defaults remain when the session has no rows or
	 * the query fails.
	 */
	String saltos_totales = "0";
	String t_total = "0";
	String serie_record = "0";
	String N_series = "0";
	String t_saltado = "0";
	String kcal = "0";
	String cadencia_media;
	String media_saltos_serie;
	String media_kcal_serie;
	int N;
	static final int NUM_DECIMALES = 2;
	/**
	 * Milliseconds per second and seconds per minute; MIN_TO_S also serves as minutes per hour.
	 */
	static final int MS_TO_S = 1000;
	static final int MIN_TO_S = 60;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    		
            return inflater.inflate(R.layout.fragment_estadisticas, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                       
        // Labels in display order. Each gets its value appended below, so index i here must match
        // the value assembled into sistemas[i].
        String[] sistemas;
        sistemas = new String[] { getResources().getString(R.string.saltos_totales_est), 
        		getResources().getString(R.string.tiempo_total_est), getResources().getString(R.string.tiempo_saltado_est), getResources().getString(R.string.kcal_est), getResources().getString(R.string.serie_record_est), 
        		getResources().getString(R.string.n_serie_est), getResources().getString(R.string.cadencia_media_est), getResources().getString(R.string.media_saltos_serie_est),
        		getResources().getString(R.string.media_kcal_serie_est)   		
        		};
                
        // The host activity must be a FinalizarActividad, or this cast throws ClassCastException.
        N = ((FinalizarActividad)getActivity()).getN();
        // Kept in a field so onDestroy can close it.
        db = getActivity().openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);
        try{
        // GROUP BY on a single N_entreno gives at most one row. The loop walks from last to first,
        // so the first row's values are the ones kept; with no rows the "0" defaults stay.
        Cursor c_estadisticas = db.rawQuery("SELECT sum(Saltos), max(t_desde_inicio), max(Saltos), max(N_inter), sum(t_inter), max(kcal)FROM series WHERE N_entreno = "+Integer.toString(N)+" GROUP BY N_entreno", null);
		if(c_estadisticas.moveToLast()){
            do{
            	saltos_totales = c_estadisticas.getString(0);
            	t_total = c_estadisticas.getString(1);
            	serie_record = c_estadisticas.getString(2);
            	N_series = c_estadisticas.getString(3);
            	t_saltado = c_estadisticas.getString(4);
            	kcal = c_estadisticas.getString(5);
            	
            	
            	}
            	while(c_estadisticas.moveToPrevious());
            	}
		c_estadisticas.close();
        }
        catch(Exception e){}
        
        //Formateamos los t_totales y t_saltado
        long timeTotal = Long.parseLong(t_total); 
        // Stored times are in milliseconds. For example, 3725000 gives 3725 s, which is 5 s; 62
        // min mod 60 gives 2 m; and 1 h, shown as "1h 2m 5s".
        long secondsIntoTotal = (timeTotal / MS_TO_S) % MIN_TO_S;
		long minutesIntoTotal = (timeTotal / (MS_TO_S * MIN_TO_S)) % MIN_TO_S;
		long hoursIntoTotal = (timeTotal / (MS_TO_S * MIN_TO_S * MIN_TO_S));
		t_total = Long.toString(hoursIntoTotal) + "h " + Long.toString(minutesIntoTotal) + "m " + Long.toString(secondsIntoTotal) + "s";
		
		// Jumping time is split the same way. Its raw value is still needed for the cadence: jumps
		// per millisecond times 60000 gives jumps per minute, e.g. 300 jumps in 120000 ms gives
		// 150.0.
		long timeJumping = Long.parseLong(t_saltado);
		long secondsIntoTotalJumping = (timeJumping / MS_TO_S) % MIN_TO_S;
		long minutesIntoTotalJumping = (timeJumping / (MS_TO_S * MIN_TO_S)) % MIN_TO_S;
		long hoursIntoTotalJumping = (timeJumping / (MS_TO_S * MIN_TO_S * MIN_TO_S));
		
		//Cálculo de cadencia media
		cadencia_media = Double.toString(round((Double.parseDouble(saltos_totales)/Double.parseDouble(t_saltado))*MIN_TO_S*MS_TO_S, NUM_DECIMALES));
		// The cadence must be computed before this line, because t_saltado is overwritten here
		// with formatted text that no longer parses as a number.
		t_saltado = Long.toString(hoursIntoTotalJumping) + "h " + Long.toString(minutesIntoTotalJumping) + "m " + Long.toString(secondsIntoTotalJumping) + "s";
 
		//Formateamos las kcal y hacemos el cálculo de promedio de saltos por serie
		kcal = Double.toString(round(Double.parseDouble(kcal), NUM_DECIMALES));
		// Calories are rounded to two places first, so the per-series average below divides the
		// rounded value. With the "0" defaults these divisions are 0.0/0.0, which Double.toString
		// shows as "NaN".
		media_saltos_serie = Double.toString(round(Double.parseDouble(saltos_totales)/Double.parseDouble(N_series), NUM_DECIMALES));
		media_kcal_serie = Double.toString(round(Double.parseDouble(kcal)/Double.parseDouble(N_series), NUM_DECIMALES));
		
		//Montamos los Strings finales
		sistemas[0] = sistemas[0] + " " + saltos_totales;
		sistemas[1] = sistemas[1] + " " + t_total;
		sistemas[2] = sistemas[2] + " " + t_saltado;
		sistemas[3] = sistemas[3] + " " + kcal;
		sistemas[4] = sistemas[4] + " " + serie_record;
		sistemas[5] = sistemas[5] + " " + N_series;
		sistemas[6] = sistemas[6] + " " + cadencia_media;
		sistemas[7] = sistemas[7] + " " + media_saltos_serie;
		sistemas[8] = sistemas[8] + " " + media_kcal_serie;
	
        MyAdapter adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1, sistemas);
        // Assign adapter to ListView
        setListAdapter(adapter); 
        
    }
    
  //Funcion para redondear
    	public static double round(double value, int places) {
    	    // Multiplies by 10^places, rounds half up with Math.round and divides back; e.g.
    	    // round(1.2345, 2) gives 123.45, then 123, then 1.23. Negative places throw
    	    // IllegalArgumentException.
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
