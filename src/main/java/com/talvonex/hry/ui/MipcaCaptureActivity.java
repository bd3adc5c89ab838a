package com.talvonex.hry.ui;

import android.app.Activity;

/** Opens with its title, from the manifest. */
public class MipcaCaptureActivity extends Activity {
}
