/*
 * Lets the user see and edit body weight, stored as the int "peso" in the "MisPreferencias"
 * preferences, in a one-row list whose label shows kg or lb depending on "unidades_medida". The
 * weight is saved whenever the field loses focus or the keyboard's Done action fires, and each
 * save sets result ACTUALIZAR_PREFERENCIAS. When started with the extra "Init" set to true, the
 * action bar exits are locked and a grey, disabled continue button is shown until Done is pressed
 * once. Each resume reports a screen view to the application's shared tracker.
 */
package com.lorlato;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoPersActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Weight used both when nothing is stored yet and when the typed text cannot be parsed.
     */
    static final int PESO_DEFAULT = 65;
    private ImageButton icono;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private TextView texto;
    static final int IR_PRINCIPAL = 1;
    /**
     * Values stored under "unidades_medida"; anything other than SISTEMA_IMPERIAL keeps the kg
     * label.
     */
    static final int SISTEMA_METRICO = 0;
    static final int SISTEMA_IMPERIAL = 1;
    /**
     * Result code set after each save of the weight.
     */
    static final int ACTUALIZAR_PREFERENCIAS = 2;
    //Variables para la lista
    ListView lista;
    ArrayAdapter<String> adaptador;
    private EditText peso_input;
    private boolean visibility;
    private ArrayAdapter<String> arrayAdapter = null;

    private Button button;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Barra de acciones personalizada
        ActionBar bar = getSupportActionBar();
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.action_bar, null);
        bar.setCustomView(mCustomView);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.activity_infopers);

        //Aquí empezamos cosas del menú
        //Instanciamos el icono del menú slide para ir a la página principal
        icono = (ImageButton) mCustomView.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);

        //El texto de la barra también vuelve a la página principal
        texto = (TextView) mCustomView.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        lista = (ListView) findViewById(R.id.lista);

        //Aquí guardamos los datos en memoria y sino pues se crea
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        editor = prefs.edit();

        int unidades = prefs.getInt("unidades_medida", SISTEMA_METRICO);
        // Single-element array so the anonymous adapter below can read the label; the element is
        // swapped to the lb string for imperial units.
        final String[] textLista = {getResources().getString(R.string.peso_kg)};

        if (unidades == SISTEMA_IMPERIAL) {
            textLista[0] = getResources().getString(R.string.peso_lb);
        }

        // Each call inflates a new row and ignores convertView, so the stored weight is re-read
        // from preferences and both listeners are attached again every time the row is drawn;
        // peso_input always points at the latest row.
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_row_5, R.id.Itemname, textLista) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.list_row_5, parent, false);
                peso_input = (EditText) rowView.findViewById(R.id.editText2);
                setOnFocusChangeListener(peso_input);
                TextView peso_text = (TextView) rowView.findViewById(R.id.Itemname);
                peso_text.setText(textLista[0]);
                int peso = prefs.getInt("peso", PESO_DEFAULT);
                peso_input.setText(Integer.toString(peso), TextView.BufferType.EDITABLE);
                peso_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            GuardarPeso(v);
                            // button is assigned further down in onCreate, so this listener relies
                            // on Done only being reachable after onCreate has finished.
                            button.setEnabled(true);
                            button.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
                            texto.setEnabled(true);
                            icono.setEnabled(true);
                            return true;
                        }
                        // Returning false for other actions leaves them to the editor's default
                        // handling.
                        return false;
                    }
                });
                return rowView;
            }
        };
        lista.setAdapter(arrayAdapter);

        boolean init = false;
        try {
            // With no "Init" extra the call yields null and unboxing it throws, which the catch
            // swallows, so init stays false; a non-Boolean extra ends the same way.
            init = (Boolean) getIntent().getSerializableExtra("Init");
        } catch (Exception e) {
        }
        button = (Button) findViewById(R.id.boton_init);
        button.setOnClickListener(this);

        // First-run mode: the user must confirm a weight with Done before the button and the
        // action bar exits become usable.
        if (init) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.gris));
            texto.setEnabled(false);
            icono.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three controls finish with IR_PRINCIPAL, which replaces any ACTUALIZAR_PREFERENCIAS
        // set by an earlier save; only leaving by Back keeps the value 2.
        switch (id) {
            case R.id.boton_init:
                setResult(IR_PRINCIPAL, null);
                finish();
                break;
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

    /**
     * Parses the field as an int and commits it synchronously, so the value is stored before the
     * caller continues; "72" stores 72, while "", "7.5" or a number beyond int range throws and
     * stores 65 instead.
     */
    public void GuardarPeso(TextView v) {
        int peso = PESO_DEFAULT;
        try {
            peso = Integer.parseInt(v.getText().toString());
        } catch (Exception e) {
            //Aquí no hay que coger nada
            //By Default estará a 65 es por eso que se ha creado una variable constante
        }
        //Se sobreescribirá la variable "peso" en la memoria
        editor.putInt("peso", peso);
        editor.commit();
        setResult(ACTUALIZAR_PREFERENCIAS, null);
    }

    /**
     * Saving on focus loss covers edits the user leaves without pressing Done.
     */
    private void setOnFocusChangeListener(final TextView textView) {
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            //Para saber cuándo hemos dejado de escribir en el escritor de texto
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //Para que una vez que pierda el foco actualice el peso
                if (!hasFocus) {
                    GuardarPeso((TextView) v);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so returning from another screen counts as a new view.
        mTracker.setScreenName("InfoPersActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
