package com.jaltalia.alejandro.cgt.mensaje;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalia.alejandro.cgt.Aplicacion;
import com.jaltalia.alejandro.cgt.DeviceDB;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.principal.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The message list (opened from the main screen) and the detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class ListadoMensajeTest {

    private final DeviceDB baseDatos = ((Aplicacion) RuntimeEnvironment.getApplication()).getDeviceDB();
    private final String hoy = LocalDate.now().toString();
    private final String anteayer = LocalDate.now().minusDays(2).toString();
    private ListView lista;
    private ActivityController<ListadoMensajeActivity> controlador;

    private View fila(int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private boolean icono(View fila, int recurso) {
        Drawable icono = ((ImageView) fila.findViewById(R.id.icono)).getDrawable();
        return icono.getConstantState().equals(RuntimeEnvironment.getApplication().getDrawable(recurso).getConstantState());
    }

    private int leido(int idmensaje) {
        for (Mensaje mensaje : baseDatos.obtenerMensajes()) {
            if (mensaje.getIdmensaje() == idmensaje) {
                return mensaje.getLeido();
            }
        }
        return -1;
    }

    private ListadoMensajeActivity abrirListado() {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        principal.findViewById(R.id.buttonMensajes).performClick();
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controlador = Robolectric.buildActivity(ListadoMensajeActivity.class, abrir).setup();
        lista = (ListView) controlador.get().findViewById(android.R.id.list);
        return controlador.get();
    }

    private int fragmentos(android.app.Activity pantalla) {
        return ((ViewGroup) pantalla.findViewById(R.id.container)).getChildCount();
    }

    @Test
    public void listaLosMensajesRecientesPrimeroYUnToqueAbreElDetalle() {
        baseDatos.insert(new Mensaje(1, anteayer + " 09:30:00", "Asamblea de la sección", "Asamblea el jueves a las 18:00.", 0));
        baseDatos.insert(new Mensaje(2, hoy + " 08:15:00", "Turnos", "Pedidlos ya.", 0));
        ListadoMensajeActivity listado = abrirListado();

        assertEquals(2, lista.getAdapter().getCount());
        // Today's message first, with its time; the older one with its date. Long texts are cut.
        assertEquals("Turnos", texto(fila(0), R.id.asunto));
        assertEquals("08:15:00", texto(fila(0), R.id.fechacreacion));
        assertEquals("Asamblea...", texto(fila(1), R.id.asunto));
        assertEquals("Asamblea el ...", texto(fila(1), R.id.mensaje));
        assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                texto(fila(1), R.id.fechacreacion));
        assertEquals(true, icono(fila(1), android.R.drawable.ic_dialog_alert));

        lista.performItemClick(fila(1), 1, 1);
        assertEquals(1, leido(1));
        Intent detalle = shadowOf(listado).getNextStartedActivity();
        DetalleMensajeActivity pantalla = Robolectric.buildActivity(DetalleMensajeActivity.class, detalle).setup().get();
        assertEquals("Asamblea de la sección", texto(pantalla.getWindow().getDecorView(), R.id.textViewDetalleAsunto));
        assertEquals("Asamblea el jueves a las 18:00.", texto(pantalla.getWindow().getDecorView(), R.id.textViewDetalleTexto));
    }

    @Test
    public void unaPulsacionLargaCambiaEntreLeidoYNoLeido() {
        baseDatos.insert(new Mensaje(1, anteayer + " 09:30:00", "Aviso", "Texto", 0));
        abrirListado();

        lista.getOnItemLongClickListener().onItemLongClick(lista, fila(0), 0, 0);
        assertEquals(1, leido(1));
        assertEquals(true, icono(fila(0), android.R.drawable.ic_dialog_email));
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila(0), 0, 0);
        assertEquals(0, leido(1));
        assertEquals(true, icono(fila(0), android.R.drawable.ic_dialog_alert));
    }

    @Test
    public void alGirarseLaListaYElDetalleSiguenConUnSoloFragmento() {
        baseDatos.insert(new Mensaje(1, anteayer + " 09:30:00", "Aviso", "Texto", 0));
        abrirListado();
        ListadoMensajeActivity listado = controlador.recreate().get();
        assertEquals(1, fragmentos(listado));
        lista = (ListView) listado.findViewById(android.R.id.list);
        assertEquals(1, lista.getAdapter().getCount());

        lista.performItemClick(fila(0), 0, 0);
        ActivityController<DetalleMensajeActivity> detalle = Robolectric.buildActivity(DetalleMensajeActivity.class,
                shadowOf(listado).getNextStartedActivity()).setup().recreate();
        assertEquals(1, fragmentos(detalle.get()));
        assertEquals("Aviso", texto(detalle.get().getWindow().getDecorView(), R.id.textViewDetalleAsunto));
    }
}
