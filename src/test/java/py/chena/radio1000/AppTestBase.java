package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import player.RadioManager;
import player.RadioService;
import standin.StationServer;

/** Starts the server stand-in and plays the system's part: it binds the playback service. */
public abstract class AppTestBase {
    static final String STREAM = "http://streaming.emisora.example:62876/listen.mp3";
    Application app;

    @Before
    public void startHost() throws Exception {
        StationServer.start();
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process for the app: its singletons start empty
        java.lang.reflect.Field field = RadioManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        ShadowLog.clear();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                Robolectric.setupService(RadioService.class).onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(86400000, 200));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Builds the activity that the app started last, as the system would. */
    <T extends Activity> T open(Class<T> type) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    MainActivity startApp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(MainActivity.class);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
