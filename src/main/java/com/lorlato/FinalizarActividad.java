/*
 * Shows the summary of one finished training session, identified by N, by reading totals for it
 * from the "series" table of the local SQLite database, formatting them and showing them in a
 * tabbed pager. It also runs ads and analytics, may show a rating or pro-version prompt, and
 * downloads a remote XML configuration into shared preferences in the background; since the ad
 * probabilities are read before that task finishes, downloaded values only affect later launches.
 * The menu either deletes the session, subtracting its figures from the single PR totals row and
 * removing its series rows, or lists share targets. For a share target, the session figures are
 * drawn over one of four images and shared through the Facebook SDK dialog or an ACTION_SEND
 * intent, with outcomes logged through onActivityResult. The session fields fecha_entreno,
 * saltos_totales, tiempo_total, kcal and serie_record are filled once in onCreate and reused by
 * the share text and image.
 */
package com.lorlato;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FinalizarActividad extends AppCompatActivity implements Serializable, View.OnClickListener{

	/**
	 * Result code set when the user leaves through the custom action bar icon or title, so the
	 * caller can tell it apart from ACTIVIDAD_ELIMINADA.
	 */
	static final int IR_PRINCIPAL = 1;
	/**
	 * Result code set after the session has been removed from the database and the PR totals
	 * rewritten.
	 */
	static final int ACTIVIDAD_ELIMINADA = 2;
	/**
	 * Milliseconds per second and seconds per minute; MIN_TO_S also serves as minutes per hour
	 * when the stored duration is split into hours, minutes and seconds.
	 */
	static final int MS_TO_S = 1000;
	static final int MIN_TO_S = 60;
	/**
	 * Session number taken from the launching intent; the summary query, the record update and the
	 * final delete all filter rows by N_entreno equal to it.
	 */
	private int N;
	private ImageButton icono;
	private TextView texto;
	private SQLiteDatabase db;
	private ListView lista;
	/**
	 * A single ACTION_SEND intent reused each time the share menu item runs; its EXTRA_TEXT is
	 * overwritten on every use.
	 */
	private Intent email = new Intent(Intent.ACTION_SEND);
    /**
     * Adapter of the share dialog list; the item click listener reads the chosen ResolveInfo back
     * from this field by position.
     */
    private AppAdapter adapter = null;

    /* TAB */
    ViewPager pager;
    TabLayout tabLayout;

    TextView fecha_hora;
	String titulo;
	String descripcion;

	/**
	 * Written by DownloadXML on its background thread and read in onPostExecute on the main
	 * thread; it stays null if the download or parse fails.
	 */
	NodeList nodelist;

     /*Analytics*/
    private Tracker mTracker;

	/**
	 * Returns the session number read in onCreate; it is 0 before onCreate has run.
	 */
	public int getN(){
		return N;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{     
        super.onCreate(savedInstanceState);

		setContentView(R.layout.finalizar_actividad);

		/* AdView */
		mAdView = (AdView) findViewById(R.id.adView);
		// The banner ad is requested on every creation; the listed test devices and the emulator
		// receive test ads instead of live ones.
		AdRequest mAdRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
				.addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
				.addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
				.build();
		mAdView.loadAd(mAdRequest);

		/*Analytics*/
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		// Tracker used for the screen view hit sent in onResume.
		mTracker = application.getDefaultTracker();

		// The caller must put an Integer extra "N"; if it is absent, unboxing the null throws and
		// the activity fails to start.
		N = (Integer) getIntent().getSerializableExtra("N");

        /********************************
         * CREAMOS - RECUPERAMOS PREFERENCIAS
         ********************************/
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		// Interstitial chances in percent, one for each entry path. They come from preferences
		// filled by DownloadXML on an earlier visit, and otherwise default to 100 and 20.
		int probabilidad_intersticial = prefs.getInt("probabilidad_intersticial", DEFAULT_PROBABILIDAD_INTERSTICIAL_BANNER);
		int probabilidad_intersticial_muestra_sesiones = prefs.getInt("probabilidad_intersticial_muestra_sesiones", DEFAULT_PROBABILIDAD_INTERSTICIAL_BANNER_MUESTRA_SESIONES);

		/********************************
		 * RECUPERAMOS EL XML DE HUMO CLOUD
		 ********************************/
		String URLCloud = getResources().getString(R.string.humo_cloud);
		// Runs asynchronously; its values are written to preferences after the probabilities above
		// were already read, so they take effect the next time this activity starts.
		new DownloadXML().execute(URLCloud);

		/********************************
		 * ADVERT PERMISSION
		 ********************************/
		boolean permisoAdvert= (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

		// Write permission on storage is needed for the temporary pixel file and the media store
		// insert used when sharing an image; the user's answer arrives in
		// onRequestPermissionsResult.
		if(!permisoAdvert){
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
		}

        /********************************
         * ALERT RECORDAR PUNTUAR - PRO
         ********************************/
        boolean recordar = getIntent().getBooleanExtra("recordar", false);
		// recordar and recordar_pro choose which prompt, if any, is shown; banner chooses which
		// interstitial probability applies.
		boolean recordar_pro = getIntent().getBooleanExtra("recordar_pro", false);
        boolean interstitial_banner = getIntent().getBooleanExtra("banner", false);

		/********************************
		 * ADVERT
		 ********************************/
		if(interstitial_banner){
			// Math.random() lies in [0,1), so with probability 100 the test always passes, with 0
			// it never does, and with 20 about one launch in five requests an interstitial.
			if ( Math.random() * 100 < probabilidad_intersticial) {

				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getString(R.string.intersticial_banner));

				AdRequest adRequestInter = new AdRequest.Builder()
						.addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
						.addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
						.addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
						.build();

				// Load ads into Interstitial Ads
				mInterstitialAd.loadAd(adRequestInter);

				// Display the ad when loaded
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The ad is shown only once loading completes, because showInterstitial
						// checks isLoaded first.
						showInterstitial();
					}
				});
			}
		}else {
			// Same interstitial setup as above, but driven by the per-session probability, whose
			// default is 20 percent.
			if ( Math.random() * 100 < probabilidad_intersticial_muestra_sesiones) {

				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getString(R.string.intersticial_banner));

				AdRequest adRequestInter = new AdRequest.Builder()
						.addTestDevice("451E0B9A7FE2AF3A921B090934E5F3D9")
						.addTestDevice("8AB82D7D866E038AC202DF192BE147E8")
						.addTestDevice("39756B0C1E653D3962CEFD1C7CEDE3D8")
						.build();

				// Load ads into Interstitial Ads
				mInterstitialAd.loadAd(adRequestInter);

				// Display the ad when loaded
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						showInterstitial();
					}
				});
			}
		}
        // The rating prompt takes precedence over the pro prompt, so at most one of the two
        // dialogs is shown per creation.
        if (recordar) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so the user must pick one of the three buttons to
            // dismiss it.
            builder.setTitle(getResources().getString(R.string.puntuar))
                    .setMessage(getResources().getString(R.string.titulo_puntuar))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.si_puntuar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A positive answer opens ConfiguracionActivity on top of this
                                    // screen.
                                    Intent intent = new Intent(FinalizarActividad.this, ConfiguracionActivity.class);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.mas_tarde_puntuar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setNeutralButton(getResources().getString(R.string.no_puntuar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The neutral button stores false under "recordar" in the
                                    // shared preferences file; commit writes it synchronously
                                    // before the dialog closes.
                                    prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                                    Editor edit = prefs.edit();
                                    edit.putBoolean("recordar", false);
                                    edit.commit();
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }else if(recordar_pro){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.version_pro))
					.setMessage(getResources().getString(R.string.titulo_version_pro))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.si_version_pro),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// These flags keep the store page out of this app's history
									// and open it as a separate document task.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
											| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
									/* RECUPERAMOS LA CONFIGURACION GUARDADA DESDE PREF*/
									prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

									// Store URIs come from preferences updated by DownloadXML, and
									// fall back to string resources when nothing has been
									// downloaded yet.
									String market = prefs.getString("market_pro",  getResources().getString(R.string.asturoid_market_pro));
									String market_web = prefs.getString("market_pro_web",  getResources().getString(R.string.asturoid_market_pro_web));

									intent.setData(Uri.parse(market));
									// The store app URI is tried first, then the web URI; an error
									// toast appears only when neither can be started.
									if (!MyStartActivity(intent)) {
										intent.setData(Uri.parse(market_web));
										if (!MyStartActivity(intent)) {
											Toast mensaje = Toast.makeText(FinalizarActividad.this, getResources().getString(R.string.error_market), Toast.LENGTH_SHORT);
											mensaje.show();
										}
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.mas_tarde_version_pro),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
					.setNeutralButton(getResources().getString(R.string.no_version_pro),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
									Editor edit = prefs.edit();
									// Stores false under "recordar_pro" in the preferences,
									// recording that the user declined the pro prompt.
									edit.putBoolean("recordar_pro", false);
									edit.commit();
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// Replaces the action bar content with a custom layout whose icon and title both end the
		// activity through onClick.
		final ActionBar actionBar =  getSupportActionBar();
		View mActionBarView= getLayoutInflater().inflate(R.layout.action_bar,null);
        actionBar.setCustomView(mActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// initialise
		icono = (ImageButton) mActionBarView.findViewById(R.id.btn_slide);
		icono.setOnClickListener(this);
		texto = (TextView) mActionBarView.findViewById(R.id.text_id);
		texto.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		fecha_hora = (TextView)findViewById(R.id.titulo_finalizar);

		// ABRIMOS LA BBDD
		db = openOrCreateDatabase("MyDB",MODE_PRIVATE,null);

		// Any failure of the query is ignored, so the "0" defaults and a null date remain.
		try {

			// Returns one row aggregated over the session's series: the earliest hora_entreno as
			// the date, the summed Saltos, the largest t_desde_inicio as the duration in
			// milliseconds, the largest kcal, and the largest Saltos of a single series.
			Cursor c = db.rawQuery("SELECT min(hora_entreno), sum(Saltos), max(t_desde_inicio), max(kcal), max(Saltos)"+
					"FROM series WHERE N_entreno = "+Integer.toString(N)+" GROUP BY N_entreno", null);

			// When the session has no series rows, the totals keep their "0" defaults and there
			// is no date.
			if (c.moveToFirst())
			{
				// Columns are read as strings; the figures are shown as text, and tiempo_total and
				// kcal are parsed and reformatted below.
				fecha_entreno = c.getString(0);
				saltos_totales = c.getString(1);
				tiempo_total = c.getString(2);
				kcal = c.getString(3);
				serie_record = c.getString(4);

			}
			c.close();

		} catch (Exception e)
		{
		}

		// PROCESAMOS LOS DATOS ANTES DE MOSTRARLOS SI ES NECESARIO

		long tt = Long.parseLong(tiempo_total);

		// Splits the milliseconds. For tt = 3725000, segundos = 3725 % 60 = 5, minutos = 62 % 60 =
		// 2 and horas = 1, which gives "1h 2m 5s".
		long segundos = (tt/MS_TO_S) % MIN_TO_S;
		long minutos = (tt/(MS_TO_S*MIN_TO_S))%(MIN_TO_S);
		long horas = tt/(MS_TO_S*MIN_TO_S*MIN_TO_S);

		// From here on tiempo_total holds the formatted text, which the share description and the
		// drawn image use.
		tiempo_total = Long.toString(horas) + "h " + Long.toString(minutos) + "m " + Long.toString(segundos)+"s";
		// Rounded to two decimals, so "123.456" becomes "123.46".
		kcal = Double.toString(round(Double.parseDouble(kcal),2));
		fecha_hora.setText(fecha_entreno);

		/* TAB */
		FragmentManager manager = getSupportFragmentManager();
		// The tab strip follows the pager: setupWithViewPager links the two, and the page change
		// listener moves the tab indicator when the user swipes.
		PagerAdapter adapter = new PagerAdapter
				(manager, getBaseContext());
		pager.setAdapter(adapter);

		tabLayout.setupWithViewPager(pager);

		//Set TabSelectedListener
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setTabsFromPagerAdapter(adapter);
	}

    @Override
    public void onClick(View v) {
        // Both the icon and the title of the custom action bar end the activity with IR_PRINCIPAL;
        // any other id does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btn_slide:
			case R.id.text_id:
				setResult(IR_PRINCIPAL, null);
				finish();
            default:
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  // Inflates menu2, whose action_favorite and face items are handled in onOptionsItemSelected.
	  inflater.inflate(R.menu.menu2, menu);
	  return true;
	}

	/**
	 * Created when a Facebook share starts; callbackManager receives the results that
	 * onActivityResult forwards for request codes other than 1.
	 */
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	/**
	 * Session figures filled in onCreate; the counters default to "0" when the session has no
	 * rows, while the date stays null.
	 */
	String fecha_entreno;

	String saltos_totales = "0";
	String tiempo_total = "0";
	String kcal = "0";
	String serie_record = "0";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Deletion asks for confirmation first. On yes, borrarSesion updates PR and removes
			// the series, then the activity ends with ACTIVIDAD_ELIMINADA.
			case R.id.action_favorite:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.eliminar_actividad))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.si),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Borramos la sesión
										borrarSesion();
										Toast mensaje = Toast.makeText(getApplicationContext(), getResources().getString(R.string.actividad_borrada), Toast.LENGTH_LONG);
										mensaje.show();
										setResult(ACTIVIDAD_ELIMINADA, null);
										finish();
									}
								})
						.setNegativeButton(getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			// Builds the share text, then opens a dialog listing every activity that accepts a
			// plain-text ACTION_SEND.
			case R.id.face:

				// The title and description use the values formatted in onCreate, including the
				// "Xh Ym Zs" duration.
				titulo  = getResources().getString(R.string.titulo_face)+ " "+fecha_entreno;
				descripcion = getResources().getString(R.string.descripcion1)+ " "+saltos_totales+" "+
						getResources().getString(R.string.descripcion2)+" "+tiempo_total +" "+
						getResources().getString(R.string.descripcion3)+ " "+kcal+" "+
						getResources().getString(R.string.descripcion4);

				// CUSTOM DIALOG
				final Dialog dialog = new Dialog(FinalizarActividad.this);
				// The title is removed and the background made transparent, so only the centred
				// about_dialog layout is visible; touching outside it dismisses it.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();

				// setting dialog position
				wlp.gravity = Gravity.CENTER;
				window.setAttributes(wlp);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.about_dialog);
				dialog.setCancelable(true);

				final ListView listView = (ListView)dialog.findViewById(R.id.listView1);

		         PackageManager packageManager = FinalizarActividad.this.getPackageManager();
				// Sets the text extra on the reused email intent. In this dialog it serves only to
				// query candidate apps, because each branch below launches its own intent.
				final Intent emailIntent = email.putExtra(Intent.EXTRA_TEXT, titulo+"\n"+descripcion+" "+ Uri.parse(getResources().getString(R.string.url_web)));
				emailIntent.setType("text/plain");
		        // Flag 0 returns every matching activity, not only those marked as default.
		        List<ResolveInfo> appsList = packageManager.queryIntentActivities(emailIntent,0);

		        // Sort list in alphabethic order
		        Collections.sort(appsList, new ResolveInfo.DisplayNameComparator(packageManager));

		        //remove clipboard entries
		            for(int i=0;i<appsList.size();i++){
		                // Entries are filtered on the lowercase text of each ResolveInfo. The i--
		                // keeps the index on the element that shifted into the removed slot, so
		                // back-to-back matches are all removed.
		                String appName = appsList.get(i).toString().toLowerCase();

		                if (appName.contains("clipboard")) {
		                    appsList.remove(i--);
		                }
		            }

		         adapter = new AppAdapter(packageManager, appsList);

		         listView.setAdapter(adapter);

		         listView.setOnItemClickListener(new OnItemClickListener() {

		             @Override
		             public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
		                 // Dispatches on the chosen package name: a name containing "facebook"
		                 // uses the SDK share dialog, a name containing "twitter" gets the image
		                 // plus a text, and any other gets only the image.
		                 ResolveInfo launchable = adapter.getItem(position);

		                 ActivityInfo activity=launchable.activityInfo;

		                 ComponentName name=new ComponentName(activity.applicationInfo.packageName,
		                                             activity.name);

		                 if (activity.applicationInfo.packageName.toLowerCase().contains("facebook")){
		                 	// A long toast tells the user to wait while the image is decoded,
		                 	// copied and drawn on the main thread.
		                 	Toast.makeText(getApplicationContext(),getResources().getString(R.string.wait_image),Toast.LENGTH_LONG).show();

		     				Bitmap imagen;

							Random r = new Random();
							// nextInt(4) yields 0 to 3, so each of the four background drawables
							// is chosen with equal chance.
							int n_imagen = r.nextInt(4);
		     				switch(n_imagen){
		     		 		case 0:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare1);
		     		 			break;
		     		 		case 1:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare2);
		     		 			break;
		     		 		case 2:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare3);
		     		 			break;
		     		 		default:	// case 3
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare4);
		     		 			break;
		     				}

		     				try{
		     				// Temporary file under external storage whose memory map carries the
		     				// pixels; creating it needs the storage permission requested in
		     				// onCreate.
		     				File file = new  File(Environment.getExternalStorageDirectory() + "/a/" + "temp.txt");
		     				file.getParentFile().mkdirs();

		     		   		RandomAccessFile f = new RandomAccessFile(file, "rw");
		     		   		int bytesPerPixel = 4;
		     		   		// The mapped length is width times height times four bytes; a 1000 by
		     		   		// 500 image needs 2,000,000 bytes.
		     		   		int size = imagen.getWidth() * imagen.getHeight() * bytesPerPixel;

		     		   		int w = imagen.getWidth();
		     		   		int h = imagen.getHeight();
		     		   		FileChannel ch = f.getChannel();
		     		   		MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0, size);
		     		   		// Copying the pixels out and back into a new ARGB_8888 bitmap yields a
		     		   		// mutable bitmap, which a Canvas requires, while decodeResource
		     		   		// returns an immutable one by default.
		     		   		imagen.copyPixelsToBuffer(buf);
		     		   		imagen.recycle();
		     		   		imagen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		     		   		buf.position(0); // You need this line for the bitmap does not appear in the black
		     		   		imagen.copyPixelsFromBuffer(buf);

		     		   		ch.close();
		     		   		f.close();

							//Creamos el bitmap a compartir con el API canvas
								Canvas canvas = new Canvas (imagen);

								// Opaque white paint whose text sizes are multiplied by the
								// display density, so the text keeps its physical size across
								// screens.
								Paint paint = new Paint();
								paint.setARGB(255, 255, 255, 255);
								paint.setTextSize(38 * getResources().getDisplayMetrics().density);
								paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC_OVER)) ;

								//Escribimos el texto del bitmap
								canvas. drawBitmap(imagen, 0, 0, paint);
								paint.setFakeBoldText(true);
								// Text positions are fractions of the image size; in a 1000 by 500
								// image the left column starts at x 37.4 and the title baseline
								// sits at y 177.2.
								canvas.drawText(getResources().getString(R.string.titulo_face), (float)(w*0.0374), (float)(h*0.3544), paint);
								paint.setTextSize(35 * getResources().getDisplayMetrics().density);
								// Only the first eight characters of the date are drawn; a shorter
								// or null date throws here, and the catch below skips the rest of
								// the drawing.
								canvas.drawText(fecha_entreno.substring(0, 8), (float)(w*0.0374), (float)(h*0.4676), paint);
								paint.setTextSize(32 * getResources().getDisplayMetrics().density);
								// Labels sit at height fractions 0.6033 and 0.7504 and their
								// values just below, at 0.6704 and 0.8175, in two columns at width
								// fractions 0.0374 and 0.2544.
								canvas.drawText(getResources().getString(R.string.tiempo_total), (float)(w*0.0374), (float)(h*0.6033), paint);
								canvas.drawText(getResources().getString(R.string.saltos_share), (float)(w*0.2544), (float)(h*0.6033), paint);
								canvas.drawText(getResources().getString(R.string.calorias), (float)(w*0.0374), (float)(h*0.7504), paint);
								canvas.drawText(getResources().getString(R.string.series_mas_larga_share), (float)(w*0.2544), (float)(h*0.7504), paint);

								paint.setFakeBoldText(true);
								paint.setTextSize(31 * getResources().getDisplayMetrics().density);
								canvas.drawText(tiempo_total, (float)(w*0.0374), (float)(h*0.6704), paint);
								canvas.drawText(saltos_totales, (float)(w*0.2544), (float)(h*0.6704), paint);
								canvas.drawText(kcal, (float)(w*0.0374), (float)(h*0.8175), paint);
								canvas.drawText(serie_record, (float)(w*0.2544), (float)(h*0.8175), paint);

							// The temporary file and its directory are removed once the pixels
							// have been copied back into the bitmap.
							file.delete();
							file.getParentFile().delete();

						} catch (Exception e) { }

		     	        prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);

						// This branch hands the bitmap straight to the SDK as a photo instead of
						// going through the media store.
						SharePhoto mImage= new SharePhoto.Builder().setBitmap(imagen).build();
						SharePhotoContent contenido = new SharePhotoContent.Builder()
								.addPhoto(mImage)
								.build();
						shareDialog = new ShareDialog(FinalizarActividad.this);
						// The share dialog's result reaches this callback manager only because
						// onActivityResult forwards every request code other than 1 to it.
						callbackManager = CallbackManager.Factory.create();

						shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
							// Each share outcome, whether success, cancel or error, is logged as
							// an analytics event under the category FinalizarActividad.
							Tracker t = ((GoogleAnalyticsApplication) getApplication()).getDefaultTracker();
							@Override
							public void onSuccess(Sharer.Result result) {
								t.send(new HitBuilders.EventBuilder()
										.setCategory("FinalizarActividad")
										.setAction("Compartir facebook correcto")
										.setLabel("Compartir facebook correcto")
										.build());
							}

							@Override
							public void onCancel() {
								t.send(new HitBuilders.EventBuilder()
										.setCategory("FinalizarActividad")
										.setAction("Compartir facebook cancelado")
										.setLabel("Compartir facebook cancelado")
										.build());
							}

							@Override
							public void onError(FacebookException error) {
								t.send(new HitBuilders.EventBuilder()
										.setCategory("FinalizarActividad")
										.setAction("Compartir facebook fallido")
										.setLabel("Compartir facebook fallido")
										.build());
							}
						});
						shareDialog.show(contenido);
					}else if (activity.applicationInfo.packageName.toLowerCase().contains("twitter")) {

						// Lowercase package of the chosen app; setPackage targets it, and
						// shareAppName keeps it for the event labels written in onActivityResult.
						String package_packageName = activity.applicationInfo.packageName.toLowerCase();

						shareAppName=activity.applicationInfo.packageName.toLowerCase();

		     	        Toast.makeText(getApplicationContext(),getResources().getString(R.string.wait_image),Toast.LENGTH_LONG).show();

		    	        Bitmap imagen;

		 				Random r = new Random();
		 				int n_imagen = r.nextInt(4);
		 				switch(n_imagen){

		     		 		case 0:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare1);
		     		 			break;
		     		 		case 1:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare2);
		     		 			break;
		     		 		case 2:
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare3);
		     		 			break;
		     		 		default:	// case 3
		     					imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare4);
		     		 			break;
		  	 				}

		     				// The same pipeline as the Facebook branch: the memory-mapped copy
		     				// makes the bitmap mutable, the text is drawn on it, and the temporary
		     				// file is deleted; any exception is ignored.
		     				try{
		     				File file = new  File(Environment.getExternalStorageDirectory() + "/a/" + "temp.txt");
		     				file.getParentFile().mkdirs();

		     		   		RandomAccessFile f = new RandomAccessFile(file, "rw");
		     		   		int bytesPerPixel = 4;
		     		   		int size = imagen.getWidth() * imagen.getHeight() * bytesPerPixel;

		     		   		int w = imagen.getWidth();
		     		   		int h = imagen.getHeight();
		     		   		FileChannel ch = f.getChannel();
		     		   		MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0, size);
		     		   		imagen.copyPixelsToBuffer(buf);
		     		   		imagen.recycle();
		     		   		imagen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		     		   		buf.position(0); // You need this line for the bitmap does not appear in the black
		     		   		imagen.copyPixelsFromBuffer(buf);

		     		   		ch.close();
		     		   		f.close();

								//Creamos el bitmap a compartir con el API canvas
								Canvas canvas = new Canvas (imagen);

								Paint paint = new Paint();
								paint.setARGB(255, 255, 255, 255);
								paint.setTextSize(38 * getResources().getDisplayMetrics().density);
								paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC_OVER)) ;

								//Escribimos el texto del bitmap
								canvas. drawBitmap(imagen, 0, 0, paint);
								paint.setFakeBoldText(true);
								canvas.drawText(getResources().getString(R.string.titulo_face), (float)(w*0.0374), (float)(h*0.3544), paint);
								paint.setTextSize(35 * getResources().getDisplayMetrics().density);
								canvas.drawText(fecha_entreno.substring(0, 8), (float)(w*0.0374), (float)(h*0.4676), paint);
								paint.setTextSize(32 * getResources().getDisplayMetrics().density);
								canvas.drawText(getResources().getString(R.string.tiempo_total), (float)(w*0.0374), (float)(h*0.6033), paint);
								canvas.drawText(getResources().getString(R.string.saltos_share), (float)(w*0.2544), (float)(h*0.6033), paint);
								canvas.drawText(getResources().getString(R.string.calorias), (float)(w*0.0374), (float)(h*0.7504), paint);
								canvas.drawText(getResources().getString(R.string.series_mas_larga_share), (float)(w*0.2544), (float)(h*0.7504), paint);

								paint.setFakeBoldText(true);
								paint.setTextSize(31 * getResources().getDisplayMetrics().density);
								canvas.drawText(tiempo_total, (float)(w*0.0374), (float)(h*0.6704), paint);
								canvas.drawText(saltos_totales, (float)(w*0.2544), (float)(h*0.6704), paint);
								canvas.drawText(kcal, (float)(w*0.0374), (float)(h*0.8175), paint);
								canvas.drawText(serie_record, (float)(w*0.2544), (float)(h*0.8175), paint);

							file.delete();
							file.getParentFile().delete();

						} catch (Exception e) { }

						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						imagen.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

						Intent shareintent = new Intent(Intent.ACTION_SEND);
						shareintent.setType("image/*");
						// The image is inserted into the device media store so the target app can
						// read it through the returned content URI. insertImage returns null when
						// the image could not be stored, e.g. without the storage permission, and
						// then nothing is shared.
						String ruta = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), imagen, "Title",null);
						if (ruta == null) return;
						Uri uri = Uri.parse(ruta);

						shareintent.putExtra(Intent.EXTRA_STREAM,uri);
						shareintent.putExtra(Intent.EXTRA_TEXT, "Done with @LorlaTo");

						// setPackage delivers the intent straight to the chosen app, and request
						// code 1 lets onActivityResult log the outcome under shareAppName.
						shareintent.setPackage(package_packageName);
						startActivityForResult(shareintent, 1);

					}else{

						// Fallback for any other app: the same composed image is shared, without a
						// text extra.
						String package_packageName = activity.applicationInfo.packageName.toLowerCase();

						shareAppName=activity.applicationInfo.packageName.toLowerCase();

						Toast.makeText(getApplicationContext(),getResources().getString(R.string.wait_image),Toast.LENGTH_LONG).show();

						Bitmap imagen;

						Random r = new Random();
						int n_imagen = r.nextInt(4);
						switch(n_imagen){

							case 0:
								imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare1);
								break;
							case 1:
								imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare2);
								break;
							case 2:
								imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare3);
								break;
							default:	// case 3
								imagen = BitmapFactory.decodeResource(getResources(), R.drawable.imgshare4);
								break;
						}

						// The same mutable copy, text overlay and file cleanup as in the two
						// branches above.
						try{
							File file = new  File(Environment.getExternalStorageDirectory() + "/a/" + "temp.txt");
							file.getParentFile().mkdirs();

							RandomAccessFile f = new RandomAccessFile(file, "rw");
							int bytesPerPixel = 4;
							int size = imagen.getWidth() * imagen.getHeight() * bytesPerPixel;

							int w = imagen.getWidth();
							int h = imagen.getHeight();
							FileChannel ch = f.getChannel();
							MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0, size);
							imagen.copyPixelsToBuffer(buf);
							imagen.recycle();
							imagen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							buf.position(0); // You need this line for the bitmap does not appear in the black
							imagen.copyPixelsFromBuffer(buf);

							ch.close();
							f.close();

							//Creamos el bitmap a compartir con el API canvas
							Canvas canvas = new Canvas (imagen);

							Paint paint = new Paint();
							paint.setARGB(255, 255, 255, 255);
							paint.setTextSize(38 * getResources().getDisplayMetrics().density);
							paint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.SRC_OVER)) ;

							//Escribimos el texto del bitmap
							canvas. drawBitmap(imagen, 0, 0, paint);
							paint.setFakeBoldText(true);
							canvas.drawText(getResources().getString(R.string.titulo_face), (float)(w*0.0374), (float)(h*0.3544), paint);
							paint.setTextSize(35 * getResources().getDisplayMetrics().density);
							canvas.drawText(fecha_entreno.substring(0, 8), (float)(w*0.0374), (float)(h*0.4676), paint);
							paint.setTextSize(32 * getResources().getDisplayMetrics().density);
							canvas.drawText(getResources().getString(R.string.tiempo_total), (float)(w*0.0374), (float)(h*0.6033), paint);
							canvas.drawText(getResources().getString(R.string.saltos_share), (float)(w*0.2544), (float)(h*0.6033), paint);
							canvas.drawText(getResources().getString(R.string.calorias), (float)(w*0.0374), (float)(h*0.7504), paint);
							canvas.drawText(getResources().getString(R.string.series_mas_larga_share), (float)(w*0.2544), (float)(h*0.7504), paint);

							paint.setFakeBoldText(true);
							paint.setTextSize(31 * getResources().getDisplayMetrics().density);
							canvas.drawText(tiempo_total, (float)(w*0.0374), (float)(h*0.6704), paint);
							canvas.drawText(saltos_totales, (float)(w*0.2544), (float)(h*0.6704), paint);
							canvas.drawText(kcal, (float)(w*0.0374), (float)(h*0.8175), paint);
							canvas.drawText(serie_record, (float)(w*0.2544), (float)(h*0.8175), paint);

							file.delete();
							file.getParentFile().delete();

						} catch (Exception e) { }

						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						imagen.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

						Intent shareintent = new Intent(Intent.ACTION_SEND);
						shareintent.setType("image/*");
						// The same media store insert as the twitter branch; a null result ends
						// the click without sharing.
						String ruta = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), imagen, "Title",null);
						if (ruta == null) return;
						Uri uri = Uri.parse(ruta);

						shareintent.putExtra(Intent.EXTRA_STREAM,uri);
						shareintent.setPackage(package_packageName);
						startActivityForResult(shareintent, 1);
					}

		             }
		         });

				// The dialog is shown only after the adapter and the click listener are attached.
				dialog.show();

				break;
			default:
				break;
		}
		// Every menu selection is reported as handled, including ids not matched above.
		return true;
	}
//Metodo que borra las series y actualiza los records
	private void borrarSesion()
	{
		// ACTUALIZAR RECORDS:

		// A) RECUPERAMOS SERIES ENTRENAMIENTO

		int nInterEntreno= 0;
		// Removes the session from the stored records in order: the session totals are read while
		// its series still exist, the PR row is reduced, the maxima are kept, PR is rewritten, and
		// the series rows are deleted last.
		int tEntreno= 0;
		int saltosEntreno= 0;
		int tInterEntreno= 0;
		double kcalEntreno = 0;

		// Grouping by N_entreno with the same N in the WHERE clause gives at most one row, so the
		// backward loop runs once. A null column or parse failure jumps to the catch and leaves
		// the remaining session values at 0.
		try {	Cursor c = db.rawQuery("SELECT sum(Saltos), max(t_desde_inicio), max(N_inter), sum(t_inter), max(kcal) FROM series WHERE N_entreno = "+Integer.toString(N)+" GROUP BY N_entreno", null);
				if (c.moveToLast())
				{
					do{
							saltosEntreno = Integer.parseInt(c.getString(0));
							tEntreno = Integer.parseInt(c.getString(1));
							nInterEntreno = Integer.parseInt(c.getString(2));
							tInterEntreno = Integer.parseInt(c.getString(3));
							kcalEntreno = Double.parseDouble(c.getString(4));

					}while(c.moveToPrevious());

				}
				c.close();
				}catch(Exception e){
			}
	  // B) ACTUALIZAMOS PR
	  int nEntrenotot= 0;
	  int nIntertot= 0;
	  int nSaltostot= 0;
	  int tbigbang= 0;
	  int maxSaltosEntreno= 0;
	  int maxTEntreno= 0;
	  int maxSaltosSerie= 0;
	  int maxTSerie= 0;
	  int totalSaltado= 0;
	  double kcaltot= 0;
	  String maxKcal= null;
	  String maxCadenciaMedia= null;

	// Leemos los totales actuales de PR y les restamos los datos de la sesion
		try{
				  Cursor result = db.rawQuery("SELECT N_entrenos_totales, N_inter_totales, N_saltos_totales, t_bigbang, max_saltos_entreno,"+
							"max_t_entreno, max_saltos_serie,max_t_serie, t_total_saltado, kcal FROM PR",
					  null);
							if (result.moveToFirst())
							{
								do{
									// Each total loses the session's share; for example, 250
									// stored jumps minus a session of 40 leaves 210. The session
									// counter drops by one even when the session had no rows.
									nEntrenotot= result.getInt(0)-1;
									nIntertot= result.getInt(1)-nInterEntreno;
									nSaltostot= result.getInt(2)-saltosEntreno;
									tbigbang= result.getInt(3)-tEntreno;
									// Maximum records are copied unchanged; they are not
									// recomputed without this session.
									maxSaltosEntreno= result.getInt(4);
									maxTEntreno= result.getInt(5);
									maxSaltosSerie= result.getInt(6);
									maxTSerie= result.getInt(7);
									totalSaltado= result.getInt(8)-tInterEntreno;
									// If PR holds several rows, the last one's values win. If the
									// read fails, the totals stay 0 and zeros are written back.
									kcaltot= result.getDouble(9)-kcalEntreno;
								}while(result.moveToNext());
							}
							result.close();

		}catch(Exception exception){

		}
		// max_kcal and max_cadencia_media are kept as stored, like the other maximum records.
		try{
			// Read as strings and written back as they are; they stay null when PR has no row.
			Cursor maximos = db.rawQuery("SELECT max_kcal, max_cadencia_media FROM PR", null);
			if (maximos.moveToLast())
			{
				maxKcal = maximos.getString(0);
				maxCadenciaMedia = maximos.getString(1);
			}
			maximos.close();
		}catch(Exception exception){
		}

		// C) Borramos e insertamos los nuevos datos totales del PR

		try{
		// PR is emptied and one new row inserted, so the table ends with a single row once the
		// insert succeeds.
		db.delete("PR",null,null);
			}catch(Exception e){}
		ContentValues cv = new ContentValues();
	    cv.put("N_entrenos_totales",Integer.toString(nEntrenotot));
	    cv.put("N_inter_totales",Integer.toString(nIntertot));
	    cv.put("N_saltos_totales",Integer.toString(nSaltostot));
	    cv.put("t_bigbang",Integer.toString(tbigbang));
	    cv.put("max_saltos_entreno",Integer.toString(maxSaltosEntreno));
	    cv.put("max_t_entreno",Integer.toString(maxTEntreno));
	    cv.put("max_saltos_serie",Integer.toString(maxSaltosSerie));
	    cv.put("max_t_serie",Integer.toString(maxTSerie));
	    cv.put("t_total_saltado",Integer.toString(totalSaltado));
	    cv.put("kcal",Double.toString(kcaltot));
	    cv.put("max_kcal",maxKcal);
	    cv.put("max_cadencia_media",maxCadenciaMedia);
	    // PR is rewritten before the session's series rows are deleted just below.
	    db.insert("PR", null, cv);

	// D) BORRAR SESION
		db.delete("series", "N_entreno="+Integer.toString(N), null);

	}

	//Metodo para redondear la cifra decimal: y pasarle cual sera el numero de enteros o decimales
	public static double round(double value, int places) {
	    // Rejects negative place counts. For round(12.3456, 2) the factor is 100, 1234.56 rounds
	    // to 1235, and the result is 12.35; exact halves round upward through Math.round.
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}


    //Metodo para insertar en la tlf la version pro
    private boolean MyStartActivity(Intent aIntent) {
    	// Returns false instead of throwing when no activity can handle the intent or starting
    	// fails, so callers can try a fallback URI.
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
	 * Shows each ResolveInfo in the row layout as its label and icon, both loaded through the
	 * given PackageManager.
	 */
	class AppAdapter extends ArrayAdapter<ResolveInfo> {
	      private PackageManager pm = null;

	      AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
	         super(FinalizarActividad.this, R.layout.row, apps);
	         this.pm = pm;
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	         // Reuses the recycled row the list passes in and inflates a new one only when there
	         // is none; each row is bound again for its position.
	         if (convertView == null) {
	        	 convertView = newView(parent);
	         }

	         bindView(position, convertView);

	         return(convertView);
	      }

	      private View newView(ViewGroup parent) {
	         // Passing the parent supplies its layout params, and false leaves attaching the row
	         // to the ListView.
	         return(getLayoutInflater().inflate(R.layout.row, parent, false));
	      }

	      /**
	       * Label and icon are loaded from the package manager on every bind, so they follow the
	       * current position's entry.
	       */
	      private void bindView(int position, View row) {
	      ((TextView)row.findViewById(R.id.label))
	            .setText(getItem(position).loadLabel(pm));
	            ((ImageView)row.findViewById(R.id.icon))
	               .setImageDrawable(getItem(position).loadIcon(pm));
	      }
	   }

    /* Descarga la configuracion remota en XML (HUMO CLOUD) y la guarda en preferencias */
    private class DownloadXML extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... Url) {
            try {
                // Only the first URL argument is used. Any network or parse failure is swallowed,
                // leaving nodelist unchanged.
                URL url = new URL(Url[0]);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Enables the parser feature that rejects documents with a DOCTYPE
                    // declaration; a parser that lacks it throws, and that exception is ignored.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                    // Not every parser supports this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                // Collects every "item" element, which onPostExecute then reads on the main
                // thread.
                nodelist = doc.getElementsByTagName("item");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            try {
                // Each item's "name" child selects the preference key: image, web_app, market and
                // market_web store the "website" text, and the two probabilities store the "value"
                // text parsed as an int.
                for (int i = 0; i < nodelist.getLength(); i++) {
                    Node node = nodelist.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) node;
                        // getNode throws when a child is missing or empty, and the outer catch
                        // then ends the loop, so items after a malformed one are skipped.
                        String eventType = getNode("name", fstElmnt);
                        if (eventType.equals("image")) {
                            String image = getNode("website", fstElmnt);
                            prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                            Editor edit = prefs.edit();
                            edit.putString("image", image);
                            edit.commit();
                        } else if (eventType.equals("web_app")) {
                            String web = getNode("website", fstElmnt);
                            prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                            Editor edit = prefs.edit();
                            edit.putString("web", web);
                            edit.commit();
                        } else if (eventType.equals("market")) {
							String web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							Editor edit = prefs.edit();
							// market and market_web supply the store URIs that the pro dialog
							// opens, overriding its string-resource defaults.
							edit.putString("market_pro", web);
							edit.commit();
						} else if (eventType.equals("market_web")) {
							String web = getNode("website", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							Editor edit = prefs.edit();
							edit.putString("market_pro_web", web);
							edit.commit();
						} else if (eventType.equals("probabilidad_intersticial")) {
							String probabilidad = getNode("value", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							Editor edit = prefs.edit();
							// A non-numeric value throws NumberFormatException here and also stops
							// the remaining items from being stored.
							edit.putInt("probabilidad_intersticial", Integer.parseInt(probabilidad));
							edit.commit();
						}else if (eventType.equals("probabilidad_intersticial_muestra_sesiones")) {
							String probabilidad = getNode("value", fstElmnt);
							prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							Editor edit = prefs.edit();
							edit.putInt("probabilidad_intersticial_muestra_sesiones", Integer.parseInt(probabilidad));
							edit.commit();
						}
                    }
                }
            } catch (Exception e) {
            }

        }
    }

	/**
	 * Returns the text of the first child node of the first element named sTag inside fstElmnt;
	 * for an item with <name>image</name>, getNode("name", item) returns "image".
	 */
	private static String getNode(String sTag, Element fstElmnt) {
		NodeList fstNm = fstElmnt.getElementsByTagName(sTag);
		NodeList fstNm1  = fstNm.item(0).getChildNodes();
		return fstNm1.item(0).getNodeValue();
	}

	/**************
	 * FLOW
	 **************/

	@Override
	protected void onResume() {
		// Each resume sends a screen view hit; the banner calls are guarded by null checks.
		super.onResume();
		//Analytics
		mTracker.setScreenName("FinalizarActividad");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		/* AdView */
		if(mAdView!=null){mAdView.resume();}
	}

	@Override
	public void onPause(){
		// The banner is paused before the superclass call and resumed again in onResume.
		if(mAdView!=null){mAdView.pause();}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {mAdView.destroy();}
		// Closes the database opened in onCreate, after which no queries or borrarSesion calls can
		// run on it.
		if(db!=null){db.close();}
		super.onDestroy();

	}

	/**************
	 * LOGICA PERMISOS
	 **************/

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				// An empty results array, as when the request is interrupted, counts as a denial
				// and shows the same toast.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// Permission Denied
					Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG)
							.show();
				}
			}break;
			default:
				break;
		}
	}

	/**************
	 * LOGICA NEGOCIO EXTERNO
	 **************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 1 comes from the share intents of the twitter and generic branches, and
		// shareAppName names the target in the event. Every other code is handed to
		// callbackManager for the Facebook share.
		if(requestCode == 1){
			Tracker t = ((GoogleAnalyticsApplication) this.getApplication()).getDefaultTracker();
			// Result codes other than OK and CANCELED are not logged.
			if (resultCode == Activity.RESULT_OK) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("FinalizarActividad")
						.setAction("Compartir " + shareAppName + " correcto")
						.setLabel("Compartir " + shareAppName + " correcto")
						.build());
			} else if (resultCode == Activity.RESULT_CANCELED) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("FinalizarActividad")
						.setAction("Compartir " + shareAppName + " cancelado")
						.setLabel("Compartir " + shareAppName + " cancelado")
						.build());
			}
		}else{
			callbackManager.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private AdView mAdView;
	InterstitialAd mInterstitialAd;
	private SharedPreferences prefs;
	/**
	 * Request code that onRequestPermissionsResult matches for the storage permission.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112 ;
	/**
	 * Default chances in percent, used until DownloadXML has stored downloaded values.
	 */
	private static final int DEFAULT_PROBABILIDAD_INTERSTICIAL_BANNER = 100;
	private static final int DEFAULT_PROBABILIDAD_INTERSTICIAL_BANNER_MUESTRA_SESIONES = 20;
	private static final int N_IMAGENES = 20;

	/**
	 * Lowercase package of the last share target outside the Facebook branch, used in the
	 * analytics labels.
	 */
	private String shareAppName;

	private void showInterstitial() {
		// Calling show only when loaded avoids showing an ad that is not ready; the method is
		// invoked from onAdLoaded.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

}
