/*
 * Shows the memory settings screen: a list backed by MyMemoryBaseAdapter under a custom action bar
 * whose slide button and title both close the screen. The result is set to ACTUALIZAR_PREFERENCIAS
 * as soon as the screen is created and changes to IR_PRINCIPAL only when the user leaves through
 * the action bar, so the caller can tell the two exits apart.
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

public class MemoriaActivity extends AppCompatActivity implements View.OnClickListener {

    ListView lista;

    /**
     * Result codes returned to the starting activity, with the same values MetricActivity uses.
     */
    static final int IR_PRINCIPAL = 1;
    static final int ACTUALIZAR_PREFERENCIAS = 2;

    private EditText peso_input;
    private SharedPreferences prefs;

    private TextView texto;
    private ImageButton icono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        View customView = this.getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setContentView(R.layout.activity_memoria);
        icono = (ImageButton) customView.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) customView.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        lista = (ListView) findViewById(R.id.lista);
        // The adapter is given the base context rather than the activity itself.
        MyMemoryBaseAdapter adapter = new MyMemoryBaseAdapter(this.getBaseContext());

        // Set up front, so leaving with the back key still reports ACTUALIZAR_PREFERENCIAS.
        setResult(ACTUALIZAR_PREFERENCIAS, null);
        lista.setAdapter(adapter);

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
            default:
                break;
        }
    }
}
