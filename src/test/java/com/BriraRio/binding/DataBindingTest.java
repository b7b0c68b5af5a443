package com.BriraRio.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.BriraRio.R;
import com.BriraRio.activity.BookListeningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void listeningScreenIsBoundThroughDataBindingUtil() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListeningActivity.class)
                .putExtra("title", "听书");
        BookListeningActivity activity = Robolectric.buildActivity(BookListeningActivity.class, intent).setup().get();

        ActivityBookListeningBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.playBtn));
        assertTrue(binding instanceof ActivityBookListeningBindingImpl);
        assertSame(activity.findViewById(R.id.ablRecyclerView), binding.ablRecyclerView);
        assertTrue(binding.ablRecyclerView.getLayoutManager() instanceof LinearLayoutManager);

        binding.timeBtn.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popupBg).getVisibility());
    }
}
