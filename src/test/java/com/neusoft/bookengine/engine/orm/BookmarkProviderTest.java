package com.neusoft.bookengine.engine.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;


import com.neusoft.bookengine.engine.data.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookmarkProviderTest {

    @Test
    public void bookmarkSavedThroughSessionIsReadBackThroughTheResolver() {
        Context context = RuntimeEnvironment.getApplication();
        Bookmark mark = new Bookmark();
        mark.bookId = 7;
        mark.userId = 3;
        mark.pageIndex = 12;
        mark.description = "小熊的家";
        Session session = new Session(context);
        session.prepareSave(mark).save();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.BriraRio/Bookmark"),
                null, "bookId=?", new String[]{"7"}, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals(12, cursor.getInt(cursor.getColumnIndex("pageIndex")));
        assertEquals("小熊的家", cursor.getString(cursor.getColumnIndex("description")));
        cursor.close();

        ArrayList marks = session.prepareLoad(Bookmark.class).setSelection("userId=?", new String[]{"3"}).load();
        assertEquals(1, marks.size());
        assertEquals(7, ((Bookmark) marks.get(0)).bookId);
        session.destroy();
    }
}
