/*
 * Shows the file that a download saved in the app's private folder, named by the intent extra
 * "nomarchivo", in a WebView. Each tap of the search button then highlights the typed word in that
 * page.
 */
package com.jaltalia.alejandro.cgt.buscador;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.jaltalia.alejandro.cgt.R;

import java.io.File;

/**
 * Muestra el archivo descargado (extra "nomarchivo") y busca en la página la palabra escrita.
 */
public class BuscadorWebViewActivity extends ActionBarActivity implements View.OnClickListener {

    private WebView webView;
    private EditText textoPalabra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscador);
        webView = (WebView) findViewById(R.id.webView);
        textoPalabra = (EditText) findViewById(R.id.palabra);
        Button botonBuscar = (Button) findViewById(R.id.buttonBuscar);
        botonBuscar.setOnClickListener(this);
        // getFilesDir is the folder where DownloadFile.descargar writes with openFileOutput, so
        // the same name finds the same file. The extra must be present for the File to be built.
        File archivo = new File(getFilesDir(), getIntent().getStringExtra("nomarchivo"));
        webView.loadUrl("file://" + archivo.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        // findAllAsync searches the loaded page without blocking the main thread and highlights
        // every match.
        webView.findAllAsync(textoPalabra.getText().toString());
    }
}
