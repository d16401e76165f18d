package com.jaltalia.alejandro.cgt.principal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltalia.alejandro.cgt.R;

/**
 * Fragment que contiene varios botones uno para salir de la aplicacion, otro
 * para ir a la actividad que contiene el listado de mensajes, un boton para
 * realizar una busqueda de una palabra, un boton para descargar el archivo de
 * uso en el buscador y por ultimo un boton para ver las guardias
 */

public class PrincipalFragment extends Fragment implements Button.OnClickListener {

    /** Contiene el boton salir**/
    private Button botonSalir;

    /** Contiene el boton mensaje**/
    private Button botonMensaje;

    /** Contiene el boton buscador**/
    private Button botonBusqueda;

    /** Contiene el boton descargar de archivo destinado al buscador**/
    private Button botonDescarga;

    /** Contiene el boton calendario**/
    private Button botonCalendario;

    /** Contiene el valor del id del titulo de la clase**/
    public static final String TAG = PrincipalFragment.class.getName();

    /** Contiene el discriminador del bundle para obtener los datos que se le manda al Fragment**/
    private static final String KEY = "id";

    /** Contiene el valor id**/
    private String mParamBundleID;

    /** Contiene un objeto de la clase que implementa la interfaz OnFragmentInteractionListener**/
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param arguments Parameter 1
     * @return A new instance of fragment PrincipalFragment.
     */
    public static PrincipalFragment newInstance(Bundle arguments) {
        // A null bundle leaves getArguments() null, and mParamBundleID then stays null.
        PrincipalFragment fragment = new PrincipalFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    public PrincipalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value stored under "id" is read here.
        if (getArguments() != null) {
            Bundle arguments = this.getArguments();
            this.mParamBundleID = arguments.getString(KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_principal, container, false);
        if(view != null) {
            // The references must be set before the listeners are registered, since
            // registrarEventosControles uses these fields.
            referenciarControles(view);
            registrarEventosControles();
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     *
     * @param v Es el view de donde se generó el evento
     */
    public void onButtonPressed(View v) {
        // Events that arrive after onDetach are dropped, because the listener is null then.
        if (mListener != null) {
            // This fragment id is what the host activity compares with the value it stored when
            // the fragment was added.
            int id = this.getId();
            mListener.onFragmentInteraction(id, v);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener. If it does not, the
            // cast fails and is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v)
    {
        // Only these five buttons are forwarded to the activity, which then chooses the action by
        // the same ids.
        switch(v.getId())
        {
            case R.id.buttonMensajes:
                
                onButtonPressed(v);
                break;

            case R.id.buttonBuscar:
                onButtonPressed(v);
                break;

            case R.id.buttonCalendario:
                onButtonPressed(v);
                break;

            case R.id.descargar:
                onButtonPressed(v);
                break;

            case R.id.buttonSalir:
                onButtonPressed(v);
                break;

            default:
                break;
        }
    }

    /**
     * Busco todos los controles del fragment e inicializo sus referencias
     * @param view Es la vista sobre la cual podre obtener las referencias de los controles
     */
    private void referenciarControles(View view)
    {
        this.botonSalir = (Button) view.findViewById(R.id.buttonSalir);
        this.botonMensaje = (Button) view.findViewById(R.id.buttonMensajes);
        this.botonBusqueda = (Button) view.findViewById(R.id.buttonBuscar);
        this.botonDescarga = (Button) view.findViewById(R.id.descargar);
        this.botonCalendario = (Button) view.findViewById(R.id.buttonCalendario);

    }

    /**
     * Registro todos los controles con el evento onClickListener
     */
    private void registrarEventosControles()
    {
        this.botonSalir.setOnClickListener(this);
        this.botonMensaje.setOnClickListener(this);
        this.botonBusqueda.setOnClickListener(this);
        this.botonDescarga.setOnClickListener(this);
        this.botonCalendario.setOnClickListener(this);

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(int id, View v);
    }
}
