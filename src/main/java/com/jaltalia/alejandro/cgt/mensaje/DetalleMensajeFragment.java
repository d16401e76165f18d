/*
 * Displays a message's subject and body in two text views. The values arrive as arguments built by
 * DetalleMensajeActivity, are copied into fields in onCreate and are written to the views in
 * onCreateView, which the lifecycle runs afterwards.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.R;

public class DetalleMensajeFragment extends Fragment {

    private String asuntoMensaje;
    private String detalleMensaje;

    public static DetalleMensajeFragment newInstance(Bundle args) {
        DetalleMensajeFragment fragment = new DetalleMensajeFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }
    public DetalleMensajeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys must match the ones DetalleMensajeActivity puts in the Bundle; without
            // arguments both fields stay null.
            asuntoMensaje = getArguments().getString("com.jaltalia.alejandro.cgt.ASUNTO");
            detalleMensaje = getArguments().getString("com.jaltalia.alejandro.cgt.DETALLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_detalle_mensaje, container, false);
        TextView txtAsunto = (TextView)view.findViewById(R.id.textViewDetalleAsunto);
        TextView txtDetalle = (TextView)view.findViewById(R.id.textViewDetalleTexto);
        txtAsunto.setText(asuntoMensaje);
        txtDetalle.setText(detalleMensaje);
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



}
