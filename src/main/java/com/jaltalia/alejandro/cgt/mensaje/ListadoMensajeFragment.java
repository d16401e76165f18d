/*
 * Lists the messages stored in the device database and lets the user open them or mark them.
 * onCreate gets the database from the Aplicacion object, and onCreateView loads all messages into
 * an AdaptadorArrayAdapterListadoMensaje. actualizarListaMensajes rebuilds that adapter whenever
 * the host asks. A tap marks an unread message as read and hands it to the host activity, while a
 * long press flips its read state in place.
 */
package com.jaltalia.alejandro.cgt.mensaje;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;

import java.util.ArrayList;

public class ListadoMensajeFragment extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private OnFragmentInteractionListener mListener;
    private AdaptadorArrayAdapterListadoMensaje adapter;
    private View view;
    private AbsListView mListView;

    /**
     * Static, so it is shared by all instances and reassigned each time an instance runs onCreate.
     */
    private static Aplicacion aplicacion;
    private DeviceDB baseDatos;



    public static ListadoMensajeFragment newInstance(Bundle args) {
        ListadoMensajeFragment fragment = new ListadoMensajeFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public ListadoMensajeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aplicacion = (Aplicacion)getActivity().getApplication();
        baseDatos = aplicacion.getDeviceDB();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mensaje_list, container, false);
        ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
        // The adapter works on this list, so a later clear() empties this copy and not the list
        // returned by the database.
        mensajes.addAll(baseDatos.obtenerMensajes());
        adapter = new AdaptadorArrayAdapterListadoMensaje(this, mensajes);


        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListView is set in onCreateView, which runs before this method.
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {

            Mensaje mensaje = (Mensaje) mListView.getAdapter().getItem(position);
            // Opening an unread message saves it as read before the host is told, so the row shows
            // as read when the list is redrawn.
            if(mensaje.getLeido()==0){
                mensaje.setLeido(1);
                baseDatos.actualizarEstadoMensaje(mensaje);
            }
            int idfragment = getId();
            mListener.onFragmentInteraction(idfragment, view, mensaje);
        }
    }

    @Override
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (null != mListener) {
            Mensaje mensaje = (Mensaje) mListView.getAdapter().getItem(position);
            // Flips leido between 0 and 1 and saves the change; any value other than 0 becomes 0.
            if(mensaje.getLeido()==0){
                mensaje.setLeido(1);
                baseDatos.actualizarEstadoMensaje(mensaje);
            }else{
                mensaje.setLeido(0);
                baseDatos.actualizarEstadoMensaje(mensaje);
            }
            // The Mensaje was changed in place inside the adapter, so this redraw alone is enough
            // to switch its icon.
            adapter.notifyDataSetChanged();
        }

        // Returning true consumes the long press, so no item click follows and the message is not
        // also opened.
        return true;
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void actualizarListaMensajes() {
        // Needs onCreateView to have run, since it uses adapter and view; the old adapter is
        // emptied and replaced by a new one built from a fresh database read.
        adapter.clear();
        ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
        mensajes.addAll(baseDatos.obtenerMensajes());
        adapter = new AdaptadorArrayAdapterListadoMensaje(this, mensajes);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(int id, View view, Mensaje mensaje);
    }

}
