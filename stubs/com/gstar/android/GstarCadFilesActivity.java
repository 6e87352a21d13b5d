/* Stand-in for the CAD viewer (a whole CAD system, not rebuilt): it shows the drawing's name it
 * was given in "fileName" and whether that file exists. */
package com.gstar.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class GstarCadFilesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileName = getIntent().getStringExtra("fileName");
        TextView view = new TextView(this);
        view.setText(fileName + (fileName != null && new File(fileName).exists() ? " (exists)" : " (missing)"));
        setContentView(view);
    }
}
