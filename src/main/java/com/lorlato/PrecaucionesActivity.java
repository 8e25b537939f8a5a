/*
 * Shows a titled page of precautions under a custom action bar, loading a bundled HTML asset
 * chosen by the device language. onCreate wires the bar's icon and title to onClick, which returns
 * IR_PRINCIPAL to the caller and closes the screen.
 */
package com.lorlato;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class PrecaucionesActivity extends AppCompatActivity implements View.OnClickListener //implementamos la interfaz OnClickListener
{	
	static final int IR_PRINCIPAL   = 1;
	private TextView texto;
	private ImageButton icono;
    ArrayAdapter<String> adaptador;
    private ArrayAdapter<String> arrayAdapter;
    
	ListView lista = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{   
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.list_row_12);	

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);	 
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);
        
    	TextView textView = (TextView)findViewById(R.id.titulo);
    	
    	textView.setText(getResources().getString(R.string.consejos_precauciones));

    	WebView view_precau = (WebView) findViewById(R.id.Itemname);
        // getDisplayLanguage gives the language name in the device's own language, and its first
        // two letters pick the folder. For example, "español" gives "es" and loads
        // es/precauciones.html, while "English" gives "En" and falls to the default.
        String locale = Locale.getDefault().getDisplayLanguage();
        locale=locale.substring(0,2);
        String base = "file:///android_asset/";
        String idioma="";
        switch (locale)
        {
        	//Castellano: ES es
	        case "ES":
	        case "es":
	        	idioma="es/";
	        break;
	
	        // Every language other than Spanish reads the English copy under en/.
	        default:
	        	idioma="en/";
	        break;
        }
        view_precau.loadUrl(base+idioma+"precauciones.html");
	}
	
	@Override
    public void onClick(View v) {
        // Tapping either the icon or the title ends the screen with IR_PRINCIPAL as its result.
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
