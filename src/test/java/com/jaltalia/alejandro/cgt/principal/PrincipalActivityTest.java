package com.jaltalia.alejandro.cgt.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaltalia.alejandro.cgt.OpcionesActivity;
import com.jaltalia.alejandro.cgt.PruebaCGT;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.buscador.BuscadorWebViewActivity;
import com.jaltalia.alejandro.cgt.calendario.CustomGridCalendarActivity;
import com.jaltalia.alejandro.cgt.mensaje.ListadoMensajeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** The main screen: the service it starts, its five buttons and its two menu items. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest extends PruebaCGT {

    private PrincipalActivity principal;

    private String abre(Runnable accion) {
        accion.run();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Salir ends the process with System.exit(0): caught here so that the test run goes on. */
    private void terminaElProceso(Runnable accion) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permiso) {
            }

            @Override
            public void checkExit(int estado) {
                throw new SecurityException("exit " + estado);
            }
        });
        try {
            accion.run();
            fail("the process was not ended");
        } catch (SecurityException salida) {
            assertEquals("exit 0", salida.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(principal.isFinishing());
    }

    @Test
    public void arrancaElServicioYCadaBotonYMenuHaceLoSuyo() {
        principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(CGTService.class.getName(), servicio.getComponent().getClassName());
        Bundle ajustes = servicio.getBundleExtra("PrincipalActivity");
        assertEquals("127.0.0.1:" + servidor.puerto(), ajustes.getString("url_web"));
        assertEquals(ARCHIVO, ajustes.getString("nom_arc"));
        assertEquals(900000L, ajustes.getLong("tie_esp_men"));
        assertEquals(25200000L, ajustes.getLong("tie_esp_des"));

        assertEquals(ListadoMensajeActivity.class.getName(),
                abre(() -> principal.findViewById(R.id.buttonMensajes).performClick()));
        assertEquals(BuscadorWebViewActivity.class.getName(),
                abre(() -> principal.findViewById(R.id.buttonBuscar).performClick()));
        assertEquals(CustomGridCalendarActivity.class.getName(),
                abre(() -> principal.findViewById(R.id.buttonCalendario).performClick()));
        assertEquals(OpcionesActivity.class.getName(),
                abre(() -> shadowOf(principal).clickMenuItem(R.id.action_settings)));
        // Descargar: see DescargaYBusquedaTest.
        terminaElProceso(() -> principal.findViewById(R.id.buttonSalir).performClick());
        terminaElProceso(() -> shadowOf(principal).clickMenuItem(R.id.salir));
    }

    @Test
    public void alGirarseSigueUnSoloFragmentoYSusBotonesResponden() {
        principal = Robolectric.buildActivity(PrincipalActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) principal.findViewById(R.id.container)).getChildCount());
        assertEquals(ListadoMensajeActivity.class.getName(),
                abre(() -> principal.findViewById(R.id.buttonMensajes).performClick()));
    }
}
