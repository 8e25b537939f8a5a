/*
 * Reads the series table of the shared "MyDB" database, groups it into one row per training, and
 * shows each row as its earliest stored time and its jump total. entrenos keeps the training
 * numbers parallel to the displayed rows, so a tap can send the right "N" to FinalizarActividad.
 * cargarLista runs in onCreate and again whenever that summary reports a deletion. The database
 * stays open from onCreate until onDestroy.
 */
package com.lorlato;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the stored trainings, newest first, with their date and jumps. Tapping one opens its
 * summary; a deleted training reloads the list and a request for the main screen closes it.
 */
public class MuestraSesiones extends AppCompatActivity implements View.OnClickListener {

    static final int PEDIR_RESULTADO = 1;
    static final int IR_PRINCIPAL = 1;
    /**
     * Result code from the summary screen. It differs from IR_PRINCIPAL, so the two branches of
     * onActivityResult never both run.
     */
    static final int ACTIVIDAD_ELIMINADA = 2;
    private ImageButton icono;
    private TextView texto;
    private SQLiteDatabase db;
    ListView lista;
    /**
     * N_entreno of each row, in the order shown.
     */
    private ArrayList<Integer> entrenos = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Reuses the help layout, which supplies the titulo and lista views.
        setContentView(R.layout.activity_ayuda);

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        TextView nombre_ventana = (TextView) findViewById(R.id.titulo);
        nombre_ventana.setText(getResources().getString(R.string.actividadesGuardadas));
        lista = (ListView) findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MuestraSesiones.this, FinalizarActividad.class);
                // The position indexes entrenos, which is filled in the same order as the rows, to
                // get the training number.
                intent.putExtra("N", entrenos.get(position));
                startActivityForResult(intent, PEDIR_RESULTADO);
            }
        });

        db = openOrCreateDatabase("MyDB", MODE_PRIVATE, null);
        cargarLista();
    }

    private void cargarLista() {
        // Cleared first because a reload after a deletion would otherwise append the new numbers
        // after the stale ones, and tapped positions would open the wrong training.
        entrenos.clear();
        ArrayList<String> filas = new ArrayList<String>();
        // Every series row carries its training number, and grouping sums the jumps: series of 50,
        // 30 and 40 jumps give one row with 120. Descending order puts the highest training number
        // on top.
        Cursor c = db.rawQuery("SELECT N_entreno, min(hora_entreno), sum(Saltos) FROM series"
                + " GROUP BY N_entreno ORDER BY N_entreno DESC", null);
        while (c.moveToNext()) {
            entrenos.add(c.getInt(0));
            filas.add(c.getString(1) + "   " + c.getInt(2) + " " + getString(R.string.saltos));
        }
        c.close();
        // A new adapter replaces the previous one on every reload.
        lista.setAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, filas.toArray(new String[0])));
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
        if (requestCode == PEDIR_RESULTADO && resultCode == ACTIVIDAD_ELIMINADA) {
            cargarLista();
        }
        if (requestCode == PEDIR_RESULTADO && resultCode == IR_PRINCIPAL) {
            setResult(IR_PRINCIPAL, null);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }
}
