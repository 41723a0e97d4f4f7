/*
 * Robolectric tests of the live tab, where RadioService plays the registered stream under
 * ShadowMediaPlayer and a server request fills in the program on air. openLive starts the app and
 * selects the tab. Checks read the manager's isPlaying, the play toggle, the live menu icon and
 * toasts.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import player.RadioManager;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTestBase {
    MainActivity main;
    BottomNavigationView navigation;
    RadioManager radio;

    EnVivoFragment openLive() throws Exception {
        main = startApp();
        radio = main.radioManager;
        navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_vivo);
        final EnVivoFragment live = main.enVivo;
        // play is null until the fragment's view is built, so tests wait before touching it.
        waitFor(() -> live.play != null);
        return live;
    }

    int liveIcon() {
        // The shadow reports which drawable resource the icon came from, so icons compare by
        // resource id.
        return shadowOf(navigation.getMenu().findItem(R.id.navigation_vivo).getIcon()).getCreatedFromResId();
    }

    /** J8: the live tab plays the stream once, shows the program on air, and the toggle pauses and resumes. */
    @Test
    public void liveTabPlaysAndShowsTheProgramOnAir() throws Exception {
        final EnVivoFragment live = openLive();
        waitFor(() -> radio.isPlaying() && live.horarioText.getText().toString().startsWith("De "));
        // Matches text such as "De 14 a 16:30hs.", where minutes are optional on either time.
        assertTrue(live.horarioText.getText().toString().matches("De \\d+(:\\d\\d)? a \\d+(:\\d\\d)?hs\\."));
        assertFalse(live.title.getText().toString().isEmpty());

        navigation.setSelectedItemId(R.id.navigation_home);
        // Coming back to the tab leaves the stream playing.
        navigation.setSelectedItemId(R.id.navigation_vivo);
        waitFor(() -> main.enVivo.play != null);
        assertTrue(radio.isPlaying());

        // The first click pauses the stream and the second resumes it.
        main.enVivo.play.performClick();
        waitFor(() -> !radio.isPlaying());
        main.enVivo.play.performClick();
        waitFor(() -> radio.isPlaying());
    }

    /** J9: the status reaches the live tab icon and the toggle; a stream error shows a toast. */
    @Test
    public void playbackStatusShowsOnTheIconAndToggle() throws Exception {
        final EnVivoFragment live = openLive();
        waitFor(() -> liveIcon() == R.drawable.ic_pause_white);
        // While playing, the live icon shows pause and the toggle is unchecked; pausing flips
        // both.
        assertFalse(live.play.isChecked());
        live.play.performClick();
        waitFor(() -> liveIcon() == R.drawable.ic_play_white);
        assertTrue(live.play.isChecked());
    }

    @Test
    public void streamErrorShowsTheNoStreamToast() throws Exception {
        // ShadowMediaPlayer throws this IOException from setDataSource, so RadioService.play goes
        // straight to onError and announces ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("unreachable"));
        final EnVivoFragment live = openLive();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_white, liveIcon());
        assertTrue(live.play.isChecked());
        assertFalse(radio.isPlaying());
    }

    /** With nothing on air the live screen keeps its empty texts and plays. */
    @Test
    public void nothingOnAirKeepsTheLiveTexts() throws Exception {
        System.setProperty("standin.offair", "true");
        // Counting starts before the app opens, so one answer is the single on-air request.
        final AtomicInteger onAir = answers("programacion_actual.php");
        final EnVivoFragment live = openLive();
        waitFor(() -> onAir.get() == 1 && radio.isPlaying());
        // The title stays empty even though playback started.
        assertEquals("", live.title.getText().toString());
    }
}
