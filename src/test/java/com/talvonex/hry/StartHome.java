package com.talvonex.hry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import apistub.ApiServer;
import com.talvonex.hry.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartHome): the API stand-in on loopback, MainActivity under
 * Robolectric, and a screenshot of the loaded home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ImageView advert = activity.findViewById(R.id.home_adv);
        HomeTest.waitFor(() -> recycler.getAdapter() != null && advert.getDrawable() != null);
        // The deadline is fixed only once the first wait ends, so this pause is 3000 ms on top of
        // however long loading took.
        long pictures = System.currentTimeMillis() + 3000;
        HomeTest.waitFor(() -> System.currentTimeMillis() > pictures);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if no target folder exists there, the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
