package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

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
        assertEquals(10, list.getAdapter().getItemCount());
        final ItemViewHolder first = (ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("La Albirroja convoca a sus jugadores para las eliminatorias", first.mTitle.getText().toString());
        assertTrue(first.mDate.getText().toString().endsWith("ago"));
        waitFor(() -> ((RoundedDrawable) first.mImage.getDrawable()).getSourceBitmap().getWidth() == 160);

        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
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
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        MainActivityFragment feed = (MainActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Asumen nuevas autoridades en la Municipalidad", feed.listPosts.get(11).getTitle());
    }
}
