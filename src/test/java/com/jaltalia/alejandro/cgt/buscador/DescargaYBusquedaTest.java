/*
 * Follows the agreement file through the app against a local ServidorCGT. The main screen's
 * download button saves it, and failures are reported and save nothing. The periodic alarm set up
 * through CGTService downloads it again, and the search screen loads the saved file and searches
 * the typed word. Each test starts from PruebaCGT's fresh server, folder and settings.
 */
package com.jaltalia.alejandro.cgt.buscador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaltalia.alejandro.cgt.PruebaCGT;
import com.jaltalia.alejandro.cgt.R;
import com.jaltalia.alejandro.cgt.principal.CGTService;
import com.jaltalia.alejandro.cgt.principal.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DescargaYBusquedaTest extends PruebaCGT {

    @Test
    public void elBotonDescargarGuardaElArchivoDelServidor() throws Exception {
        // setup runs the activity through create, start and resume, so its buttons are wired.
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        principal.findViewById(R.id.descargar).performClick();
        // The toast comes from onPostExecute, so its appearance means the download has finished.
        esperar(() -> ShadowToast.getLatestToast() != null);

        File archivo = new File(app.getFilesDir(), ARCHIVO);
        assertTrue(archivo.exists());
        // The saved file is compared as text with the server's copy, which proves the whole body
        // was saved and not just a file created.
        assertEquals(new String(Files.readAllBytes(datos.resolve("upload").resolve(ARCHIVO)), "UTF-8"),
                new String(Files.readAllBytes(archivo.toPath()), "UTF-8"));
        assertEquals(app.getString(R.string.descarga_correcta, ARCHIVO), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaDescargaFallidaLoDiceYNoGuardaNada() throws Exception {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // No such file on the server: 404.
        Files.delete(datos.resolve("upload").resolve(ARCHIVO));
        principal.findViewById(R.id.descargar).performClick();
        // A 404 is not 200, so descargar reads the body but writes nothing.
        esperar(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.descarga_fallida, ARCHIVO), ShadowToast.getTextOfLatestToast());
        // Server down: no answer at all.
        servidor.parar();
        principal.findViewById(R.id.descargar).performClick();
        // Both failures show the same text, so the toast count tells the second one apart from the
        // first.
        esperar(() -> ShadowToast.shownToastCount() == 2);
        // With no connection, the status stays 0, which also shows the failure text.
        assertEquals(app.getString(R.string.descarga_fallida, ARCHIVO), ShadowToast.getTextOfLatestToast());
        // Neither failure created the file, because it is written only on a 200.
        assertFalse(new File(app.getFilesDir(), ARCHIVO).exists());
    }

    @Test
    public void laAlarmaDelServicioVuelveADescargarElArchivo() throws Exception {
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        // The main screen starts CGTService, and its start intent is taken from the app so the
        // service gets the same intent.
        Intent inicio = shadowOf(app).getNextStartedService();
        // The alarm looked up next is expected to be armed by this start. If none is, alarmaDe
        // returns null.
        Robolectric.buildService(CGTService.class, inicio).create().startCommand(0, 1);

        ServiceController<ServicioActualizarArchivoCGT> descarga =
                Robolectric.buildService(ServicioActualizarArchivoCGT.class, alarmaDe(ServicioActualizarArchivoCGT.class));
        descarga.create().startCommand(0, 1);
        // An IntentService stops itself after its last intent, so this waits for the download on
        // the worker thread to end.
        esperar(() -> shadowOf(descarga.get()).isStoppedBySelf());
        assertTrue(new File(app.getFilesDir(), ARCHIVO).exists());
    }

    /** The host has no web renderer: this records what the page is asked to find. */
    @Implements(WebView.class)
    public static class ShadowWebViewBuscador extends ShadowWebView {
        /**
         * The last word passed to findAllAsync, or null until the search button is pressed.
         */
        String buscada;

        @Implementation
        protected void findAllAsync(String palabra) {
            buscada = palabra;
        }
    }

    @Test
    @Config(shadows = ShadowWebViewBuscador.class)
    public void buscarMuestraElArchivoYBuscaLaPalabraEnLaPagina() throws Exception {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        principal.findViewById(R.id.buttonBuscar).performClick();
        // The main screen's search button starts BuscadorWebViewActivity. Its intent is replayed
        // here to build that screen with the same extras.
        Intent abrir = shadowOf(app).getNextStartedActivity();
        BuscadorWebViewActivity buscador = Robolectric.buildActivity(BuscadorWebViewActivity.class, abrir).setup().get();

        WebView pagina = (WebView) buscador.findViewById(R.id.webView);
        // This path matches only if the main screen passes the configured file name as nomarchivo.
        assertEquals("file://" + new File(app.getFilesDir(), ARCHIVO).getAbsolutePath(), shadowOf(pagina).getLastLoadedUrl());
        ((EditText) buscador.findViewById(R.id.palabra)).setText("vacaciones");
        buscador.findViewById(R.id.buttonBuscar).performClick();
        // Shadow.extract returns the shadow bound to this WebView, so the field holds this page's
        // search.
        assertEquals("vacaciones", ((ShadowWebViewBuscador) Shadow.extract(pagina)).buscada);
    }
}
