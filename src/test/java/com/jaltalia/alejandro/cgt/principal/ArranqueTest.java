package com.jaltalia.alejandro.cgt.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as the launcher does it: the splash, then the main screen through the implicit
 * intent that the manifest resolves. Saves a PNG of each screen under target/ (the README's start
 * command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArranqueTest {

    @Test
    public void elLanzadorMuestraLaPresentacionYLuegoLaPantallaPrincipal() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity presentacion = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador)
                .setup().get();
        assertEquals(PantallaInicioActivity.class, presentacion.getClass());
        guardarPantalla(presentacion, "pantalla-presentacion.png");

        // The splash hands over after its 2 s, on its own thread.
        Intent siguiente = null;
        for (long fin = System.currentTimeMillis() + 10000; siguiente == null && System.currentTimeMillis() < fin; Thread.sleep(100)) {
            siguiente = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.jaltalia.alejandro.cgt.principal.PrincipalActivity", siguiente.getAction());
        assertTrue(presentacion.isFinishing());

        ResolveInfo destino = app.getPackageManager().resolveActivity(siguiente, 0);
        assertEquals(PrincipalActivity.class.getName(), destino.activityInfo.name);
        siguiente.setClassName(app, destino.activityInfo.name);
        Activity principal = Robolectric.buildActivity(PrincipalActivity.class, siguiente).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, principal.findViewById(com.jaltalia.alejandro.cgt.R.id.buttonMensajes).getVisibility());
        guardarPantalla(principal, "pantalla-principal.png");
    }

    private static void guardarPantalla(Activity actividad, String nombre) throws Exception {
        View vista = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream(new File("target", nombre))) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
