/*
 * Lists the intervals of one training session, whose number comes from the host
 * FinalizarActividad, with each interval's duration, jump count and average cadence, and shades
 * the row holding the maximum of the selected column. onCreateView reads the rows from the series
 * table of the MyDB SQLite database into four parallel lists that must stay the same length, since
 * every row view indexes all of them by position. The field max holds the shaded row's index; each
 * of the three buttons recomputes it for its column, rebuilds the adapter through rehacerLista and
 * darkens itself.
 */
package com.lorlato;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class IntervalosFragment extends ListFragment {
    /**
     * Parallel lists, one entry per interval in cursor order: label, jumps, seconds rounded to
     * whole numbers and cadence in jumps per minute.
     */
    private ArrayList<String> n_serie;
    private ArrayList<Integer> saltos;
    private ArrayList<Double> duracion;
    private ArrayList<Double> cadencia_media;
    /**
     * Index of the shaded row; the jump handlers briefly store the maximum value here before
     * replacing it with its index.
     */
    private int max;
    private ListView lista;
    private SQLiteDatabase db;
    int N;
    private Button duracionButton;
    private Button saltosButton;
    private Button cadenciaButton;
    /**
     * Divisor turning the stored milliseconds into seconds.
     */
    static final int MS_TO_S = 1000;
    /**
     * Seconds per minute, scaling jumps per second to jumps per minute.
     */
    static final int MIN_TO_S = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intervalos, container, false);

        lista = (ListView) view.findViewById(android.R.id.list);

        //Guardamos en el arrayList los valores de los arrays
        n_serie = new ArrayList<String>();
        saltos = new ArrayList<Integer>();
        duracion = new ArrayList<Double>();
        cadencia_media = new ArrayList<Double>();

        N = ((FinalizarActividad) getActivity()).getN();

        //Inicializas la base de datos
        db = getActivity().openOrCreateDatabase("MyDB", Context.MODE_PRIVATE, null);

        //Saca todos los datos de la propia Base de datos
        String select = "SELECT N_inter, Saltos, t_inter FROM series WHERE N_entreno = " + Integer.toString(N);
        Cursor cursor;
        try {
            cursor = db.rawQuery(select, null);
            // With no matching rows moveToFirst is false and all four lists stay empty.
            if (cursor.moveToFirst()) {
                do {
                    n_serie.add(cursor.getString(0));
                    //Para los saltos es un atajo porque ya sabes que el saltar es un integer entonces lo guardas como integer
                    int s = Integer.parseInt(cursor.getString(1));
                    saltos.add(s);
                    // Example: Saltos 90 and t_inter 44600 give t = 44.6 s and cadence 90 / 44.6 *
                    // 60 = 121.07, rounded to 121; cadence is taken before t is rounded to 45,
                    // which would give 120. A t of 0 makes the quotient infinite, and Math.round
                    // turns that into Long.MAX_VALUE.
                    double t = Double.parseDouble(cursor.getString(2)) / MS_TO_S;
                    //Cadencia media en saltos por minuto
                    double cadencia = round(s / t * MIN_TO_S, 0);
                    t = round(t, 0);
                    duracion.add(t);
                    cadencia_media.add(cadencia);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
        }

        // max holds the value first, then its index. indexOf returns the first match, so on a
        // tie the earliest interval is shaded. With no rows max stays 0 and nothing is shaded.
        if (!saltos.isEmpty()) {
            max = Collections.max(saltos);
            max = saltos.indexOf(max);
        }

        // Every row is inflated fresh instead of reusing rowView, so a row shaded earlier cannot
        // keep its background after max moves; only the row at index max gets the shade.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_row_3, n_serie) {
            @Override
            public View getView(int position, View rowView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_row_3, null);
                TextView serie = (TextView) rowView.findViewById(R.id.n_serie);
                TextView segundos = (TextView) rowView.findViewById(R.id.duracion);
                TextView numero_saltos = (TextView) rowView.findViewById(R.id.saltos);
                TextView cadencia_str = (TextView) rowView.findViewById(R.id.cadencia);

                serie.setText(n_serie.get(position));
                // The values are already whole numbers, so the unbox and int cast only drop the
                // ".0": 45.0 shows as "45".
                segundos.setText(Integer.toString((int)(double)duracion.get(position)));
                numero_saltos.setText(Integer.toString(saltos.get(position)));
                cadencia_str.setText(Integer.toString((int)(double)cadencia_media.get(position)));
                if (position == max) {
                    rowView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.sombreado));
                }
                return rowView;
            }
        };
        lista.setAdapter(adapter);

        duracionButton = (Button) view.findViewById(R.id.button_duracion);
        duracionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collections.max throws on an empty list, so with no intervals the button does
                // nothing.
                if (duracion.isEmpty()) return;
                // Durations are compared after rounding, so 44.6 s and 45.2 s tie at 45 and
                // indexOf picks the earlier interval.
                double d = Collections.max(duracion);
                max = duracion.indexOf(d);
                // Installing a new adapter is what makes the list redraw with the new shaded row.
                rehacerLista();
                // The chosen column's button turns colorPrimaryDark and the other two return to
                // colorPrimary.
                cadenciaButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                saltosButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                duracionButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
            }
        });

        saltosButton = (Button) view.findViewById(R.id.button_saltos);
        saltosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saltos.isEmpty()) return;
                // Same value-then-index use of max as the initial shading, so this restores the
                // default highlight.
                max = Collections.max(saltos);
                max = saltos.indexOf(max);
                rehacerLista();
                cadenciaButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                saltosButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
                duracionButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            }
        });

        cadenciaButton = (Button) view.findViewById(R.id.button_cadencia);
        cadenciaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cadencia_media.isEmpty()) return;
                // Cadence ties resolve the same way, to the first interval with the highest
                // rounded value.
                double d = Collections.max(cadencia_media);
                max = cadencia_media.indexOf(d);
                rehacerLista();
                cadenciaButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));
                saltosButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                duracionButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        //Cerrar db número de entrenamiento
        if (db != null) {
            // db is only set once onCreateView has run, and onCreateView opens it each time it
            // runs, so this close matches that open.
            db.close();
        }
        super.onDestroyView();
    }

    //Esto es para redondear decimales e intervals, en segundos (serán 0)
    public static double round (double number, int points){
        // Negative points throw; otherwise the value is scaled by 10^points, rounded with
        // Math.round (halves go toward positive infinity) and scaled back: round(121.07, 0) is
        // 121.0, round(2.5, 0) is 3.0 and round(-2.5, 0) is -2.0.
        if (points < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, points);
        number = number * factor;
        long tmp = Math.round(number);
        return (double) tmp / factor;
    }

    private void change_color(ListView l, int c) {
        l.getChildAt(c).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.sombreado));
    }

    private void deColor(ListView l, int c) {
        l.getChildAt(c).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.fondo));
    }

    /**
     * Builds an adapter identical to the one in onCreateView that reads the current max, so any
     * change to the row layout or shading must be made in both places.
     */
    private void rehacerLista() {
        final ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), R.layout.list_row_3, n_serie) {
            @Override
            public View getView(int position, View rowView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_row_3, null);
                TextView serie = (TextView) rowView.findViewById(R.id.n_serie);
                TextView segundos = (TextView) rowView.findViewById(R.id.duracion);
                TextView numero_saltos = (TextView) rowView.findViewById(R.id.saltos);
                TextView cadencia_str = (TextView) rowView.findViewById(R.id.cadencia);

                serie.setText(n_serie.get(position));
                segundos.setText(Integer.toString((int)(double)duracion.get(position)));
                numero_saltos.setText(Integer.toString(saltos.get(position)));
                cadencia_str.setText(Integer.toString((int)(double)cadencia_media.get(position)));
                if (position == max) {
                    rowView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.sombreado));
                }
                return rowView;
            }
        };
        lista.setAdapter(adaptador);
    }
}
