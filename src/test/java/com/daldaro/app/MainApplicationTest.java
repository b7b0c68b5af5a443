package com.daldaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.BriraRio.StoreTest;
import com.BriraRio.net.config.NetworkConfig;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.book.utils.ImageLoader2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest extends StoreTest {
    /** onCreate has run before the test: its inits leave the storage dir, screen, channel and request queue ready. */
    @Test
    public void onCreatePreparesTheApp() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        assertTrue(new File(AppSettings.storageDir).isDirectory());
        assertTrue(settings.getScreenWidth() > 0 && settings.getScreenWidth() < settings.getScreenHeight());
        assertEquals("NeuTest", settings.getChannel());

        final String[] answer = new String[1];
        NetworkConfig.add(new StringRequest(System.getProperty("update.url"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        }, null), this);
        for (int i = 0; i < 300 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the Volley queue reaches the store", answer[0]);
    }

    @Test
    public void imageLoaderShowsACoverServedByTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView cover = new ImageView(activity);
        activity.setContentView(cover);
        final Bitmap[] loaded = new Bitmap[1];
        ImageLoader2.getInstance().displayImage("http://127.0.0.1:" + server.getPort() + "/files/img/book1.png", cover,
                ImageLoader2.ImageType.BOOK_COVER, new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        loaded[0] = bitmap;
                    }
                });
        for (int i = 0; i < 300 && loaded[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
        assertEquals(240, loaded[0].getWidth());
        assertSame(loaded[0], ((BitmapDrawable) cover.getDrawable()).getBitmap());
    }
}
