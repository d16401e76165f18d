/*
 * Renders each shift type as a list row with its name, its description and a swatch coloured from
 * its refcolor string. The fragment's activity is the adapter's context, so the fragment must be
 * attached to an activity when the adapter is built.
 */
package com.jaltalia.alejandro.cgt.calendario;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.R;

import java.util.ArrayList;

public class AdaptadorArrayAdapterListadoTurno extends ArrayAdapter<CaracTurno> {
    private ArrayList<CaracTurno> listaCaracTurno;

    public AdaptadorArrayAdapterListadoTurno(Fragment context, ArrayList<CaracTurno> listaCaracTurno) {
        super(context.getActivity(), 0, listaCaracTurno);
        this.listaCaracTurno = listaCaracTurno;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaracTurno caracTurno = listaCaracTurno.get(position);
        // A recycled row still holds the previous position's values until all three views below
        // are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.elemento_lista_turno, null, true);
        }
        TextView TextViewTurno = (TextView) convertView.findViewById(R.id.turno);
        TextView TextViewDetalle = (TextView) convertView.findViewById(R.id.descripción);
        TextView TextViewColor = (TextView) convertView.findViewById(R.id.colorTurno);
        TextViewTurno.setText(caracTurno.getNombre());
        TextViewDetalle.setText(caracTurno.getDescripcion());
        // refcolor holds decimal red, green and blue values joined by hyphens, so "255-128-0"
        // splits into three parts and gives Color.rgb(255, 128, 0); fewer than three parts, or a
        // part that is not a number, throws here.
        String[] color = caracTurno.getRefcolor().split("-");
        TextViewColor.setBackgroundColor(Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
        return convertView;
    }
}
