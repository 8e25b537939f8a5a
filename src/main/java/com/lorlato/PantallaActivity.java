/*
 * Shows a list screen under a custom action bar whose icon and title both close the screen.
 * onCreate installs the action-bar view, fills the list from MyPantallaBaseAdapter and sets a
 * default result. onClick replaces that result when the user taps the bar, then finishes.
 */
package com.lorlato;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class PantallaActivity extends AppCompatActivity implements View.OnClickListener 						//implementamos la interfaz OnClickListener
{	
	static final int IR_PRINCIPAL         = 1;
	static final int ACTUALIZAR_PREFERENCIAS   = 2;
	ListView lista = null;
	private ImageButton icono;
		private TextView  texto;
		private EditText peso_input;
		private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_pantalla);
       
        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);	 
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);
  
        lista = (ListView) findViewById(R.id.lista);
        MyPantallaBaseAdapter adapter = new MyPantallaBaseAdapter(getBaseContext());
	
        // The result is set up front so that leaving by any other path, such as the back key,
        // hands ACTUALIZAR_PREFERENCIAS to the caller.
        this.setResult(ACTUALIZAR_PREFERENCIAS, null);
        lista.setAdapter(adapter);
    }

	@Override
    public void onClick(View v) {
        // Both the icon and the title override the default result with IR_PRINCIPAL and end the
        // activity.
        switch (v.getId()) {
        case R.id.btn_slide:												
    		setResult(IR_PRINCIPAL, null);			   
    		finish();			
            break;
            
        case R.id.text_id:
        	setResult(IR_PRINCIPAL, null);			   
    		finish();
            break;                                           
        }
    }	
}
