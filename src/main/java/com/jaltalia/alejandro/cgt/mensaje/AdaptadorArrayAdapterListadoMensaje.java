/*
 * Builds each row of the message list, showing a shortened subject, a shortened body, a creation
 * time or date, and an icon for the read state. A row view supplied through convertView is reused,
 * and a new one is inflated only when none is given.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.Utilidades;

import java.util.ArrayList;

public class AdaptadorArrayAdapterListadoMensaje extends ArrayAdapter<Mensaje> {

    public AdaptadorArrayAdapterListadoMensaje(Fragment context, ArrayList<Mensaje> mensajes) {

        // Resource id 0 is passed because getView inflates its own row layout and never uses one
        // from ArrayAdapter.
        super(context.getActivity(), 0, mensajes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Mensaje mensaje = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.elemento_lista_mensaje, null, true);
        }
        // Lookup view for data population
        TextView TextViewAsunto = (TextView) convertView.findViewById(R.id.asunto);
        TextView TextViewDetalle = (TextView) convertView.findViewById(R.id.mensaje);
        TextView TextViewFechaCreacion = (TextView) convertView.findViewById(R.id.fechacreacion);

        // Populate the data into the template view using the data object
        final int finCadenaAsunto = 8;
        // Subjects of eight or more characters are cut to their first eight plus "...", so
        // "Asamblea general" shows as "Asamblea..."; shorter subjects show whole.
        if(mensaje.getAsunto().length()>(finCadenaAsunto-1)){
            TextViewAsunto.setText(mensaje.getAsunto().substring(0,finCadenaAsunto)+"...");
        }else{
            TextViewAsunto.setText(mensaje.getAsunto());
        }
        final int finCadenaMensaje = 12;
        // Same rule with twelve characters for the body: a 30-character body shows its first
        // twelve characters followed by "...", while an 11-character body shows as is.
        if(mensaje.getMensaje().length()>(finCadenaMensaje -1)){
            TextViewDetalle.setText(mensaje.getMensaje().substring(0,finCadenaMensaje)+"...");
        }else{
            TextViewDetalle.setText(mensaje.getMensaje());
        }

        String fechaFormateada = Utilidades.obtenerFecha(mensaje.getFechacreacion());
        String fechaActual = Utilidades.obtenerFechaActual();
        // When the formatted creation date equals the current date from Utilidades, only the hour
        // is shown; otherwise the formatted date is shown.
        if(fechaFormateada.equals(fechaActual)){
            TextViewFechaCreacion.setText(Utilidades.obtenerHora(mensaje.getFechacreacion()));
        }else{
            TextViewFechaCreacion.setText(Utilidades.obtenerFechaFormateada(mensaje.getFechacreacion()));
        }


          ImageView imageView = (ImageView) convertView.findViewById(R.id.icono);

          // A leido of 0 picks the alert icon and any other value picks the mail icon, so toggling
          // leido in ListadoMensajeFragment changes the icon after notifyDataSetChanged.
          if(mensaje.getLeido() == 0){
              imageView.setImageResource(android.R.drawable.ic_dialog_alert);
          }else{
              imageView.setImageResource(android.R.drawable.ic_dialog_email);
          }

        return convertView;
    }
}
