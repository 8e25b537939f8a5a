/*
 * Array adapter that alternates row backgrounds over the default row view built from the given
 * layout: even positions (0, 2, 4) get the sombreado color and odd positions get fondo.
 */
package com.lorlato;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class MyAdapter extends ArrayAdapter {

    private String[] objects;

    public MyAdapter(Activity context, int adapter, String[] values) {

        super(context, adapter, values);
        objects = values;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        // The background is set on every call, so a recycled view never keeps the color of its
        // previous position.
        if (position % 2 == 0) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sombreado));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fondo) );
        }
        return view;
    }
}
