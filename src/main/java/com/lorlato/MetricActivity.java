/*
 * Lets the user choose metric or imperial units with a spinner shown as the only row of a list,
 * and saves the chosen index under unidades_medida in the preferences. The one-item ArrayAdapter
 * just hosts that row. Its getView inflates list_row_6, fills the spinner with the two unit names,
 * selects the stored index, and saves each selection immediately while setting the
 * ACTUALIZAR_PREFERENCIAS result. When started with the Init extra set to true, as MainActivity's
 * first-launch prompt does, a button appears that goes back. The action bar button or title
 * instead finishes with IR_PRINCIPAL.
 */
package com.lorlato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class MetricActivity extends AppCompatActivity implements View.OnClickListener {

    static final int IR_PRINCIPAL = 1;
    static final int ACTUALIZAR_PREFERENCIAS = 2;
    /**
     * Spinner position of the metric entry, which is also the default stored value.
     */
    static final int SISTEMA_METRICO = 0;
    private SharedPreferences prefs;

    private Spinner unidades_spinner;
    private TextView texto;
    private ImageButton icono;
    ListView lista;

    private ArrayList<String> unidades;
    ArrayAdapter<String> adaptador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        View customView = this.getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setContentView(R.layout.activity_metric);
        icono = (ImageButton) customView.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) customView.findViewById(R.id.text_id);
        texto.setOnClickListener(this);
        lista = (ListView) findViewById(R.id.lista);

        // The single element gives the list exactly one row; getView never reads its text.
        String[] values = new String[]{"asdf"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row_6, R.id.spinner, values) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View mView;
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // A fresh row is inflated on every call, so the spinner and its listener are
                // rebuilt each time the list redraws.
                mView = inflater.inflate(R.layout.list_row_6, parent, false);

                unidades_spinner =
                        (Spinner) mView.findViewById(R.id.spinner);
                unidades = new ArrayList<String>();
                // Order matters: the stored value is the position, so 0 must stay metric and 1
                // imperial.
                unidades.add(getResources().getString(R.string.metrico));
                unidades.add(getResources().getString(R.string.imperial));
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner_item, unidades);
                adapter.setDropDownViewResource(
                        R.layout.my_spinner_desplegable);
                unidades_spinner.setAdapter(adapter);

                prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
                int index = prefs.getInt("unidades_medida", SISTEMA_METRICO);
                unidades_spinner.setSelection(index);

                unidades_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SharedPreferences.Editor editor = prefs.edit();

                        // Guardar preferencia de unidades de medida en SharedPreferences
                        editor.putInt("unidades_medida", position);
                        // commit writes synchronously, so the value is saved before the screen can
                        // close.
                        editor.commit();

                        // Tells the caller that the preferences changed, unless a later exit
                        // through the action bar overrides it.
                        setResult(ACTUALIZAR_PREFERENCIAS, null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                return mView;
            }
        };

        lista.setAdapter(adapter);

        // If the extra is absent, getSerializableExtra returns null and unboxing it throws; the
        // catch then leaves Init false.
        boolean Init = false;
        try {
            Intent intent = getIntent();
            Init = (Boolean) intent.getSerializableExtra("Init");
        } catch (Exception e) {
        }

        Button boton = ((Button) findViewById(R.id.boton_init));
        // Without Init, the button keeps the visibility set in the layout and has no click
        // listener.
        if (Init) {
            boton.setOnClickListener(this);
            boton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_slide:
            case R.id.text_id:
                setResult(IR_PRINCIPAL, null);
                finish();
                break;
            case R.id.boton_init:
                // Goes back as if the back key were pressed, keeping whatever result was last set.
                onBackPressed();
            default:
                break;
        }
    }
}
