package prinedor.tv.com.sf;

import com.dalsaria.euthenia.core.ad.error.FreqLimitException;
import com.dalsaria.euthenia.core.storage.db.entity.AdPlacement;
import com.dalsaria.euthenia.core.storage.db.entity.FreqControl;
import com.dalsaria.euthenia.storage.dao.AdPlacementDao;
import com.dalsaria.euthenia.storage.dao.FreqControlDao;
import com.dalsaria.euthenia.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The ad SDK's local store: a display counts once into the daily and once into the total count.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStoreTest {

    @Test
    public void aDisplayCountsIntoEachCapAndTheDailyCapStopsIt() throws Throwable {
        AdPlacement p = new AdPlacement();
        p.setPlacementId(7L);
        p.setAdId(70L);
        p.setFreqScope(1);
        p.setAdKey("k");
        new AdPlacementDao() {
        }.insert(p);
        FreqControl fc = new FreqControl();
        fc.setAdId(70L);
        fc.setFreqScope(1);
        fc.setDailyFreq(3);
        fc.setDailyFreqCount(1);
        fc.setDailyFreqTime(TimeUtil.getToday());
        fc.setTotalFreq(10);
        fc.setTotalFreqCount(5);
        FreqControlDao dao = new FreqControlDao() {
        };
        dao.insert(fc);

        dao.updateFreqControlCount(7L);
        List<FreqControl> rows = dao.query(null, "adid = ?", new String[]{"70"}, null);
        assertEquals(Integer.valueOf(2), rows.get(0).getDailyFreqCount());
        assertEquals(Integer.valueOf(6), rows.get(0).getTotalFreqCount());

        dao.updateFreqControlCount(7L);
        try {
            dao.updateFreqControlCount(7L);
            fail("the daily cap of 3 is reached");
        } catch (FreqLimitException expected) {
        }
        rows = dao.query(null, "adid = ?", new String[]{"70"}, null);
        assertEquals(Integer.valueOf(3), rows.get(0).getDailyFreqCount());
        assertEquals(Integer.valueOf(7), rows.get(0).getTotalFreqCount());
    }
}
