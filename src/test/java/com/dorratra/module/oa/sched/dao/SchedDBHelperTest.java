/*
 * Exercises SchedDBHelper on Robolectric's application context, with the store emptied before each
 * test and closed after it. The tests cover per-day summary counts for a type and date range, how
 * a row's flag decides whether it is listed and whether it survives deleteScheds, how stored
 * fields map onto a Sched, and how a flag change reaches the schedule's media rows.
 */
package com.dorratra.module.oa.sched.dao;

import static org.junit.Assert.assertEquals;

import com.dorratra.module.oa.http.beens.Sched;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sched.entity.SchedSum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local schedule store: day counts, and server rows against locally flagged rows. */
@RunWith(RobolectricTestRunner.class)
public class SchedDBHelperTest {

    SchedDBHelper db;

    @Before
    public void open() {
        db = new SchedDBHelper(RuntimeEnvironment.getApplication());
        // Emptied first, so every count asserted below comes only from rows this test adds.
        db.deleteAll();
    }

    @After
    public void close() throws Exception {
        db.closeDb();
        SignedInServer.clearPicasso();
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("id", "7", "content", "x") gives
     * {id=7, content=x}; an odd count throws on kv[i + 1], and a repeated key keeps its last
     * value.
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void sumCountsUpPerDayAndRange() {
        Map<String, String> day = map("type", "calendar", "startDate", "2026-11-29", "endDate", "2027-01-09", "date", "2026-12-12", "sum", "1");
        db.addOrUpdateSchedSum(day);
        // The same day is added twice, and the loop below expects its sum to be 2 with only two
        // rows listed, so a repeat adds to the stored sum.
        db.addOrUpdateSchedSum(day);
        db.addOrUpdateSchedSum(map("type", "calendar", "startDate", "2026-11-29", "endDate", "2027-01-09", "date", "2026-12-13", "sum", "1"));

        List<SchedSum> sums = db.getSchedSumsByTypeAndDate("calendar", "2026-11-29", "2027-01-09");
        assertEquals(2, sums.size());
        for (SchedSum s : sums)
            assertEquals(s.getDate().equals("2026-12-12") ? 2 : 1, s.getSum());
        // A range that holds neither stored date gives no rows.
        assertEquals(0, db.getSchedSumsByTypeAndDate("calendar", "2026-12-27", "2027-02-06").size());

        db.deleteSchedSums("calendar", "2026-11-29", "2027-01-09");
        assertEquals(0, db.getSchedSumsByTypeAndDate("calendar", "2026-11-29", "2027-01-09").size());
    }

    @Test
    public void refreshKeepsLocalRowsAndHidesFlagTwo() {
        db.addSched(map("type", "calendar", "date", "2026-12-12", "id", "1", "content", "server"));
        db.addSched(map("type", "calendar", "date", "2026-12-12", "id", "2", "content", "local", "flag", "1"));
        // A row with flag 2 is stored but left out of the day listing, which is why three adds
        // list two.
        db.addSched(map("type", "calendar", "date", "2026-12-12", "id", "3", "content", "removed", "flag", "2"));
        assertEquals(2, db.getSchedsByTypeAndDate("calendar", "2026-12-12").size());

        db.deleteScheds("calendar", "2026-12-12");
        // One row is still listed after the delete, while both flagged rows are still found as
        // local ones.
        assertEquals(1, db.getSchedsByTypeAndDate("calendar", "2026-12-12").size());
        assertEquals(2, db.getSchedsByByLocal().size());
    }

    @Test
    public void aStoredScheduleIsReadBackWithItsTitleAndTime() {
        db.addSched(map("type", "calendar", "date", "2026-12-12", "id", "7", "content", "周会", "alertTime", "2026-12-12 09:00"));
        Sched s = db.getSchedById("7");
        // The string id "7" reads back as the number 7, content as the title and alertTime as the
        // begin time.
        assertEquals(7, s.getId());
        assertEquals("周会", s.getTitle());
        assertEquals("2026-12-12 09:00", s.getBegintime());
    }

    @Test
    public void flagMarksScheduleAndItsMediaLocal() {
        db.addSched(map("type", "calendar", "date", "2026-12-12", "id", "7", "content", "x"));
        db.addSchedMedia(map("schedId", "7", "id", "m1", "mediaType", "image", "mediaUrl", "a.png"));
        db.addSchedMedia(map("schedId", "7", "id", "m2", "mediaType", "audio", "mediaUrl", "b.amr"));
        // The media of an unflagged schedule count as non-local.
        assertEquals(0, db.getSchedMediasLocalBySchedId("7").size());

        // One schedule row changes, and its two media rows take the flag too and read back as "1".
        assertEquals(1, db.updateSchedFlag("7", "1"));
        assertEquals(2, db.getSchedMediasLocalBySchedId("7").size());
        assertEquals("1", db.getSchedMediasBySchedId("7").get(0).getFlag());
        assertEquals(1, db.getSchedsByByLocal().size());
    }
}
