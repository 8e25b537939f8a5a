/*
 * Lists the user's personal records, each as a label followed by its value read from the PR table
 * of the MyDB database. onCreate opens the database and reads the table. It turns stored
 * milliseconds into hours, minutes and seconds and rounds calories and cadence to two decimals. It
 * then hands the label strings to MyAdapter, and onDestroy closes the database.
 */
package com.lorlato;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class RecordsFragment extends ListFragment {
	
	private SQLiteDatabase db;
	static final int NUM_DECIMALES	= 2;
	static final int MIN_TO_S	    = 60;		//60 segundos
	static final int MS_TO_S		= 1000;		//1000 ms
	static final String RECORD_DEFAULT = "0"; 
	
	/**
	 * Each record starts as "0" so that an empty PR table still shows values: the times become "0h
	 * 0m 0s", calories become 0.0, and cadence stays "0".
	 */
	String max_saltos_entreno = RECORD_DEFAULT,
		   max_t_entreno	  = RECORD_DEFAULT,
		   max_saltos_serie   = RECORD_DEFAULT,
		   max_t_serie        = RECORD_DEFAULT,
		   max_kcal			  = RECORD_DEFAULT,
		   max_cadencia_media = RECORD_DEFAULT;
    
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_estadisticas, container, false);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	db=getActivity().openOrCreateDatabase("MyDB", SQLiteDatabase.OPEN_READWRITE , null);
		Cursor c;

    	//Arrays de etiquetas
    	String [] valores_records = {getResources().getString(R.string.entreno_mas_largo_seg),
    			getResources().getString(R.string.entreno_mas_largo_saltos),
    			getResources().getString(R.string.serie_mas_larga_seg),
    			getResources().getString(R.string.serie_mas_larga_saltos),
    			getResources().getString(R.string.calorias_max_entreno),
    			getResources().getString(R.string.cadencia_max_entreno)};
		
		//Leemos los records de la tabla "PR"
		try
		{
			c = db.rawQuery("SELECT max_saltos_entreno, max_t_entreno, max_saltos_serie, max_t_serie, max_kcal, max_cadencia_media FROM PR", null);
	        
			// The cursor is walked from the last row to the first, and each pass overwrites the
			// fields, so the values kept are those of the first row.
			if (c.moveToLast())    
				do 
				{
					max_saltos_entreno	= c.getString(0);
					max_t_entreno		= c.getString(1);
					max_saltos_serie	= c.getString(2);
					max_t_serie			= c.getString(3);
					max_kcal			= c.getString(4);
					max_cadencia_media  = Double.toString(round(Double.parseDouble(c.getString(5)), NUM_DECIMALES));
					
				} while(c.moveToPrevious());
			c.close();
			
			
			
			//Mostrar correctamente las horas, minutos y segundos
			
			//Entreno mas largo
			long ms_max_t_entreno = Long.parseLong(max_t_entreno);
			// For 3,725,000 ms, 3725 s mod 60 gives 5 s, 62 min mod 60 gives 2 min, and the hours
			// come to 1, shown as "1h 2m 5s".
			long sec = (ms_max_t_entreno / MS_TO_S)%(MIN_TO_S);
			long min = (ms_max_t_entreno /(MS_TO_S * MIN_TO_S))%(MIN_TO_S);
			long hrs = (ms_max_t_entreno /(MS_TO_S * MIN_TO_S * MIN_TO_S));
			max_t_entreno = Long.toString(hrs)+"h "+Long.toString(min)+"m "+Long.toString(sec)+"s";
			
			//Mejor serie
			long ms_max_t_serie=Long.parseLong(max_t_serie);
			sec = (ms_max_t_serie  / MS_TO_S)%(MIN_TO_S);
			min = (ms_max_t_serie/(MS_TO_S * MIN_TO_S))%(MIN_TO_S);
		    hrs = (ms_max_t_serie/(MS_TO_S * MIN_TO_S * MIN_TO_S));
			
			max_kcal   = Double.toString(round(Double.parseDouble(max_kcal),NUM_DECIMALES));
			max_t_serie= Long.toString(hrs)+"h "+Long.toString(min)+"m "+Long.toString(sec)+"s";

			//Concatenar los records a sus etiquetas
		    valores_records[0] += " " + max_t_entreno;
		    valores_records[1] += " " + max_saltos_entreno;
		    valores_records[2] += " " + max_t_serie;
		    valores_records[3] += " " + max_saltos_serie;
		    valores_records[4] += " " + max_kcal;
		    valores_records[5] += " " + max_cadencia_media;
		}    
		catch(Exception ignora){}
		
		// If any read or parse fails, for example on a missing table or a null column, the catch
		// leaves the labels without values, and they are still listed.
		MyAdapter adaptador = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,valores_records);
    	setListAdapter(adaptador);
	}
	
	/**
	 * Scales by 10^precision, rounds to the nearest long and scales back. For example, 12.3456
	 * with precision 2 becomes 1234.56, then 1235, then 12.35; a negative precision throws.
	 */
	public static double round (double value, int precision) {
	    if (precision < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, precision);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp/factor;
	}
	
	@Override
	public void onDestroy() {
		// This fragment owns the database it opened in onCreate and closes it here.
		if (db!=null) db.close();
		super.onDestroy();
	}
}
