/*
 * Shared setup and helpers for the app's Robolectric tests. Before every test it starts
 * StationServer, clears the standin.down and standin.offair properties that tests set, and wipes
 * the RadioManager and EventBus singletons. It also wires bindService to a freshly built
 * RadioService whose MediaPlayer knows the stream. Tests then drive the app through startApp,
 * launch and open, poll with waitFor while Volley threads work, and observe requests and images
 * through answers, volleyThreads and loadImage.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import player.RadioManager;
import player.RadioService;
import standin.StationServer;
import utiles.AppController;

/** Starts the server stand-in and plays the system's part: it binds the playback service. */
public abstract class AppTestBase {
    static final String STREAM = "http://streaming.emisora.example:62876/listen.mp3";
    Application app;

    @Before
    public void startHost() throws Exception {
        StationServer.start();
        System.clearProperty("standin.down");
        System.clearProperty("standin.offair");
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process for the app: its singletons start empty
        java.lang.reflect.Field field = RadioManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        ShadowLog.clear();
        // Makes the app's bindService for RadioService hand back the binder of a service built
        // here, so RadioManager talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                Robolectric.setupService(RadioService.class).onBind(null));
        // Registers the stream with ShadowMediaPlayer: a duration of 86400000 ms (24 h), far
        // longer than any wait, and a 200 ms preparation delay before onPrepared fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(86400000, 200));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Each of up to 500 rounds advances the paused main looper by 50 ms, then sleeps 20 ms of
        // real time so Volley's threads can post back. That gives 25 s of looper time before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Builds the activity that the app started last, as the system would; the controller drives its lifecycle. */
    <T extends Activity> ActivityController<T> launch(Class<T> type) throws Exception {
        // Activity starts are only recorded, so this polls until the app has asked for one and
        // then pops it off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() creates, starts, resumes and shows the activity, using the very intent the app
        // sent so its extras arrive.
        return Robolectric.buildActivity(type, next).setup();
    }

    <T extends Activity> T open(Class<T> type) throws Exception {
        return launch(type).get();
    }

    MainActivity startApp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(MainActivity.class);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Counts the answers, or failures, that the app's requests to a path have had from now on. */
    static AtomicInteger answers(final String path) {
        final AtomicInteger count = new AtomicInteger();
        // The listener sees every finished request on the shared queue, whether it succeeded,
        // failed or was cancelled, so each count is one ended attempt.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith(path)) count.incrementAndGet();
        });
        return count;
    }

    /** The app's Volley dispatcher threads now alive. */
    static long volleyThreads() {
        // Each RequestQueue starts its own NetworkDispatcher threads, so an unchanged count shows
        // no second queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static Bitmap[] loadImage(String url) {
        final Bitmap[] bitmap = new Bitmap[1];
        // ImageLoader first answers synchronously, with a null bitmap when the image is not
        // cached; the null check keeps the slot empty until the real bitmap arrives. Errors are
        // ignored, so a failed load ends in waitFor's timeout.
        AppController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                if (response.getBitmap() != null) bitmap[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        return bitmap;
    }

    static List<Post> twoPosts(String name) {
        List<Post> posts = new ArrayList<>();
        for (String letter : new String[] {"a", "b"}) {
            Post post = new Post();
            post.image = "https://www.emisora.example/imagenes/" + name + letter + ".png";
            posts.add(post);
        }
        return posts;
    }

    /** A row bound to a post whose image is loading, then to one whose image is cached, keeps the second image. */
    void reboundRowKeepsItsImage(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, List<Post> posts) throws Exception {
        // Loads the second image first so it sits in the memory cache before any row is bound.
        final Bitmap[] second = loadImage(posts.get(1).getImage());
        waitFor(() -> second[0] != null);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView image = (ImageView) row.itemView.findViewById(R.id.image_item_post);
        adapter.onBindViewHolder(row, 0);
        // A second request for the first image signals when that slow answer lands.
        final Bitmap[] first = loadImage(posts.get(0).getImage());
        adapter.onBindViewHolder(row, 1);
        Drawable shown = image.getDrawable();
        waitFor(() -> first[0] != null);
        // The row still shows what the cached second post put there, so the late answer for the
        // first post did not replace it.
        assertSame(shown, image.getDrawable());
    }
}
