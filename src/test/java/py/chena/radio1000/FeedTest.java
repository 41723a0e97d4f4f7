/*
 * Robolectric tests of the news feed on the main screen, drawn with native graphics on a fixed
 * 360x640 dp xhdpi screen so the saved screenshot has real pixels. They cover the first page,
 * paging on a scroll to the end, a retry after a failed page, a failed first page, and images in
 * recycled rows. The standin.down property makes the feed path fail.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedTest extends AppTestBase {

    /** J1, and the README's start command: splash, main screen, page 1 of the feed; a screenshot. */
    @Test
    public void startShowsTheFirstPageOfPosts() throws Exception {
        MainActivity main = startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page holds ten posts, so index 9 is its last row in the scrolling tests below.
        assertEquals(10, list.getAdapter().getItemCount());
        final ItemViewHolder first = (ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("La Albirroja convoca a sus jugadores para las eliminatorias", first.mTitle.getText().toString());
        assertTrue(first.mDate.getText().toString().endsWith("ago"));
        // The cast assumes the row's image view holds a RoundedDrawable. Polling lasts until its
        // source bitmap is 160 pixels wide.
        waitFor(() -> ((RoundedDrawable) first.mImage.getDrawable()).getSourceBitmap().getWidth() == 160);

        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; PNG ignores the quality argument of 100.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** J2: a scroll that stops on the last item fetches page 2 and appends it. */
    @Test
    public void scrollToTheEndAppendsTheNextPage() throws Exception {
        MainActivity main = startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Recorded before paging, so the last assertion can show that page 2 reused the app's one
        // request queue.
        long threads = volleyThreads();
        list.smoothScrollToPosition(9);
        // Three seconds of looper time let the smooth scroll settle, so scroll-stop handling runs
        // before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Ten posts from page 1 plus two from page 2 give 12, and index 11 is page 2's last.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        MainActivityFragment feed = (MainActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Asumen nuevas autoridades en la Municipalidad", feed.listPosts.get(11).getTitle());
        assertEquals(threads, volleyThreads());
    }

    /** A next page that fails is asked for again by the next scroll to the end. */
    @Test
    public void failedPageLoadsOnTheNextScroll() throws Exception {
        MainActivity main = startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        System.setProperty("standin.down", "/apps/principal.php");
        // Created after the failure is switched on, so the count covers only the page-2 attempt.
        final AtomicInteger pages = answers("principal.php");
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One finished request means the failed attempt is over before the property is cleared.
        waitFor(() -> pages.get() == 1);
        System.clearProperty("standin.down");
        // Returning to the top and idling makes the next smooth scroll a new one that again stops
        // on the last item.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Twelve items can only come from page 2 being asked for again.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    /** A first page that fails: the spinner goes and a toast says so, a drag loads nothing, and home again retries. */
    @Test
    public void failedFirstPageShowsAToastAndHomeRetries() throws Exception {
        // Set before the app starts, so the very first page request fails.
        System.setProperty("standin.down", "/apps/principal.php");
        MainActivity main = startApp();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.sin_conexion), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.progreso).getVisibility());
        System.clearProperty("standin.down");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        long time = SystemClock.uptimeMillis();
        // Each step is a touch at x 100: down at y 400, then move and up at y 200, each event 500
        // ms after the last. time += 500 keeps the down time fixed while the event times advance.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 500, step[0], 100, step[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // actualizando being false shows that the drag started no load.
        assertFalse(((MainActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).actualizando);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null);
    }

    /** A recycled feed row shows its new post's image, not the answer for its old post. */
    @Test
    public void recycledRowKeepsItsNewImage() throws Exception {
        List<Post> posts = twoPosts("feed");
        // A null listener is enough, since no row is clicked.
        reboundRowKeepsItsImage(new HomeRecyclerViewAdapter<>(posts, null, app), posts);
    }
}
