/*
 * Builds the audio settings screen: a custom action bar view replaces the standard title,
 * MyCustomBaseAdapter fills the list, and onCreate records a default result before any click. The
 * icon and the title in that bar share the single onClick handler, which overwrites the result and
 * closes the screen.
 */
package com.lorlato;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Audio settings screen. Tapping the action bar icon or title returns IR_PRINCIPAL; any other
 * exit returns ACTUALIZAR_PREFERENCIAS.
 */
public class AudioActivity extends AppCompatActivity implements View.OnClickListener {

    static final int IR_PRINCIPAL = 1;
    static final int ACTUALIZAR_PREFERENCIAS = 2;

    ListView lista;
    private ImageButton icono;
    private TextView texto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows the inflated view and hides its own
        // title and home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_pantalla);

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        lista = (ListView) findViewById(R.id.lista);
        MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(getBaseContext());

        // Leaving with the back button reports ACTUALIZAR_PREFERENCIAS; the header controls
        // replace it with IR_PRINCIPAL.
        setResult(ACTUALIZAR_PREFERENCIAS, null);
        lista.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to one branch; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_slide:
            case R.id.text_id:
                setResult(IR_PRINCIPAL, null);
                finish();
                break;
        }
    }
}
