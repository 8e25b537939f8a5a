/*
 * Shows one settings row with the current size of the MyDB database file and an editable number
 * stored under memoria in the MisPreferencias preferences. getView reads the stored number, builds
 * the row, and wires both focus loss and the keyboard's Done key to GuardarMemoria, which parses
 * and commits the text. The prefs field is assigned in getView, so saving relies on the row having
 * been drawn.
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
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

public class MyMemoryBaseAdapter extends BaseAdapter {

	/**
	 * Shown while nothing is stored, and stored in place of text that is not an integer.
	 */
	static final int MEMORY_DEFAULT = 100000;
	/**
	 * Divisor that turns the file length in bytes into kilobytes.
	 */
	static final int BYTE_TO_KB = 1024;
	
    Context context;
    private static ViewGroup parent;
    private SharedPreferences prefs;
    private TextView sizeView;
    
    public MyMemoryBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
	public int getCount() {
		return 1;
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
		int memoria = prefs.getInt("memoria", MEMORY_DEFAULT);
		View vi;
		
		parent = viewgroup;
		
    	LayoutInflater inflater = (LayoutInflater) viewgroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	
    	
    	vi = inflater.inflate(R.layout.list_row_9, null);
        sizeView = (TextView) vi.findViewById(R.id.Itemname2);
        Switch mySwitch = (Switch) vi.findViewById(R.id.mySwitch);
        EditText input = (EditText) vi.findViewById(R.id.editText2);
        
        // File.length returns 0 when the file is absent. Integer division truncates, so 1500 bytes
        // shows as 1 kBytes.
        File file = context.getDatabasePath("MyDB");
        sizeView.setText(Long.toString(file.length()/BYTE_TO_KB) + " kBytes");       
       
    	input.setText(Integer.toString(memoria));
    	// Saves when focus leaves the field.
    	setOnFocusChangeListener(input);
    	
    	input.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // Done saves the value, closes the keyboard and returns true to mark the action
    	        // handled.
    	        if (actionId == EditorInfo.IME_ACTION_DONE) {        	        	
    	           GuardarMemoria(v);
    	           InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	           imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	           return true;
    	        }
    	        return false;
    	    }
    	});
    	   	

        return vi;
	}
	
	private void setOnFocusChangeListener(TextView tv)
	{
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
    		@Override
    		public void onFocusChange(View v, boolean hasFocus) {
    			if (!hasFocus)
    				GuardarMemoria((TextView)v);
    		}
    	});
	}
	
	/**
	 * Any integer typed is stored as is. Only unparsable text, such as an empty field, is replaced
	 * by MEMORY_DEFAULT, and that case redraws so the field shows 100000.
	 */
	private void GuardarMemoria(TextView textview)
	{	
		int memoria;
		boolean to_notify = false;
		
		try {
			memoria = Integer.parseInt(textview.getText().toString());
        } catch (Exception e) {
        	memoria = MEMORY_DEFAULT;
        	to_notify = true;
        } 
		
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putInt("memoria", memoria);
		prefsEdit.commit();
		if (to_notify)
			this.notifyDataSetChanged();
	}
}
