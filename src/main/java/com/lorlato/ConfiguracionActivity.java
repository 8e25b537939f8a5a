/*
 * Shows the settings list, opens the screen or store page that matches a tapped row, and passes
 * those screens' results back to its own caller. onCreate sets up Facebook login callbacks, an
 * analytics tracker, the custom action bar, the list adapter and a banner ad. It also starts
 * DownloadXML, which fetches an XML list of links in the background and then, on the UI thread,
 * writes each recognised link into the "MisPreferencias" preferences. The store rows read those
 * preferences and fall back to bundled resource strings until a download has stored a value. Child
 * screens are started with PEDIR_RESULTADO, and onActivityResult refreshes the list and passes
 * IR_PRINCIPAL or ACTUALIZAR_PREFERENCIAS upward.
 */
package com.lorlato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConfiguracionActivity extends AppCompatActivity implements View.OnClickListener {

	ArrayAdapter<String> adaptador;
	ListView lista;
	/**
	 * Request code for every child screen. It equals IR_PRINCIPAL (both are 1), so
	 * onActivityResult tells them apart only by which argument it compares.
	 */
	static final int PEDIR_RESULTADO = 1;
	private ImageButton icono;
	private TextView texto;
	/**
	 * Result code that asks this screen and its caller to return to the main screen. The
	 * action-bar icon and title send it, and it is passed on when a child returns it.
	 */
	static final int IR_PRINCIPAL = 1;
	/**
	 * Result code passed upward when a child reports changed preferences; unlike IR_PRINCIPAL it
	 * does not finish this screen.
	 */
	static final int ACTUALIZAR_PREFERENCIAS = 2;
	/**
	 * Receives login results through onActivityResult; the callbacks registered in onCreate have
	 * empty bodies.
	 */
	CallbackManager callbackManager;
	private Tracker mTracker;
	private AdView mAdView;
	//Para el XML
	NodeList nodelist;
	/**
	 * Reassigned to the same "MisPreferencias" file wherever preferences are read or written,
	 * including from DownloadXML.onPostExecute.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		//Para que al darle al botón atrás vuelva al Main:
		View v;
		ActionBar mActionBar = getSupportActionBar();
		//Para Facebook:
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		//Para Analytics:
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		//Descargo el XML para obtener las urls:
		String url_xml = getResources().getString(R.string.humo_cloud);
		// The download runs in the background while the view is built. Its links reach preferences
		// only in onPostExecute, so a store row tapped before then still uses the resource
		// fallbacks.
		new DownloadXML().execute(url_xml); 
		// The action bar view is inflated without a parent and kept in v, so the icon and title
		// are looked up on it rather than on the content layout.
		v = getLayoutInflater().inflate(R.layout.action_bar,null);
		mActionBar.setCustomView(v);
		//Para quitar las flechas de la action bar
	    mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		setContentView(R.layout.activity_configuracion);
		icono = (ImageButton)v.findViewById(R.id.btn_slide);
		icono.setOnClickListener(this);
		texto = (TextView)v.findViewById(R.id.text_id);
		texto.setOnClickListener(this);
		// ENLAZAMOS LA LISTVIEW CON LA LISTA DE STRINGS
		lista = (ListView) findViewById(R.id.lista); 
		MainBaseAdapter mainbaseadapter = new MainBaseAdapter(getApplicationContext(),this, this, lista);
		// ASIGNAMOS AL LISTVIEW NUESTRO ADAPTADOR
		lista.setAdapter(mainbaseadapter);
		//Listener para las filas de la lista
		lista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View v,int position, long id){
				// Positions 0 and 1 have no case and do nothing; positions above 8 reach default.
				switch(position){
					case 2:
						GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
						Tracker mTracker = application.getDefaultTracker();
						// Logs a "Puntuar" event before opening the store page for the free
						// edition.
						mTracker.send(new HitBuilders.EventBuilder().setCategory("ConfiguracionActivity").setAction("Puntuar").setLabel("Puntuar").build());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NO_HISTORY keeps the store page off the back stack; NEW_DOCUMENT
						// combined with MULTIPLE_TASK opens it in a separate task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
						String url_market_gratis = prefs.getString("market_gratis", getResources().getString(R.string.asturoid_market_gratis));
						String url_market_gratis_web = prefs.getString("market_gratis_web", getResources().getString(R.string.asturoid_market_gratis_web));
						intent.setData(Uri.parse(url_market_gratis));
						// Tries the market URI first. If no activity takes it, MyStartActivity
						// returns false and the same intent is retried with the web URL; the error
						// toast appears only if that also fails.
						if (!MyStartActivity(intent))
						{
						// market app not available, use web browser
						intent.setData(Uri.parse(url_market_gratis_web));
						if (!MyStartActivity(intent))
						{
						//En caso de que no se tenga market ni se pueda acceder web al market
						Toast.makeText(ConfiguracionActivity.this, getResources().getString(R.string.error_market), Toast.LENGTH_SHORT).show();
						}
						}
						break;
					case 3:
						Intent info_perActivity = new Intent(ConfiguracionActivity.this,InfoPersActivity.class);
						// Every child screen uses PEDIR_RESULTADO, so onActivityResult handles all
						// their results the same way.
						startActivityForResult(info_perActivity,PEDIR_RESULTADO);
						break;
					case 4:
						Intent audioActivity = new Intent(ConfiguracionActivity.this,AudioActivity.class);
						startActivityForResult(audioActivity,PEDIR_RESULTADO);
						break;
					case 5:
						Intent pantallaActivity = new Intent(ConfiguracionActivity.this,PantallaActivity.class);
						startActivityForResult(pantallaActivity,PEDIR_RESULTADO);
						break;
					case 6: 
						Intent memoriaActivity = new Intent(ConfiguracionActivity.this,MemoriaActivity.class);
						startActivityForResult(memoriaActivity,PEDIR_RESULTADO);
						break;
					case 7:
						Intent metricActivity = new Intent(ConfiguracionActivity.this,MetricActivity.class);
						startActivityForResult(metricActivity,PEDIR_RESULTADO);
						break;
					case 8:
							Intent intent_market = new Intent(Intent.ACTION_VIEW);
							intent_market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
						String url_market_pro = prefs.getString("market_pro", getResources().getString(R.string.asturoid_market_pro));
						String url_market_pro_web = prefs.getString("market_pro_web", getResources().getString(R.string.asturoid_market_pro_web));
						// Same market-then-web fallback as position 2, for the pro edition and
						// without an analytics event.
						intent_market.setData(Uri.parse(url_market_pro));
							if (!MyStartActivity(intent_market))
							{
							// market app not available, use web browser
							intent_market.setData(Uri.parse(url_market_pro_web));
							if (!MyStartActivity(intent_market))
							{
							//En caso de que no se tenga market ni se pueda acceder web al market
							Toast.makeText(ConfiguracionActivity.this, getResources().getString(R.string.error_market), Toast.LENGTH_SHORT).show();
							}
							}
					// Position 8 has no break and runs on into default, which only breaks.
					default:
						break;
				}
			}
		});
		//Callback del login de Facebook
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
					}
					@Override
					public void onCancel() {
					}
					@Override
					public void onError(FacebookException exception) {
					}
				});
		//Anuncios:
		mAdView = (AdView) findViewById(R.id.adView);
		// Registers the emulator and three devices as test devices, then loads the request into
		// the banner.
		AdRequest adRequest = new AdRequest.Builder()
        // Emulator
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
		.addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
		.addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
        .build();
		mAdView.loadAd(adRequest); 
	}
	@Override
	public void onClick(View v) {
		// Both the slide icon and the title finish with IR_PRINCIPAL, so the caller can go back to
		// the main screen.
		switch(v.getId()){ 
		case R.id.btn_slide: 
			setResult(IR_PRINCIPAL, null);
			finish();
			break;
		case R.id.text_id:
			setResult(IR_PRINCIPAL, null);
			finish();
			break;
		default:
			break;
		} 	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((BaseAdapter) lista.getAdapter()).notifyDataSetChanged();
		// Because PEDIR_RESULTADO and IR_PRINCIPAL are both 1, this finishes whenever a child
		// returns 1. Execution then continues to the next check, and its else branch still runs.
		if(requestCode==PEDIR_RESULTADO && resultCode == IR_PRINCIPAL){
			setResult(IR_PRINCIPAL, null);
			finish();
		}
		// Example: resultCode 2 sets ACTUALIZAR_PREFERENCIAS for the caller and skips the else
		// branch, so neither super nor the Facebook manager sees it. Any other pair, including a
		// Facebook login result, goes to the else branch.
		if(requestCode==PEDIR_RESULTADO && resultCode == ACTUALIZAR_PREFERENCIAS){
			setResult(ACTUALIZAR_PREFERENCIAS,null);
		}
		else{
		((BaseAdapter) lista.getAdapter()).notifyDataSetChanged();   
		super.onActivityResult(requestCode, resultCode, data); 
		callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}	
	/**
	 * Returns false instead of throwing when startActivity fails, for example when no installed
	 * app handles the URI, so callers can try the next URL.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try
		{
			startActivity(aIntent);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	 * Downloads and parses the link list off the UI thread, then stores it on the UI thread; the
	 * two steps share their result through the nodelist field.
	 */
	private class DownloadXML extends AsyncTask <String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... Url) {
			try{
				URL url = new URL(Url[0]);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				//No se admiten DTD ni entidades externas en el XML descargado
				try {
					// The parser rejects documents that contain a DOCTYPE. If the parser does not
					// support this feature, the exception is ignored and parsing continues without
					// it.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				// Any failure above (bad URL, network or parse error) is swallowed and leaves
				// nodelist null.
				nodelist = doc.getElementsByTagName("item"); 
			}catch (Exception e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void args) {
			try {
				// If nodelist is null, getLength throws and the catch below leaves stored
				// preferences unchanged. Each item is read as
				// <item><name>key</name><website>value</website></item>; names other than the five
				// keys are ignored.
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt = (Element) node;
						String elem_name =  getNode("name", fstElmnt);
						if (elem_name.equals("url_facebook")){
							String elem_web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
							Editor prefsEditor = prefs.edit();								
							prefsEditor.putString("url_facebook", elem_web);
							// commit writes synchronously on the UI thread before the next item is
							// handled.
							prefsEditor.commit();
						}
						else if (elem_name.equals("market_gratis")){
							String elem_web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
							Editor prefsEditor = prefs.edit();								
							prefsEditor.putString("market_gratis", elem_web);
							prefsEditor.commit();
						}
						else if (elem_name.equals("market_gratis_web")){
							String elem_web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
							Editor prefsEditor = prefs.edit();								
							prefsEditor.putString("market_gratis_web", elem_web);
							prefsEditor.commit();
						}
						else if (elem_name.equals("market_pro")){
							String elem_web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
							Editor prefsEditor = prefs.edit();								
							prefsEditor.putString("market_pro", elem_web);
							prefsEditor.commit();
						}
						else if (elem_name.equals("market_pro_web")){
							String elem_web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
							Editor prefsEditor = prefs.edit();								
							prefsEditor.putString("market_pro_web", elem_web);
							prefsEditor.commit();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Returns the text of the first sTag descendant, e.g. "x" for <website>x</website>. A missing
	 * tag or an empty element makes item(0) null and throws, which in onPostExecute stops
	 * processing of the remaining items.
	 */
	private static String getNode(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		return nlList.item(0).getNodeValue();    
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set screen name.
		mTracker.setScreenName("ConfiguracionActivity");
		// Sends a screen view each time the screen resumes, not only when it is created.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		if (mAdView != null) {
      	mAdView.resume(); 
  }
	}
	@Override
    public void onPause() {
        if (mAdView != null) {
            // Pauses the banner before the activity itself pauses, matching the resume in
            // onResume.
            mAdView.pause();
        }
        super.onPause();
    }
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // Releases the banner's resources before the activity is torn down.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
