/*
 * Builds a six-row settings list backed by the "MisPreferencias" shared preferences. Rows 0–2 are
 * on/off switches: a master audio flag and two sub-options. Rows 3–5 each pair a switch with a
 * numeric field. Every getView call re-reads the stored values and inflates a fresh row, so
 * calling notifyDataSetChanged after a commit redraws the list from stored state. The master
 * switch writes all six flags at once. A sub-switch turns the master flag on when it is enabled,
 * and turns it off when the last enabled sub-flag is disabled. Numeric fields are saved on focus
 * loss or the keyboard's Done key by the Guardar methods, which parse, clamp and commit the value.
 */
package com.lorlato;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class MyCustomBaseAdapter extends BaseAdapter {

	/**
	 * Tags passed to setOnFocusChangeListener to pick which Guardar method saves the field; any
	 * value other than ID_SALTOS and ID_SALTOS_TOTALES is handled as the minutes field.
	 */
	static final int ID_SALTOS = 1;
	static final int ID_MINUTOS = 2;
	static final int ID_SALTOS_TOTALES = 3;
	
	/**
	 * Inclusive ranges the Guardar methods clamp typed values into: jumps 5–999, total jumps
	 * 100–9999, minutes 1–999.
	 */
	static final int SALTOS_MIN = 5;
	static final int SALTOS_MAX = 999;
	static final int SALTOS_TOTALES_MIN = 100;
	static final int SALTOS_TOTALES_MAX = 9999;
	static final int MIN_MIN = 1;
	static final int MIN_MAX = 999;
	/**
	 * Defaults shown in the numeric fields while nothing is stored yet under the matching key.
	 */
	static final int SEGUNDOS_AVISO_DEFAULT = 15;
	static final int SALTOS_AVISO_DEFAULT = 50;
	static final int SALTOS_TOTALES_AVISO_DEFAULT = 500;
	
    /**
     * Used to look up the row label strings.
     */
    Context context;
    private ViewGroup parent;
    /**
     * Reference to this adapter, so the anonymous listeners can call notifyDataSetChanged (inside
     * them, this means the listener).
     */
    MyCustomBaseAdapter yo;
    /**
     * Assigned on every getView call. The listeners and Guardar methods read and write through it,
     * so they rely on a row having been drawn first.
     */
    private SharedPreferences prefs;
    
    
    public MyCustomBaseAdapter(Context context) {
        this.context = context;
        yo = this;
    }

    @Override
	public int getCount() {
		return 6;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
	    	
		// Every value is read fresh here, so a notifyDataSetChanged after a commit redraws all
		// rows from what is stored.
		prefs = viewgroup.getContext().getSharedPreferences("MisPreferencias", android.content.Context.MODE_PRIVATE);
		boolean habilitar_audio = prefs.getBoolean("habilitar_audio", false);
		boolean habilitar_fin_serie = prefs.getBoolean("habilitar_fin_serie", false);
		boolean habilitar_records = prefs.getBoolean("habilitar_records", false);
		int avisar_saltos = prefs.getInt("avisar_saltos", SALTOS_AVISO_DEFAULT);
		boolean avisar_saltos_bool = prefs.getBoolean("avisar_saltos_bool", false);
		int avisar_saltos_totales = prefs.getInt("avisar_saltos_totales", SALTOS_TOTALES_AVISO_DEFAULT);		
		boolean avisar_saltos_totales_bool = prefs.getBoolean("avisar_saltos_totales_bool", false);
		int avisar_minutos = prefs.getInt("avisar_segundos", SEGUNDOS_AVISO_DEFAULT);
		boolean avisar_minutos_bool = prefs.getBoolean("avisar_segundos_bool", false);
		View vi;
		
		parent = viewgroup;
		
    	LayoutInflater inflater = (LayoutInflater) viewgroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	
    	
    	// The recycled view argument is ignored and a new row is inflated each time, so listeners
    	// from an earlier binding never carry over to another position.
    	if (i < 3)
    	{
    		vi = inflater.inflate(R.layout.list_row_7, null);
        	TextView itemname = (TextView) vi.findViewById(R.id.Itemname);
        	Switch mySwitch = (Switch) vi.findViewById(R.id.mySwitch);
	    	        	
	    	if (i == 0)
	    	{
	        	itemname.setText(context.getResources().getString(R.string.habilitar_audio));
	        	// The stored state is set before the listener is attached, so loading it does not
	        	// itself write preferences.
	        	mySwitch.setChecked(habilitar_audio);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences.Editor prefsEdit;
						// Turning the master switch on or off writes that same value to all six
						// flags. It then redraws so the five other switches follow.
						if (isChecked)
						{
							prefsEdit = prefs.edit();
							prefsEdit.putBoolean("habilitar_audio", true);
							prefsEdit.putBoolean("habilitar_fin_serie", true);
							prefsEdit.putBoolean("habilitar_records", true);
							prefsEdit.putBoolean("avisar_saltos_bool", true);
							prefsEdit.putBoolean("avisar_saltos_totales_bool", true);
							prefsEdit.putBoolean("avisar_segundos_bool", true);
							prefsEdit.commit();
							yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							prefsEdit.putBoolean("habilitar_audio", false);
							prefsEdit.putBoolean("habilitar_fin_serie", false);
							prefsEdit.putBoolean("habilitar_records", false);
							prefsEdit.putBoolean("avisar_saltos_bool", false);
							prefsEdit.putBoolean("avisar_saltos_totales_bool", false);
							prefsEdit.putBoolean("avisar_segundos_bool", false);
							prefsEdit.commit();
							yo.notifyDataSetChanged();
						}
						
					}
				});
	    	}
	    	else if (i == 1)
	    	{
	    		itemname.setText(context.getResources().getString(R.string.habilitar_audio_fin_serie));
	        	mySwitch = (Switch)vi.findViewById(R.id.mySwitch);
	        	mySwitch.setChecked(habilitar_fin_serie);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean to_notify = false;
						SharedPreferences.Editor prefsEdit;
						if (isChecked)
						{
							prefsEdit = prefs.edit();
							// Enabling a sub-option also enables the master flag if it was off. A
							// redraw is needed only in that case, to flip row 0.
							if (!prefs.getBoolean("habilitar_audio", false))
							{
								prefsEdit.putBoolean("habilitar_audio", true); 
								to_notify = true;
							}
							prefsEdit.putBoolean("habilitar_fin_serie", true);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							// The master flag goes off only when this was the last enabled option.
							// For example, with records still on, turning this off leaves audio on
							// and skips the redraw.
							if (!prefs.getBoolean("avisar_saltos_bool", false) && !prefs.getBoolean("avisar_saltos_totales_bool", false) && !prefs.getBoolean("avisar_segundos_bool", false) && !prefs.getBoolean("habilitar_records", false))
							{
								prefsEdit.putBoolean("habilitar_audio", false); 
								to_notify = true;
							}
							prefsEdit.putBoolean("habilitar_fin_serie", false);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
						
					}
				});
	    	}
	    	else
	    	{
	    		itemname.setText(context.getResources().getString(R.string.habilitar_audio_records));
	        	mySwitch = (Switch)vi.findViewById(R.id.mySwitch);
	        	mySwitch.setChecked(habilitar_records);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean to_notify = false;
						SharedPreferences.Editor prefsEdit;
						if (isChecked)
						{
							prefsEdit = prefs.edit();
							if (!prefs.getBoolean("habilitar_audio", false))
							{
								prefsEdit.putBoolean("habilitar_audio", true); 
								to_notify = true;
							}
							prefsEdit.putBoolean("habilitar_records", true);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							// Same rule as row 1, with the fin-de-serie flag among the four
							// checked.
							if (!prefs.getBoolean("avisar_saltos_bool", false) && !prefs.getBoolean("avisar_saltos_totales_bool", false) && !prefs.getBoolean("avisar_segundos_bool", false) && !prefs.getBoolean("habilitar_fin_serie", false))
							{
								prefsEdit.putBoolean("habilitar_audio", false); 
								to_notify = true;
							}
							prefsEdit.putBoolean("habilitar_records", false);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
						
					}
				});
	    	}
    	}
    	else
    	{
    		// Rows 3–5 share a layout with a label, a unit text, a switch and a number field. Each
    		// row binds one stored count and its on/off flag.
    		vi = inflater.inflate(R.layout.list_row_8, null);
        	TextView itemname = (TextView) vi.findViewById(R.id.Itemname);
        	TextView itemname2 = (TextView) vi.findViewById(R.id.Itemname2);
	        Switch mySwitch = (Switch) vi.findViewById(R.id.mySwitch);
	        EditText input = (EditText) vi.findViewById(R.id.editText2);
	        
	        if (i == 3)
	    	{
	    		itemname.setText(context.getResources().getString(R.string.avisar_cada));
	        	itemname2.setText(context.getResources().getString(R.string.saltos));
	        	// The field shows the stored value, which the Guardar methods keep inside its
	        	// range.
	        	input.setText(Integer.toString(avisar_saltos));
	        	// Saves when the field loses focus; the editor listener below covers the
	        	// keyboard's Done key.
	        	setOnFocusChangeListener(input, ID_SALTOS);
	        	
	        	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
	        	    @Override
	        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	        // On Done, the value is saved and the keyboard is closed. Returning true
	        	        // marks the action as handled; other actions return false and get default
	        	        // handling.
	        	        if (actionId == EditorInfo.IME_ACTION_DONE) {        	        	
	        	           GuardarSaltosAviso(v);
	        	           InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	           return true;
	        	        }
	        	        return false;
	        	    }
	        	});
	        	
	        	mySwitch.setChecked(avisar_saltos_bool);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean to_notify = false;
						SharedPreferences.Editor prefsEdit;
						if (isChecked)
						{
							// Unlike rows 0–2, enabling here redraws every time, even when audio
							// was already on.
							prefsEdit = prefs.edit();
							if (!prefs.getBoolean("habilitar_audio", false))
							{
								prefsEdit.putBoolean("habilitar_audio", true); 
							}
							prefsEdit.putBoolean("avisar_saltos_bool", true);
							prefsEdit.commit();
							yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							// Turns the master flag off only if all four other options are off, as
							// in rows 1 and 2.
							if (!prefs.getBoolean("habilitar_fin_serie", false) && !prefs.getBoolean("avisar_saltos_totales_bool", false) && !prefs.getBoolean("avisar_segundos_bool", false) && !prefs.getBoolean("habilitar_records", false))
							{
								prefsEdit.putBoolean("habilitar_audio", false);
								to_notify = true;
							}
							prefsEdit.putBoolean("avisar_saltos_bool", false);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
						
					}
				});
	    	}
	        else if (i == 4)
	    	{
	        	itemname.setText(context.getResources().getString(R.string.avisar_cada));
	        	itemname2.setText(context.getResources().getString(R.string.saltos_tot));
	        	input.setText(Integer.toString(avisar_saltos_totales));
	        	// ID_SALTOS_TOTALES routes focus loss to GuardarSaltosTotalesAviso.
	        	setOnFocusChangeListener(input, ID_SALTOS_TOTALES);
	        	
	        	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
	        	    @Override
	        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	        if (actionId == EditorInfo.IME_ACTION_DONE) {        	        	
	        	           GuardarSaltosTotalesAviso(v);
	        	           InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	           return true;
	        	        }
	        	        return false;
	        	    }
	        	});
	        	
	        	mySwitch.setChecked(avisar_saltos_totales_bool);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean to_notify = false;
						SharedPreferences.Editor prefsEdit;
						if (isChecked)
						{
							prefsEdit = prefs.edit();
							if (!prefs.getBoolean("habilitar_audio", false))
								prefsEdit.putBoolean("habilitar_audio", true);
							prefsEdit.putBoolean("avisar_saltos_totales_bool", true);
							prefsEdit.commit();
							yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							// The master flag goes off only when fin de serie, jumps, minutes and
							// records are all off too.
							if (!prefs.getBoolean("habilitar_fin_serie", false) && !prefs.getBoolean("avisar_saltos_bool", false) && !prefs.getBoolean("avisar_segundos_bool", false) && !prefs.getBoolean("habilitar_records", false))
							{
								prefsEdit.putBoolean("habilitar_audio", false);
								to_notify = true;
							}
							prefsEdit.putBoolean("avisar_saltos_totales_bool", false);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
					
					}
				});
	    	}
	        else
	        {
	        	itemname.setText(context.getResources().getString(R.string.avisar_cada));
	        	itemname2.setText(context.getResources().getString(R.string.minutos));
	        	// This row's number is kept under the avisar_segundos key, read above with
	        	// SEGUNDOS_AVISO_DEFAULT as its default.
	        	input.setText(Integer.toString(avisar_minutos));
	        	// ID_MINUTOS reaches the final else in the focus listener, which calls
	        	// GuardarMinutosAviso.
	        	setOnFocusChangeListener(input, ID_MINUTOS);
	        	
	        	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
	        	    @Override
	        	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	        if (actionId == EditorInfo.IME_ACTION_DONE) {        	        	
	        	           GuardarMinutosAviso(v);
	        	           InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        	           return true;
	        	        }
	        	        return false;
	        	    }
	        	});
	        	
	        	mySwitch.setChecked(avisar_minutos_bool);
	        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						boolean to_notify = false;
						SharedPreferences.Editor prefsEdit;
						if (isChecked)
						{
							prefsEdit = prefs.edit();
							if (!prefs.getBoolean("habilitar_audio", false))
								prefsEdit.putBoolean("habilitar_audio", true);
							prefsEdit.putBoolean("avisar_segundos_bool", true);
							prefsEdit.commit();
							yo.notifyDataSetChanged();
						}
						else
						{
							prefsEdit = prefs.edit();
							// Same last-option rule, with the jumps and total-jumps flags in place
							// of this row's own.
							if (!prefs.getBoolean("habilitar_fin_serie", false) && !prefs.getBoolean("avisar_saltos_bool", false) && !prefs.getBoolean("avisar_saltos_totales_bool", false) && !prefs.getBoolean("habilitar_records", false))
							{
								prefsEdit.putBoolean("habilitar_audio", false);
								to_notify = true;
							}
							prefsEdit.putBoolean("avisar_segundos_bool", false);
							prefsEdit.commit();
							if (to_notify)
								yo.notifyDataSetChanged();
						}
					
					}
				});
	        }
	        	   	
    	}

        // Each returned row is a freshly inflated view with its listeners attached.
        return vi;
	}
	
	/**
	 * Attaches a save-on-blur listener. The id is copied into a final local so the anonymous class
	 * can capture it.
	 */
	private void setOnFocusChangeListener(TextView tv, int id)
	{
		final int id_valor = id;
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			// Only losing focus saves; gaining focus does nothing.
    			if (!hasFocus)
    			{
    				if (id_valor == ID_SALTOS)
    					GuardarSaltosAviso((TextView)v);
    				else if (id_valor == ID_SALTOS_TOTALES)
    					GuardarSaltosTotalesAviso((TextView)v);
    				else
    					GuardarMinutosAviso((TextView)v);
    			}
    		}
    	});
	}
	
	/**
	 * Parses, clamps and stores the jump count. Redraws only when parsing or clamping changed the
	 * number, so the field shows the corrected value.
	 */
	public void GuardarSaltosAviso(TextView textview) {
		// Starts at the minimum, so an unparsable entry passes both range checks unchanged and 5
		// is stored.
		int saltos = SALTOS_MIN;
		boolean to_notify = false;
		SharedPreferences.Editor prefsEdit = prefs.edit();
		
		try {
			// If the text is empty or not an integer, this throws, and SALTOS_MIN is stored and
			// shown.
			saltos = Integer.parseInt(textview.getText().toString());
        } catch (Exception e) {
        	to_notify = true;
        }  
		
		// For example, "1200" becomes 999 and "3" becomes 5. Each clamp sets to_notify, so the
		// redraw puts the stored value back into the field.
		if (saltos > SALTOS_MAX)
		{
			saltos = SALTOS_MAX;
			to_notify = true;
		}
		
		if (saltos < SALTOS_MIN)
		{
			saltos = SALTOS_MIN;
			to_notify = true;
		}
		
		// commit writes synchronously before the redraw below, so getView reads the new value.
		prefsEdit.putInt("avisar_saltos", saltos);
		prefsEdit.commit();
		if (to_notify)
			yo.notifyDataSetChanged();
	}
	
	/**
	 * Same parse, clamp and store steps as GuardarSaltosAviso, over 100–9999 under
	 * avisar_saltos_totales. "abc" and "50" store 100, "20000" stores 9999, and "750" is stored as
	 * typed with no redraw.
	 */
	public void GuardarSaltosTotalesAviso(TextView textview) {
		int saltos_totales = SALTOS_TOTALES_MIN;
		boolean to_notify = false;
		SharedPreferences.Editor prefsEdit = prefs.edit();
		
		try {
			saltos_totales = Integer.parseInt(textview.getText().toString());
        } catch (Exception e) {
        	to_notify = true;
        }  
		
		if (saltos_totales > SALTOS_TOTALES_MAX)
		{
			saltos_totales = SALTOS_TOTALES_MAX;
			to_notify = true;
		}
		
		if (saltos_totales < SALTOS_TOTALES_MIN)
		{
			saltos_totales = SALTOS_TOTALES_MIN;
			to_notify = true;
		}
		
		prefsEdit.putInt("avisar_saltos_totales", saltos_totales);
		prefsEdit.commit();
		if (to_notify)
			yo.notifyDataSetChanged();
	}
	
	public void GuardarMinutosAviso(TextView textview) {
		// An unparsable entry keeps this start value, so 1 is stored and the row is redrawn.
		int segundos = MIN_MIN;
		boolean to_notify = false;
		SharedPreferences.Editor prefsEdit = prefs.edit();
		
		try {
			segundos = Integer.parseInt(textview.getText().toString());
        } catch (Exception e) {
        	to_notify = true;
        }  
		
		if (segundos > MIN_MAX)
		{
			segundos = MIN_MAX;
			to_notify = true;
		}
		
		// Values below MIN_MIN become MIN_MIN, so "0" is stored as 1. Values above MIN_MAX, e.g.
		// 1500, become 999.
		if (segundos < MIN_MIN)
		{
			segundos = MIN_MIN;
			to_notify = true;
		}
		
		// Stored under avisar_segundos, the key getView reads for row 5.
		prefsEdit.putInt("avisar_segundos", segundos);
		prefsEdit.commit();
		if (to_notify)
			yo.notifyDataSetChanged();
	}
}
