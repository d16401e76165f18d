/*
 * Adapts a Vector of Mensaje objects for a list, showing each message's asunto and mensaje text in
 * a row built from the elemento_lista_mensaje layout. getCount, getItem and getItemId all read the
 * same vector by position.
 */
package com.jaltalia.alejandro.cgt.sinuso;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.mensaje.ListadoMensajeFragment;
import com.jaltalia.alejandro.cgt.mensaje.Mensaje;

import java.util.Vector;

public class AdaptadorListadoMensaje extends BaseAdapter
{
	private final Fragment fragment;
	private final Vector<Mensaje> lista;
	
	public AdaptadorListadoMensaje(Fragment fragment,	Vector<Mensaje> lista)
	{
		// The cast needs the fragment passed in to be a ListadoMensajeFragment; any other Fragment
		// throws ClassCastException here.
		this.fragment = (ListadoMensajeFragment) fragment;
		this.lista = lista;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{

		// Each call inflates a fresh row, whatever is passed as view.
		LayoutInflater inflater = fragment.getLayoutInflater(fragment.getArguments());
		View rowView = inflater.inflate(R.layout.elemento_lista_mensaje, null, true);

		TextView txtTitulo = (TextView) rowView.findViewById(R.id.asunto);
		txtTitulo.setText(lista.elementAt(position).getAsunto());

		TextView txtSubTitulo = (TextView) rowView.findViewById(R.id.mensaje);
		txtSubTitulo.setText(lista.elementAt(position).getMensaje());

		return rowView;
	}

	@Override
	public int getCount()
	{
		return lista.size();
	}

	@Override
	public Object getItem(int indice)
	{
		return lista.elementAt(indice);
	}

	@Override
	public long getItemId(int indice)
	{
		// The position doubles as the id, so ids follow the vector's current order.
		return indice;
	}
}
