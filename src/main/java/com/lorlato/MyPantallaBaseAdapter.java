/*
 * Builds a three-row screen settings list backed by the MisPreferencias preferences. Row 0 is a
 * switch for habilitar_pantalla, row 1 a seek bar for brillo_pantalla, and row 2 is inflated from
 * its own layout with nothing bound. Each getView call re-reads both values and inflates a new
 * row, so redraws reflect what was last committed. The switch commits its flag and redraws, which
 * is how the seek bar's enabled state follows it. The seek bar commits only when the touch ends.
 */
package com.lorlato;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class MyPantallaBaseAdapter extends BaseAdapter {

	/**
	 * Brightness shown while no value is stored.
	 */
	static final int BRILLO_DEFAULT = 0;
	
    Context context;
    private static ViewGroup parent;
    /**
     * Self reference so the switch listener can call notifyDataSetChanged.
     */
    MyPantallaBaseAdapter myPantalla;
    private SharedPreferences prefs;
    private TextView subtitleView;
    
    
    public MyPantallaBaseAdapter(Context context) {
        this.context = context;
        myPantalla = this;
    }

    @Override
	public int getCount() {
		return 3;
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
	    	
		prefs = viewgroup.getContext().getSharedPreferences("MisPreferencias", android.content.Context.MODE_PRIVATE);
		boolean habilitar_pantalla = prefs.getBoolean("habilitar_pantalla", false);
		int brillo_pantalla = prefs.getInt("brillo_pantalla", BRILLO_DEFAULT);
		View vi;
		
		parent = viewgroup;
		
    	LayoutInflater inflater = (LayoutInflater) viewgroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	
    	
    	if (i == 0)
    	{
    		vi = inflater.inflate(R.layout.list_row_7, null);
        	TextView itemname = (TextView) vi.findViewById(R.id.Itemname);
        	Switch mySwitch = (Switch) vi.findViewById(R.id.mySwitch);
	    	        	
        	itemname.setText(context.getResources().getString(R.string.no_apagar));
        	// The checked state is set before the listener is attached, so binding does not write
        	// the flag back.
        	mySwitch.setChecked(habilitar_pantalla);
        	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
					{							
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putBoolean("habilitar_pantalla", true);
						prefsEdit.commit();
						// The redraw rebuilds row 1, whose seek bar is enabled from this flag.
						myPantalla.notifyDataSetChanged();
					}
					else
					{
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putBoolean("habilitar_pantalla", false);
						prefsEdit.commit();
						myPantalla.notifyDataSetChanged();
					}
					
				}
			});
	    		    	
    	}
    	else if (i == 1)
    	{
    		vi = inflater.inflate(R.layout.list_row_10, null);
        	TextView itemname = (TextView) vi.findViewById(R.id.Itemname);
	    	SeekBar mySeekbar = (SeekBar) vi.findViewById(R.id.mySeekbar);
	        	        	
	    	itemname.setText(context.getResources().getString(R.string.brillo));
	    	mySeekbar.setProgress(brillo_pantalla);
	    	mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	    
	    		// Progress shown when the touch starts, then each one reported by
	    		// onProgressChanged; this is what gets stored on release.
	    		int progreso;
	    		
	    		@Override
	    		public void onStopTrackingTouch(SeekBar seekBar) {
	    			// Committed only when the touch ends, not on every step of the drag.
	    			SharedPreferences.Editor prefsEdit = prefs.edit();
					prefsEdit.putInt("brillo_pantalla", progreso);
					prefsEdit.commit();
	    		}
	    		
	    		@Override
	    		public void onStartTrackingTouch(SeekBar seekBar) {
	    			progreso = seekBar.getProgress();
	    		}
	    		
	    		@Override
	    		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {	    			
	    			progreso = progress;				
	    		}
	    		});
	    	// The bar can be moved only while the habilitar_pantalla flag is on.
	    	mySeekbar.setEnabled(habilitar_pantalla);
    	}
    	else
    	{
    		// Row 2 gets only its layout; no data or listeners are bound.
    		vi = inflater.inflate(R.layout.list_row_11, null);
    	}

        return vi;
	}
	
}
