/*
 * Robolectric tests of push notifications and app-wide behavior: a data message becoming a
 * notification, a notification tap reaching the splash screen, click reports, the live push that
 * starts playback, analytics screen logs, and exit on back. tap builds the intent a notification
 * tap delivers. logs reads ShadowLog by tag, which is how click reports and analytics calls are
 * observed.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    static Intent tap(String id, String notificationId, int typePush) {
        // origen 2 is the value the notification's intent carries, as the first test asserts.
        // typePush is 1 for a post push and 2 for a live push in the tests below.
        return new Intent().setClassName("py.chena.radio1000", SplashActivity.class.getName()).putExtra("id", id)
                .putExtra("notificationId", notificationId).putExtra("origen", 2).putExtra("typePush", typePush);
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog holds everything logged since startHost cleared it, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    Intent olimpia() {
        // Opens a post directly, with no origen or notification extras.
        return new Intent(app, PostActivity.class).putExtra("id", "105").putExtra("title", "Olimpia")
                .putExtra("image", "https://www.emisora.example/imagenes/105.png");
    }

    static void waitForClick(String notificationId) throws Exception {
        // Polls for the logged answer to the click report, which carries the push id and a click
        // count of 1.
        waitFor(() -> logs("Response push clicked").contains("{\"notification_id\":\"" + notificationId + "\",\"clicks\":1}"));
    }

    /** J10: a data message posts a notification whose tap opens the splash with the push's details. */
    @Test
    public void pushMessagePostsANotification() throws Exception {
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("title", "Último momento")
                .putExtra("body", "Olimpia tiene entrenador").putExtra("post_id", "105").putExtra("notification_type", "1")
                .putExtra("image", "https://www.emisora.example/imagenes/105.png").putExtra("notification_id", "70");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Último momento", notification.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_PICTURE is set by a big-picture style, so its presence shows the image reached the
        // notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The shadow exposes the intent saved in the PendingIntent, which is what a tap would
        // deliver.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // post_id becomes id, notification_id becomes notificationId, and notification_type "1"
        // becomes the int typePush 1.
        assertEquals("105", opened.getStringExtra("id"));
        assertEquals("70", opened.getStringExtra("notificationId"));
        assertEquals(2, opened.getIntExtra("origen", 0));
        assertEquals(1, opened.getIntExtra("typePush", 0));
    }

    /** A data message without a numeric type still posts its notification, which opens the post. */
    @Test
    public void pushWithoutATypeStillPostsANotification() throws Exception {
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("title", "Sin tipo").putExtra("post_id", "105");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("105", opened.getStringExtra("id"));
        // getIntExtra's default is 0, so this holds whether typePush is absent or explicitly 0.
        assertEquals(0, opened.getIntExtra("typePush", 0));
    }

    /** J11: a post push reports the click and shows the post; leaving it lands on the main screen. */
    @Test
    public void postPushShowsThePostThenTheMainScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, tap("105", "71", 1)).setup();
        PostActivity post = open(PostActivity.class);
        assertEquals("Olimpia presenta a su nuevo entrenador", post.titleView.getText().toString());
        waitForClick("71");
        // Finishing a post reached from a push starts MainActivity, so the user lands on the main
        // screen.
        post.finish();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A post opened from the feed closes without starting anything. */
    @Test
    public void postFromTheFeedClosesPlainly() throws Exception {
        Robolectric.buildActivity(PostActivity.class, olimpia()).setup().get().finish();
        // Without push extras, finishing starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J12: a live push reports the click, opens the main screen, and a second later the live screen plays; once only. */
    @Test
    public void livePushOpensTheLiveScreenAfterASecond() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, tap(null, "72", 2)).setup();
        ActivityController<MainActivity> screen = launch(MainActivity.class);
        final MainActivity main = screen.get();
        // The live screen is not shown yet when MainActivity comes up; waitFor's advancing clock
        // lets the delayed switch happen.
        assertNull(main.enVivo);
        waitFor(() -> main.radioManager.isPlaying());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnVivoFragment);
        waitForClick("72");

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        // The same URL while playing makes RadioService pause.
        main.radioManager.playOrPause(STREAM);
        waitFor(() -> !main.radioManager.isPlaying());
        // Pausing and resuming the activity, then idling 2 s, must neither reopen the live screen
        // nor restart playback, because the push acts only once.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainActivityFragment);
        assertFalse(main.radioManager.isPlaying());
    }

    /** J13: screen views reach analytics. */
    @Test
    public void screenViewsAreLogged() throws Exception {
        MainActivity main = startApp();
        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_programacion);
        navigation.setSelectedItemId(R.id.navigation_vivo);
        Robolectric.buildActivity(PostActivity.class, olimpia()).setup();
        // Order matters: the home screen logs on start, then each selected tab, then the post
        // screen with the post's title.
        assertEquals(
                Arrays.asList("Pantalla Screen=HOME", "Pantalla Screen=Programación", "Pantalla Screen=EN VIVO", "Pantalla Noticia=Olimpia"),
                logs("FirebaseAnalytics"));
    }

    /** J14: back on the main screen ends the app; a security manager catches the exit. */
    @Test
    public void backEndsTheApp() throws Exception {
        MainActivity main = startApp();
        // checkPermission accepts everything, so other checks, including removing this manager in
        // finally, still pass. Only checkExit throws, turning System.exit into an exception that
        // carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removing the manager keeps later tests in the same JVM from having their exits
            // blocked.
            System.setSecurityManager(null);
        }
    }
}
