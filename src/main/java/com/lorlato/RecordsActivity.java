/*
 * Shows the personal statistics screen: it reuses the summary layout, sets its title, and hands
 * the fragment pages to a ViewPager backed by RecordsAdapter. The TabLayout is linked to the pager
 * so that tabs and pages follow each other. The shared header icon and title close the screen with
 * IR_PRINCIPAL.
 */
package com.lorlato;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Lifetime statistics and records in two tabs, served by RecordsAdapter. The action bar returns
 * IR_PRINCIPAL.
 */
public class RecordsActivity extends AppCompatActivity implements View.OnClickListener {

    static final int IR_PRINCIPAL = 1;
    private ImageButton icono;
    private TextView texto;
    ViewPager pager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setContentView(R.layout.finalizar_actividad);

        icono = (ImageButton) view.findViewById(R.id.btn_slide);
        icono.setOnClickListener(this);
        texto = (TextView) view.findViewById(R.id.text_id);
        texto.setOnClickListener(this);

        ((TextView) findViewById(R.id.titulo_finalizar)).setText(R.string.estadisticasPersonales);
        pager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Built with the support fragment manager, so the page fragments can be found through
        // getSupportFragmentManager.
        RecordsAdapter adapter = new RecordsAdapter(getSupportFragmentManager(), getBaseContext());
        pager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page and switches to the page when its
        // tab is tapped.
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab labels are taken from the adapter's page titles.
        tabLayout.setTabsFromPagerAdapter(adapter);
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
