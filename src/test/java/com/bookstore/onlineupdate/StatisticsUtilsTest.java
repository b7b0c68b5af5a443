package com.bookstore.onlineupdate;

import static org.junit.Assert.assertTrue;

import com.BriraRio.StoreTest;
import com.daldaro.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilsTest extends StoreTest {
    /** The store screens call MainApplication.beginSession on resume; a signed-in user's session start is counted. */
    @Test
    public void sessionStartOfASignedInUserReachesTheStatisticsHost() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        new BookstoreClient(app).login("xiaoming", "123456", null, null, 0, null, 0, true);

        app.beginSession();

        String prefix = "/client/startup?user=1&client=kidreader&platform=android&version=5.2.8&channel=";
        boolean seen = false;
        for (int i = 0; i < 300 && !seen; i++) {
            Thread.sleep(50);
            List<String> events = server.getEvents();
            seen = !events.isEmpty() && events.get(events.size() - 1).startsWith(prefix);
        }
        assertTrue(server.getEvents().toString(), seen);
    }
}
