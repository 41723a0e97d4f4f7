/*
 * Robolectric tests of the schedule screen and of ProgramacionRecyclerViewAdapter's on-air
 * marking. One test opens the app, switches the bottom navigation to the schedule, checks the
 * seven day tabs and binds every row of today's and tomorrow's pages. The other two feed
 * hand-built Schedule rows straight to the adapter. All three bind rows through onAir, which
 * returns the marked titles and fills the caller's list with each row's time text.
 */
package py.chena.radio1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestBase {

    /** Binds every row of an adapter; returns the titles of the rows marked as on air. */
    static List<String> onAir(ProgramacionRecyclerViewAdapter<?> adapter, List<String> times) {
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ItemScheduleViewHolder row = (ItemScheduleViewHolder) adapter.onCreateViewHolder(new FrameLayout(adapter.contexto), 0);
            adapter.onBindViewHolder(row, i);
            times.add(row.mHorario.getText().toString());
            // The cast needs a plain ColorDrawable as the row background; any other drawable fails
            // the test with a ClassCastException.
            int background = ((ColorDrawable) row.mView.getBackground()).getColor();
            if (row.mAhora.getVisibility() == View.VISIBLE) {
                assertEquals(0xFFFFFFFF, background);
                marked.add(row.mTitle.getText().toString());
            } else {
                assertEquals(0xFFE0E0E0, background);
            }
        }
        return marked;
    }

    /** J7: seven day tabs; each lists its programs with times, the one on air marked on today's tab only. */
    @Test
    public void weeklyScheduleMarksTheProgramOnAirToday() throws Exception {
        final MainActivity main = startApp();
        // The count is taken before the schedule opens and compared at the end, so loading the
        // pages must leave it unchanged.
        long threads = volleyThreads();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_programacion);
        waitFor(() -> main.findViewById(R.id.tabs) != null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("DOMINGO", "LUNES", "MARTES", "MIÉRCOLES", "JUEVES", "VIERNES", "SÁBADO"), names);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the tab index: for
        // Wednesday, 4 - 1 = 3, the MIÉRCOLES tab.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Tomorrow wraps around the week: on Saturday, (6 + 1) % 7 = 0, the DOMINGO tab.
        for (int day : new int[] {today, (today + 1) % 7}) {
            tabs.getTabAt(day).select();
            final DayPageFragment page = dayPage(main, day);
            waitFor(() -> page.listAdapter != null);
            List<String> times = new ArrayList<>();
            List<String> marked = onAir(page.listAdapter, times);
            // Today's page must mark at least one row, so some program has to be on air when the
            // test runs; tomorrow's page must mark none.
            assertEquals(day == today, !marked.isEmpty());
            // Accepts times such as "14 a 15:30" or "10:30 a 12".
            for (String time : times) assertTrue(time, time.matches("\\d+(:\\d\\d)? a \\d+(:\\d\\d)?"));
        }
        assertEquals(threads, volleyThreads());
    }

    static DayPageFragment dayPage(MainActivity main, int day) throws Exception {
        final Fragment schedule = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // A one-element array lets the polling lambda pass the page it finds back out.
        final DayPageFragment[] page = new DayPageFragment[1];
        waitFor(() -> {
            // Every child fragment is cast to DayPageFragment, and the page is matched by diaNro,
            // not by its place in the list.
            for (Fragment f : schedule.getChildFragmentManager().getFragments())
                if (((DayPageFragment) f).diaNro == day) page[0] = (DayPageFragment) f;
            return page[0] != null;
        });
        return page[0];
    }

    static Schedule slot(String horainicio, String minutoinicio, String horafin, String minutofin, String actual, String dianro) {
        Schedule slot = new Schedule();
        // Each title equals its row's "actual" time, so the titles that onAir returns show which
        // rows were marked.
        slot.title = actual;
        slot.details = "";
        slot.horainicio = horainicio;
        slot.minutoinicio = minutoinicio;
        slot.horafin = horafin;
        slot.minutofin = minutofin;
        slot.actual = actual;
        slot.dianro = dianro;
        return slot;
    }

    /** On air from the start to the end minute, both included, on the row's own day only; past midnight, to midnight. */
    @Test
    public void onAirBoundsAreInclusiveAndDayBound() {
        // For 14:00 to 15:30, 1400 and 1530 are marked but 1359 and 1531 are not, and 1445 with
        // dianro "4" stays unmarked. For 22:00 to 0:00, 2330 is marked, while for 22:00 to 1:30,
        // 0100 is not.
        List<Schedule> rows = Arrays.asList(
                slot("14", "0", "15", "30", "1400", "3"),
                slot("14", "0", "15", "30", "1530", "3"),
                slot("14", "0", "15", "30", "1531", "3"),
                slot("14", "0", "15", "30", "1359", "3"),
                slot("14", "0", "15", "30", "1445", "4"),
                slot("22", "0", "0", "0", "2330", "3"),
                slot("22", "0", "1", "30", "0100", "3"));
        List<String> times = new ArrayList<>();
        List<String> marked = onAir(new ProgramacionRecyclerViewAdapter<>(rows, app, 3), times);
        assertEquals(Arrays.asList("1400", "1530", "2330"), marked);
        // A start minute of "0" prints the hour alone, and the end minute "30" follows a colon.
        assertEquals("14 a 15:30", times.get(0));
    }

    /** Minute "0" shows the hour alone and counts as :00; other minutes follow a colon. */
    @Test
    public void minuteZeroShowsTheHourAlone() {
        // An end of 12 with minute "0" marks 1200, and an end hour of 24 is taken as it is: 2030
        // is marked at the start of its slot.
        List<Schedule> rows = Arrays.asList(slot("10", "30", "12", "0", "1200", "1"), slot("20", "30", "24", "0", "2030", "1"));
        List<String> times = new ArrayList<>();
        List<String> marked = onAir(new ProgramacionRecyclerViewAdapter<>(rows, app, 1), times);
        assertEquals(Arrays.asList("10:30 a 12", "20:30 a 24"), times);
        assertEquals(Arrays.asList("1200", "2030"), marked);
    }
}
