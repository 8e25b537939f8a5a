/*
 * Shows one question and its answer, choosing both string resources by name from the number in the
 * starting intent. The header icon and title close the screen with IR_PRINCIPAL, so the screens
 * that started it can close in turn.
 */
package com.lorlato;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows one FAQ, the number "n_faq" (1 to 21) sent by FaqActivity: question FAQn and answer
 * RFAQn. The action bar returns IR_PRINCIPAL.
 */
public class CadaFaqActivity extends AppCompatActivity implements View.OnClickListener {

    static final int IR_PRINCIPAL = 1;
    private ImageButton icono;
    private TextView texto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.activity_cada_faq);

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        // Without the extra, the screen falls back to FAQ 1.
        int n_faq = getIntent().getIntExtra("n_faq", 1);
        TextView pregunta = (TextView) findViewById(R.id.titulo);
        TextView respuesta = (TextView) findViewById(R.id.respuesta);
        // getIdentifier resolves the name at run time: n_faq 7 looks up "FAQ7" and "RFAQ7". A name
        // with no matching string yields 0.
        pregunta.setText(getResources().getIdentifier("FAQ" + n_faq, "string", getPackageName()));
        respuesta.setText(getResources().getIdentifier("RFAQ" + n_faq, "string", getPackageName()));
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
}
