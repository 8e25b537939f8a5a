/*
 * Builds the help menu: a two-row list whose taps start FaqActivity or PrecaucionesActivity for a
 * result, plus the shared custom action bar. Both onClick and onActivityResult end with
 * setResult(IR_PRINCIPAL) and finish. A header tap here, or a child screen that returns 1, closes
 * this screen too and passes the request on to whatever started it.
 */
package com.lorlato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Help screen: row 0 opens the FAQ list and row 1 the precautions page. A request to go to the
 * main screen is passed back up the chain.
 */
public class AyudaActivity extends AppCompatActivity implements View.OnClickListener {

    static final int PEDIR_RESULTADO = 1;
    /**
     * Equal to PEDIR_RESULTADO; both are 1, the same value CadaFaqActivity and the other shown
     * screens return for the main screen.
     */
    static final int IR_PRINCIPAL = 1;
    private ImageButton icono;
    private TextView texto;
    ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_ayuda);

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        TextView nombre_ventana = (TextView) findViewById(R.id.titulo);
        nombre_ventana.setText(getResources().getString(R.string.ayuda));
        String[] filas = {getString(R.string.FAQ), getString(R.string.consejos_precauciones)};
        lista = (ListView) findViewById(R.id.lista);
        // Each string is bound into the Itemname view of list_row_4, and the array order fixes
        // which row opens which screen.
        lista.setAdapter(new ArrayAdapter<String>(this, R.layout.list_row_4, R.id.Itemname, filas));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the FAQ list, and any other position opens the precautions
                // page.
                Class<?> destino = position == 0 ? FaqActivity.class : PrecaucionesActivity.class;
                startActivityForResult(new Intent(AyudaActivity.this, destino), PEDIR_RESULTADO);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_slide:
            case R.id.text_id:
                setResult(IR_PRINCIPAL, null);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the help screen open.
        if (requestCode == PEDIR_RESULTADO && resultCode == IR_PRINCIPAL) {
            setResult(IR_PRINCIPAL, null);
            finish();
        }
    }
}
