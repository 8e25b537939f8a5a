/*
 * Shows a list of 21 localized FAQ titles under a custom action bar and opens CadaFaqActivity for
 * the tapped one, passing its 1-based number. Tapping the action bar's slide icon or its text ends
 * this screen with result IR_PRINCIPAL. When the opened FAQ screen itself returns IR_PRINCIPAL,
 * onActivityResult repeats that result and finishes, so a request to reach the main page travels
 * back through each screen in the chain.
 */
package com.lorlato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class FaqActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton icono;
    private TextView texto;
    /**
     * Request code for the FAQ detail screen; it shares the value 1 with IR_PRINCIPAL, but one is
     * matched against requestCode and the other against resultCode, so they never collide.
     */
    static final int PEDIR_RESULTADO= 1;
    /**
     * Result code meaning go back to the main page; 1 differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so a plain Back press in the detail screen does not trigger the chained
     * finish.
     */
    static final int IR_PRINCIPAL = 1;
    ListView lista;
    ArrayAdapter<String> adaptador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Barra de acciones personalizada
        ActionBar bar = getSupportActionBar();
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.action_bar, null);
        bar.setCustomView(mCustomView);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows just
        // the inflated custom view and not the default title.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //Empezamos la activity
        setContentView(R.layout.activity_ayuda);

        //Aquí empezamos cosas del menú
        //Instanciamos el icono del menú slide para ir a la página principal
        icono = (ImageButton) mCustomView.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);

        //El texto de la barra también vuelve a la página principal
        texto = (TextView) mCustomView.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        lista = (ListView)findViewById(R.id.lista);

        //Poner cabecera de nombre de la ventana
        TextView nombre_ventana = (TextView) findViewById(R.id.titulo);
        nombre_ventana.setText(getResources().getString(R.string.FAQ));
        String[] textFAQ ={
                getString(R.string.FAQ1),
                getString(R.string.FAQ2),
                getString(R.string.FAQ3),
                getString(R.string.FAQ4),
                getString(R.string.FAQ5),
                getString(R.string.FAQ6),
                getString(R.string.FAQ7),
                getString(R.string.FAQ8),
                getString(R.string.FAQ9),
                getString(R.string.FAQ10),
                getString(R.string.FAQ11),
                getString(R.string.FAQ12),
                getString(R.string.FAQ13),
                getString(R.string.FAQ14),
                getString(R.string.FAQ15),
                getString(R.string.FAQ16),
                getString(R.string.FAQ17),
                getString(R.string.FAQ18),
                getString(R.string.FAQ19),
                getString(R.string.FAQ20),
                getString(R.string.FAQ21)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row_4, R.id.Itemname, textFAQ);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent pedir_pregunta = new Intent(FaqActivity.this,CadaFaqActivity.class);
                        // Positions start at 0 while the strings start at FAQ1, so the first row
                        // sends n_faq 1 and the last sends 21.
                        pedir_pregunta.putExtra("n_faq", position+1);
                        startActivityForResult(pedir_pregunta, PEDIR_RESULTADO);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The icon and the title text take the same exit, returning IR_PRINCIPAL to the caller.
        switch (id){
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==PEDIR_RESULTADO){ //Comprobamos que es la activity que hemos llamado
            // Any other result, including the cancel produced by Back, leaves this list open.
            if(resultCode==IR_PRINCIPAL){
                setResult(IR_PRINCIPAL, null);
                finish();
            }
        }
    }
}
