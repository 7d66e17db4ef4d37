/*
 * Checks SMSCatcher against a fake SMS provider registered under the sms authority. A started
 * catcher must report the code from a message inserted after it starts. A direct getSmsFromPhone
 * call with explicit settings is expected to report an empty string once the latest message holds
 * no code. The provider keeps rows in an in-memory SQLite table and notifies the URI on each
 * insert.
 */
package com.quavivik.framework;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SMSCatcherTest {

    /** An SMS inbox kept in an in-memory database. */
    public static class Inbox extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so each provider instance starts with an
            // empty table that is gone after shutdown.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE sms (body TEXT, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return mDb.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mDb.insert("sms", null, values);
            // Notifying the URI lets content observers registered on it learn of the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public void shutdown() {
            mDb.close();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ContentValues sms(String body, long ageMillis) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("date", System.currentTimeMillis() - ageMillis);
        return values;
    }

    @Test
    public void recentSmsGivesItsCode() {
        Inbox inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
        Uri uri = Uri.parse("content://sms/");
        // This older message is inserted before the catcher starts, and the assertion reads the
        // last reported code, which must be 246810 from the newer one.
        inbox.insert(uri, sms("【示例站】111111 expired", 20 * 60 * 1000));
        final List<String> codes = new ArrayList<String>();
        SMSCatcher catcher = new SMSCatcher(RuntimeEnvironment.getApplication(), codes::add);
        catcher.start();

        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(uri, sms("你的验证码【示例站】246810，十分钟内有效", 60 * 1000));
        // Idling the main looper delivers the change notification before the catcher is closed.
        ShadowLooper.idleMainLooper();
        catcher.close();
        assertEquals("246810", codes.get(codes.size() - 1));

        codes.clear();
        inbox.insert(uri, sms("no code here", 1000));
        new SMSCatcher(RuntimeEnvironment.getApplication(), codes::add, SMSCatcher.DEFAULT_PATTERN, 30 * 1000, 5, 11)
                .getSmsFromPhone();
        inbox.shutdown();
        assertEquals("", codes.get(0));
    }
}
