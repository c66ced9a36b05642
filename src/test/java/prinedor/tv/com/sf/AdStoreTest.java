/*
 * Robolectric tests of an ad library's local storage, using empty anonymous subclasses of its
 * DAOs. The first test inserts a placement and a frequency-control row for one ad, then calls
 * updateFreqControlCount with the placement id. It checks that the daily and total counters each
 * rise by one until the daily cap makes the call throw FreqLimitException, after which both
 * counters are unchanged. The second test stores a placement through AppHost, and its assertions
 * expect rows for ad 8, placement 80 and content c8; it then checks each DAO's query, update and
 * delete calls against the rows they touch.
 */
package prinedor.tv.com.sf;

import com.dalsaria.euthenia.core.ad.error.FreqLimitException;
import com.dalsaria.euthenia.core.ad.type.AdPosition;
import com.dalsaria.euthenia.core.storage.db.entity.AdContent;
import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;
import com.dalsaria.euthenia.core.storage.db.entity.AppIcon;
import com.dalsaria.euthenia.core.storage.db.entity.Advertisement;
import com.dalsaria.euthenia.core.storage.db.entity.Location;
import com.dalsaria.euthenia.data.local.storage.entity.Monitor;
import com.dalsaria.euthenia.data.local.storage.entity.TransmitRequest;
import com.dalsaria.euthenia.storage.dao.AdContentDao;
import com.dalsaria.euthenia.storage.dao.AdvertisementDao;
import com.dalsaria.euthenia.storage.dao.AppIconDao;
import com.dalsaria.euthenia.storage.dao.LocationDao;
import com.dalsaria.euthenia.storage.dao.MonitorDao;
import com.dalsaria.euthenia.storage.dao.TransmitRequestDao;
import com.dalsaria.euthenia.core.storage.db.entity.FreqControl;
import com.dalsaria.euthenia.storage.dao.AdPlacementDao;
import com.dalsaria.euthenia.storage.dao.FreqControlDao;
import com.dalsaria.euthenia.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The ad SDK's local store: a display counts once into the daily and once into the total count;
 * each DAO's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStoreTest {

    @Test
    public void aDisplayCountsIntoEachCapAndTheDailyCapStopsIt() throws Throwable {
        AdPlacement p = new AdPlacement();
        // Placement 7 points at ad 70, and that link ties the update by placement id to the
        // frequency row keyed by ad id.
        p.setPlacementId(7L);
        p.setAdId(70L);
        p.setFreqScope(1);
        p.setAdKey("k");
        new AdPlacementDao() {
        }.insert(p);
        FreqControl fc = new FreqControl();
        fc.setAdId(70L);
        fc.setFreqScope(1);
        // Starts at daily 1 of 3, dated today, and total 5 of 10.
        fc.setDailyFreq(3);
        fc.setDailyFreqCount(1);
        fc.setDailyFreqTime(TimeUtil.getToday());
        fc.setTotalFreq(10);
        fc.setTotalFreqCount(5);
        FreqControlDao dao = new FreqControlDao() {
        };
        dao.insert(fc);

        // First update: daily goes from 1 to 2 and total from 5 to 6.
        dao.updateFreqControlCount(7L);
        List<FreqControl> rows = dao.query(null, "adid = ?", new String[]{"70"}, null);
        assertEquals(Integer.valueOf(2), rows.get(0).getDailyFreqCount());
        assertEquals(Integer.valueOf(6), rows.get(0).getTotalFreqCount());

        // The second update brings daily to 3 and total to 7, reaching the cap, so the third must
        // throw.
        dao.updateFreqControlCount(7L);
        try {
            dao.updateFreqControlCount(7L);
            fail("the daily cap of 3 is reached");
        } catch (FreqLimitException expected) {
        }
        // The rejected update changed neither counter, which are still 3 and 7.
        rows = dao.query(null, "adid = ?", new String[]{"70"}, null);
        assertEquals(Integer.valueOf(3), rows.get(0).getDailyFreqCount());
        assertEquals(Integer.valueOf(7), rows.get(0).getTotalFreqCount());
    }

    @Test
    public void theStoresCallsActOnTheirRows() throws Throwable {
        new AppHost();
        long now = System.currentTimeMillis();
        AppHost.storePlacement(AdPosition.VIDEO_PAUSE, 8, 10, -1, 3);
        AdPlacementDao placements = new AdPlacementDao() {
        };
        AdvertisementDao ads = new AdvertisementDao() {
        };
        // the placement's ad position, and availability within the date window and time stamp
        assertEquals(AdPosition.VIDEO_PAUSE.getCode(), ads.getAdPosition(80L));
        // Placement 80 is available only for its own position.
        assertEquals(1, placements.queryAvailablePlacements(AdPosition.VIDEO_PAUSE).size());
        assertEquals(0, placements.queryAvailablePlacements(AdPosition.SPLASH).size());
        AdPlacement later = (AdPlacement) placements.query(null, "adid = ?", new String[]{"8"}, null).get(0);
        // Moving the time stamp 3,600,000 ms (one hour) past now makes the placement unavailable.
        later.setTimeStamp(now + 3600_000L);
        placements.updateTimeStamps(Collections.singletonList(later));
        assertEquals(0, placements.queryAvailablePlacements(AdPosition.VIDEO_PAUSE).size());
        // content md5, then deletes by ad
        AdContentDao contents = new AdContentDao() {
        };
        // Content c8 belongs to ad 8, as the following query by adid shows.
        contents.updateFileMd5("c8", "abc");
        assertEquals("abc", ((AdContent) contents.query(null, "adid = ?", new String[]{"8"}, null).get(0)).getFileMd5());
        contents.deleteByAdId(8);
        assertEquals(0, contents.query(null, "adid = ?", new String[]{"8"}, null).size());
        FreqControlDao caps = new FreqControlDao() {
        };
        caps.deleteByAdId(8L);
        assertEquals(0, caps.query(null, "adid = ?", new String[]{"8"}, null).size());
        // Of ids 80 and 81 only 80 exists, so one row goes, and deleting placement 80 again
        // removes nothing.
        assertEquals(1, placements.deleteByIds(new Long[]{80L, 81L}));
        assertEquals(0, placements.deleteByPlacementId(80L));
        // expired advertisements and transmit requests go, current ones stay
        Advertisement old = new Advertisement();
        old.setAdId(9L);
        // A close time 1 s in the past makes ad 9 expired, while ad 8 from storePlacement must
        // survive deleteExpired.
        old.setCloseDate(now - 1000);
        ads.insert(old);
        ads.deleteExpired();
        assertEquals(0, ads.query(null, "adid = ?", new String[]{"9"}, null).size());
        assertEquals(1, ads.query(null, "adid = ?", new String[]{"8"}, null).size());
        TransmitRequestDao requests = new TransmitRequestDao() {
        };
        TransmitRequest expired = new TransmitRequest();
        expired.setUuid("t1");
        expired.setCloseDate(now - 1000);
        TransmitRequest current = new TransmitRequest();
        current.setUuid("t2");
        // t2 closes 1000 s after now and t1 closed 1 s before, so only t2 remains.
        current.setCloseDate(now + 1000_000);
        requests.insertMany(new TransmitRequest[]{expired, current});
        requests.deleteExpired();
        assertEquals(1, requests.query(null, null, null, null).size());
        // monitors by placement and by ad; the location and monitor cache tables
        MonitorDao monitors = new MonitorDao() {
        };
        Monitor m1 = new Monitor();
        m1.setUuid("m1");
        m1.setPlacementId(80L);
        m1.setAdId(8L);
        Monitor m2 = new Monitor();
        m2.setUuid("m2");
        m2.setPlacementId(90L);
        m2.setAdId(9L);
        // The two monitors differ in both placement and ad, so each delete removes exactly one.
        monitors.insertMany(new Monitor[]{m1, m2});
        monitors.deleteByPlacementId(80L);
        assertEquals(1, monitors.query(null, null, null, null).size());
        monitors.deleteByAdId(9L);
        assertEquals(0, monitors.query(null, null, null, null).size());
        // an icon saved again under the manager's package, as it was stored
        AppIconDao icons = new AppIconDao() {
        };
        AppIcon icon = new AppIcon();
        icon.setAppIconUrl("http://media.example/img/icon/a.png");
        icons.insert(icon);
        icon.setAppIconUrl("http://media.example/img/icon/b.png");
        // update returns the number of rows changed, here one.
        assertEquals(1, icons.update(icon));
        Location here = new Location();
        here.setId(1L);
        here.setLat(31.2);
        here.setLng(121.5);
        new LocationDao() {
        }.insert(here);
        // Reads the longitude back through a new DAO instance.
        assertEquals(Double.valueOf(121.5), ((Location) new LocationDao() {
        }.query(null, null, null, null).get(0)).getLng());
    }
}
