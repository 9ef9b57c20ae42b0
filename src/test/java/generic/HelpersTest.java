/*
 * Covers smaller SDK helpers under a started host. These are the web view's scroll listener, toast
 * reuse and its switch, and ExecutorAsyncTask's one-time background run with its result on the UI
 * thread. Also covered are preference storage with ListCache and ConfigData, and the restart
 * helper that relaunches UnityHost. Tests that span threads poll in a bounded loop, idling the
 * main looper, until the result appears.
 */
package generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import cache.ListCache;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;

import config.Settings;

import examples.AndroidAppHost;
import examples.HostTest;
import examples.UnityHost;

import future.ConfigData;
import future.DictionaryPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HelpersTest extends HostTest {
    @Test
    public void webViewTellsItsScrollListenerOfEachScroll() throws Exception {
        UJWebViewBase web = new UJWebViewBase(start(AndroidAppHost.class));
        List<String> scrolls = new ArrayList<>();
        // Each scrollTo reports the new and old offsets, so the second call starts from the first
        // call's 0,120.
        web.setOnScrollChangedListener((view, x, y, oldX, oldY) -> scrolls.add(x + "," + y + " from " + oldX + "," + oldY));
        web.scrollTo(0, 120);
        web.scrollTo(0, 300);
        assertEquals(List.of("0,120 from 0,0", "0,300 from 0,120"), scrolls);
    }

    @Test
    public void toastsReuseOneToastAndFollowTheSwitch() throws Exception {
        AndroidAppHost app = start(AndroidAppHost.class);
        ToastHelper.show(app, "Saved", Toast.LENGTH_SHORT);
        Toast first = ShadowToast.getLatestToast();
        // SafeToast reuses the toast ToastHelper showed last and changes only its text.
        UjTools.SafeToast("Synced");
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("Synced", ShadowToast.getTextOfLatestToast());
        // With the static switch off, SafeToast shows nothing, so the latest text stays Synced;
        // finally turns the switch back on for other tests.
        Settings.ToastSwitch = false;
        try {
            UjTools.SafeToast("Hidden");
        } finally {
            Settings.ToastSwitch = true;
        }
        assertEquals("Synced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asyncTaskRunsOnceWithItsResultOnTheUiThread() throws Exception {
        start(AndroidAppHost.class);
        List<String> results = new ArrayList<>();
        ExecutorAsyncTask<String, Void, String> task = new ExecutorAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return params[0] + " background=" + (Looper.myLooper() != Looper.getMainLooper());
            }

            @Override
            protected void onPostExecute(String result) {
                results.add(result + " ui=" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        Thread worker = new Thread(() -> {
            // Both calls run on a worker thread. The second call on the same task throws
            // IllegalStateException at once, which is why refused is recorded before the result.
            task.execute2("level");
            try {
                task.execute2("again");
            } catch (IllegalStateException refused) {
                results.add("refused");
            }
        });
        worker.start();
        worker.join();
        // Polls up to 200 times at 10 ms, about two seconds, running posted main-looper work until
        // both entries arrive.
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("refused", "level background=true ui=true"), results);
        // The task stays used after it finishes, so another call from the test thread also throws.
        assertThrows(IllegalStateException.class, () -> task.execute2("again"));
    }

    @Test
    public void storedDataOutlivesTheStoreAndLoadsIntoTheCache() throws Exception {
        AndroidAppHost app = start(AndroidAppHost.class);
        DictionaryPrefs.getInstance().putString("PlayerName", "Mia");
        // A new DictionaryPrefs on the same context reads the value back, so putString persists it
        // rather than keeping it only in memory.
        assertEquals("Mia", new DictionaryPrefs(app).getString("PlayerName", ""));
        assertEquals("[]", DictionaryPrefs.getInstance().getJson());

        DictionaryPrefs.getInstance().putString("Mars_Prefs_Json", "[\"sword\",3]");
        // loadFromPrefs parses the JSON array stored under Mars_Prefs_Json; the test expects the
        // number 3 as the Double 3.0.
        ListCache.getInstance().loadFromPrefs();
        Field items = ListCache.class.getDeclaredField("items");
        items.setAccessible(true);
        assertEquals(List.of("sword", 3.0), items.get(ListCache.getInstance()));
        // Nothing was stored for ConfigData, and it returns an empty string.
        assertEquals("", ConfigData.getInstance().getData());
    }

    @Test
    public void restartRelaunchesTheUnityActivitysApp() throws Exception {
        UnityHost game = start(UnityHost.class);
        // The relaunch intent is not expected at once, so the loop polls for up to about two
        // seconds.
        new RestartHelper().restartApp();
        assertTrue(game.isFinishing());
        Intent relaunch = null;
        for (int i = 0; i < 200 && relaunch == null; i++) {
            Thread.sleep(10);
            relaunch = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(UnityHost.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
