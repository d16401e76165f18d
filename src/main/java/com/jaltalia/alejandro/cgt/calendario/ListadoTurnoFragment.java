/*
 * Shows a fixed list of six shift types for one day and lets the host activity react when one is
 * picked or the delete button is pressed. onCreate reads the day from three argument strings,
 * builds the shift list and gets the device database from the Aplicacion object. onCreateView then
 * fills the list from a copy of that list, looks up a stored Turno for the day and enables the
 * delete button only if one exists. Item clicks and the button both end up in the host's
 * onFragmentInteraction, which onAttach requires the activity to implement.
 */
package com.jaltalia.alejandro.cgt.calendario;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;

import java.util.ArrayList;

public class ListadoTurnoFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private AdaptadorArrayAdapterListadoTurno adapter;
    private View view;

    private AbsListView mListView;
    private ListAdapter mAdapter;
    private ArrayAdapter<CaracTurno> mArrayAdapter;

    private static Aplicacion aplicacion;

    /**
     * These are static, so every instance shares them and sees the values from whichever instance
     * last ran onCreate with arguments; without arguments they keep earlier values or stay null.
     */
    private static String dia;
    private static String mes;
    private static String anual;
    ArrayList<CaracTurno> listaCaracTurno;
    private DeviceDB baseDatos;

    private Button botonBorrar;
    private boolean hayturno;

    public static ListadoTurnoFragment newInstance(Bundle args) {
        ListadoTurnoFragment fragment = new ListadoTurnoFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public ListadoTurnoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dia = getArguments().getString("com.jaltalia.alejandro.cgt.DIA");
            mes = getArguments().getString("com.jaltalia.alejandro.cgt.MES");
            anual = getArguments().getString("com.jaltalia.alejandro.cgt.ANUAL");
        }

        aplicacion = (Aplicacion)getActivity().getApplication();
        baseDatos = aplicacion.getDeviceDB();


        // The ids 0 to 5 match the list positions, and each entry's third field is a
        // dash-separated string of three numbers.
        listaCaracTurno = new ArrayList<CaracTurno>();
        listaCaracTurno.add(new CaracTurno(0, "Mañana", "130-130-130", "Turno de mañana"));
        listaCaracTurno.add(new CaracTurno(1, "Tarde", "110-110-110", "Turno de tarde"));
        listaCaracTurno.add(new CaracTurno(2, "Noche", "90-90-90", "Turno de noche"));

        listaCaracTurno.add(new CaracTurno(3, "Mañana-Tarde", "130-130-200", "Turno de mañana"));
        listaCaracTurno.add(new CaracTurno(4, "Tarde-Nochee", "110-200-110", "Turno de tarde"));
        listaCaracTurno.add(new CaracTurno(5, "Noche_Mañana", "200-90-90", "Turno de noche"));


        mArrayAdapter = new AdaptadorArrayAdapterListadoTurno(this, listaCaracTurno);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_turno_list, container, false);
        if (view != null) {
            referenciarControles(view);
            registrarEventosControles();
        }
        ArrayList<CaracTurno> caracTurnos = new ArrayList<CaracTurno>();
        // The adapter gets its own copy because ArrayAdapter works on the list it is given, so
        // clear() in actualizarListaTurnos empties this copy and never listaCaracTurno.
        caracTurnos.addAll(listaCaracTurno);
        adapter = new AdaptadorArrayAdapterListadoTurno(this, caracTurnos);
        // Attach the adapter to a ListView
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
        hayturno = false;
        // With anual "A", mes "M" and dia "D" this gives "A-M-D"; if the arguments were missing,
        // string concatenation yields "null-null-null" and the lookup receives that string.
        String fecha = "" + anual + "-" + mes + "-" + dia;
        Turno turno = baseDatos.obtenerTurnoDiario(fecha);
        if(turno!=null){
            hayturno = true;
        }
        // The delete button stays disabled unless obtenerTurnoDiario returned a Turno for this
        // day.
        botonBorrar = (Button)view.findViewById(R.id.buttonDeleteTurno);
        botonBorrar.setEnabled(hayturno);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListView is assigned in onCreateView, which the fragment lifecycle runs before this
        // method.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the listener interface, otherwise attaching fails
            // with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that events arriving after detach are dropped by the null checks in
        // onItemClick and onButtonPressed.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            int idfragment = getId();

            // The fragment's id lets the host tell which fragment sent the event; the item is read
            // from the adapter currently on the list, so after actualizarListaTurnos it comes from
            // the new adapter.
            mListener.onFragmentInteraction(idfragment, view, (CaracTurno) mListView.getAdapter().getItem(position), position);
        }
    }


    @Override
    public void setEmptyText(CharSequence emptyText) {
        // Uses the list's own empty view; an empty view that is not a TextView is left unchanged.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    public void actualizarListaTurnos() {
        // Needs onCreateView to have run, since adapter and view are set there; the old adapter is
        // emptied, then a new one built from a fresh copy of listaCaracTurno replaces it on the
        // list.
        adapter.clear();
        ArrayList<CaracTurno> caracTurnos = new ArrayList<CaracTurno>();
        caracTurnos.addAll(listaCaracTurno);
        adapter = new AdaptadorArrayAdapterListadoTurno(this, caracTurnos);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
    }

    public void onButtonPressed(View v)
    {

        if (mListener != null) {
            int id = getId();
            // A button press sends no shift and position 0, so the host tells it apart from an
            // item click by the null CaracTurno and the view passed in.
            mListener.onFragmentInteraction(id, v, null, 0);

        }

    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(int id, View view, CaracTurno caract, int posicion);
    }
    private void referenciarControles(View v){
        botonBorrar = (Button)v.findViewById(R.id.buttonDeleteTurno);
    }
    private void registrarEventosControles(){
        // The fragment handles the click itself, and onClick forwards it by view id.
        botonBorrar.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Only the delete button's id is handled; clicks from any other view are ignored.
            case R.id.buttonDeleteTurno:
                onButtonPressed(v);
                break;
        }
    }

}
