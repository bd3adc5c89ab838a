package com.talvonex.hry.ui.newbrand;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

/** Opens with the title it is given, else the manifest's. */
public class BrandNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
}
