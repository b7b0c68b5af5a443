package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.widget.CircleIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** The art of the first screens is drawn: it shows, a control's states differ, and it leaves the texts readable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInArtTest extends StoreTest {
    @Test
    public void storeScreenShowsTheBannerDotsAndTheTaskButtonBesideTheTabTitles() throws Exception {
        final Activity main = StartSupport.followUntilSettled(StartSupport.launch(), 12000);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shownDots(main.getWindow().getDecorView()) != null;
            }
        }));
        ViewGroup dots = shownDots(main.getWindow().getDecorView());
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            int colour = centre(dots.getChildAt(i));
            assertEquals("dot " + i + " shows", 0xFF, Color.alpha(colour));
            colours.add(colour);
        }
        assertEquals("the shown banner's dot differs from the others", 2, colours.size());

        View task = main.findViewById(R.id.absTaskBtn);
        assertEquals(0xFF, Color.alpha(centre(task)));
        Rect taskRect = onScreen(task);
        for (String title : new String[]{"推荐", "免费", "VIP", "分类"}) {
            assertFalse(title + " is not covered", Rect.intersects(taskRect, onScreen(StartSupport.findText(main.getWindow().getDecorView(), title))));
        }
    }

    private static ViewGroup shownDots(View view) {
        if (view instanceof CircleIndicatorView && view.isShown() && ((ViewGroup) view).getChildCount() > 1) {
            return (ViewGroup) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = shownDots(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
