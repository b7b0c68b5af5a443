// Stand-in for the Neusoft book engine SDK's reader activity (renders the proprietary .ygb format; the
// engine library is not part of the sources and no registry serves it). It reports "engine not installed".
package com.neusoft.bookengine.engine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BookEngine extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Book engine not installed", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
