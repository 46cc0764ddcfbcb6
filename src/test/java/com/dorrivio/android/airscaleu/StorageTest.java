package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.utils.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Rules the screens rest on: DatabaseOperator's record queries and DataPreference's saved passwords and sync times. */
public class StorageTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseOperator db = new DatabaseOperator(context);
    private final DataPreference prefs = DataPreference.getInstance(context);

    private void add(int uid, String time, float weight, int isSync) {
        db.addRecord(new Record(0, uid, DateUtils.getDateFromString(time, "yyyy-MM-dd HH:mm:ss"), weight, 20, 50, 35, 2.5f,
                22, 1500, isSync, 0, 0, 0, "", 0, 0));
    }

    /** The day record is that user's latest of the day; the last record is the user's newest; none gives null. */
    @Test
    public void dayAndLastRecordQueries() {
        add(1, "2024-03-05 08:00:00", 70.0f, 1);
        add(1, "2024-03-05 20:30:00", 70.8f, 1);
        add(2, "2024-03-05 21:00:00", 90.0f, 1);
        add(1, "2024-03-06 07:15:00", 69.6f, 1);
        assertEquals(70.8f, db.getDayRecord("1", "2024-03-05").weight, 0.001f);
        assertEquals(90.0f, db.getDayRecord("2", "2024-03-05").weight, 0.001f);
        assertNull(db.getDayRecord("1", "2024-03-04"));
        Record last = db.getLastRecord(1);
        assertEquals(69.6f, last.weight, 0.001f);
        assertEquals("2024-03-06 07:15:00", DateUtils.getStringFromDate(last.getTime(), "yyyy-MM-dd HH:mm:ss"));
        assertNull(db.getLastRecord(3));
    }

    /** Only that user's records with isSync 0 are unsynced; updateRecords stores the new flag and keeps the values. */
    @Test
    public void unsyncedRecordsAndTheirUpdate() {
        add(1, "2024-03-05 08:00:00", 70.0f, 0);
        add(1, "2024-03-05 20:30:00", 70.8f, 1);
        add(1, "2024-03-06 07:15:00", 69.6f, 0);
        add(2, "2024-03-06 09:00:00", 90.0f, 0);
        ArrayList<Record> unsynced = db.getUnsyncedRecordOfUser(1);
        assertEquals(2, unsynced.size());
        for (Record r : unsynced) {
            assertEquals(1, r.uid);
            assertEquals(0, r.isSync);
            r.setIsSync(1);
        }
        db.updateRecords(unsynced);
        assertNull(db.getUnsyncedRecordOfUser(1));
        assertEquals(1, db.getUnsyncedRecordOfUser(2).size());
        assertEquals(69.6f, db.getLastRecord(1).weight, 0.001f);
        assertEquals(1, db.getLastRecord(1).isSync);
    }

    /** Saved passwords: one entry per email, a second save of an email replaces its password. */
    @Test
    public void savedPasswordsPerEmail() {
        assertNull(prefs.getUserPasVos());
        assertEquals("", prefs.getPasByEmail("a@example.com"));
        prefs.saveUserPas("a@example.com", "first1");
        prefs.saveUserPas("b@example.com", "second2");
        prefs.saveUserPas("a@example.com", "third3");
        assertEquals(2, prefs.getUserPasVos().size());
        assertEquals("third3", prefs.getPasByEmail("a@example.com"));
        assertEquals("second2", prefs.getPasByEmail("b@example.com"));
        assertEquals("", prefs.getPasByEmail("c@example.com"));
    }

    /** Sync times are kept per email; an email never synced gets the epoch as "yyyy-MM-dd HH:mm:ss". */
    @Test
    public void syncTimesPerEmail() {
        String epoch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0));
        assertEquals(epoch, prefs.getSyncTimeByEmail("a@example.com"));
        prefs.saveSyncTime("a@example.com", "2024-03-05 10:00:00");
        prefs.saveSyncTime("b@example.com", "2024-03-06 11:00:00");
        assertEquals("2024-03-05 10:00:00", DataPreference.getInstance(context).getSyncTimeByEmail("a@example.com"));
        assertEquals("2024-03-06 11:00:00", prefs.getSyncTimeByEmail("b@example.com"));
        assertEquals(epoch, prefs.getSyncTimeByEmail("c@example.com"));
    }
}
