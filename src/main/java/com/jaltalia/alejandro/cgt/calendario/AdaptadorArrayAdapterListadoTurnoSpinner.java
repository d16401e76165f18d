/*
 * Feeds a spinner of shift types. The closed spinner shows the chosen type's name and takes that
 * type's colour as its own background. Each drop-down row shows the type's description beside a
 * colour block. Colours are parsed from refcolor as hyphen-separated red, green and blue values.
 */
package com.jaltalia.alejandro.cgt.calendario;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.R;

import java.util.ArrayList;

public class AdaptadorArrayAdapterListadoTurnoSpinner extends ArrayAdapter<CaracTurno>  {
    private ArrayList<CaracTurno> listaCaracTurno;
    /**
     * Kept as an Activity because getView looks up the spinner in it and getDropDownView uses its
     * inflater.
     */
    private Activity context;

    public AdaptadorArrayAdapterListadoTurnoSpinner(Activity context, ArrayList<CaracTurno> listaCaracTurno) {
        super(context, 0, listaCaracTurno);
        this.context = context;
        this.listaCaracTurno = listaCaracTurno;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaracTurno caracTurno = listaCaracTurno.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.elemento_lista_turno_spinner, null, true);
        }
        TextView TextViewColor = (TextView) convertView.findViewById(R.id.colorTurno);
        String[] color = caracTurno.getRefcolor().split("-");
        TextViewColor.setText(caracTurno.getNombre());
        // The spinner is looked up in the activity by id, not through parent, so the activity's
        // layout must contain spinnerColorTurno. Setting its background each time the closed view
        // is drawn keeps the colour matching the shown item.
        Spinner spinner = (Spinner) context.findViewById(R.id.spinnerColorTurno);
        spinner.setBackgroundColor(Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        if (row==null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating against parent without attaching gives the row the drop-down's layout
            // parameters.
            row=inflater.inflate(R.layout.elemento_menu_lista_turno_spinner, parent, false);
        }
        CaracTurno caracTurno = listaCaracTurno.get(position);
        String[] color = caracTurno.getRefcolor().split("-");
        TextView colorTurnoCelda = (TextView) row.findViewById(R.id.colorTurnoCelda);
        RelativeLayout relativeLayoutColor = (RelativeLayout) row.findViewById(R.id.colorTurno);
        relativeLayoutColor.setBackgroundColor(Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2])));
        colorTurnoCelda.setText(caracTurno.getDescripcion());
        return row;
    }
}
