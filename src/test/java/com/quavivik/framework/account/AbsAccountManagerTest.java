/*
 * Checks the account manager's storage through a minimal subclass. A login is written where both
 * RunTimeManager and a freshly built manager read it back, and logout clears it for later
 * instances. Login history is kept as a bounded list of names with no repeats, in order, which a
 * new instance also sees. Every new Accounts sees the earlier state, which shows that the state
 * lives outside the instance.
 */
package com.quavivik.framework.account;

import android.content.Context;

import com.quavivik.framework.app.RunTimeManager;
import com.quavivik.framework.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AbsAccountManagerTest {

    /**
     * Test user that adds a name to the base info; the constructor assigns the inherited userId
     * and token fields directly.
     */
    static class User extends BaseUserInfo {
        String name;

        User(long id, String token, String name) {
            this.userId = id;
            this.token = token;
            this.name = name;
        }
    }

    /**
     * Smallest concrete manager, with every query derived from getUserInfo(). getUserName,
     * getUserToken and getUserId dereference the result without a null check, so they must only be
     * called while a user is logged in.
     */
    static class Accounts extends AbsAccountManager<User> {
        Accounts() {
            super(User.class);
        }

        @Override
        public boolean isLogin() {
            return getUserInfo() != null;
        }

        @Override
        public boolean checkLogin(Context context) {
            return isLogin();
        }

        @Override
        public String getUserName() {
            return getUserInfo().name;
        }

        @Override
        public String getUserToken() {
            return getUserInfo().getToken();
        }

        @Override
        public long getUserId() {
            return getUserInfo().getUserId();
        }

        @Override
        public boolean isMyself(long userId) {
            // Checking isLogin first keeps getUserId from dereferencing a missing user, so any id
            // is rejected while logged out.
            return isLogin() && getUserId() == userId;
        }

        @Override
        public void syncUserInfo(SyncFinishedListener<User> listener) {
            listener.onSyncFinished(getUserInfo());
        }

        @Override
        protected void onUpdateUserInfo(User oldInfo, User newInfo) {
            // Only the name is carried over into the existing object; the id and token on oldInfo
            // are left as they were.
            oldInfo.name = newInfo.name;
        }
    }

    @Before
    public void setUp() {
        // Each test gets a new Robolectric application, so the preference store is bound to it
        // before any manager reads or writes.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginIsSavedAndLogoutClearsIt() {
        new Accounts().login(new User(42, "tok", "ann"));
        assertEquals(42, RunTimeManager.instance().getUserId());
        assertEquals("tok", RunTimeManager.instance().getToken());

        // A fresh instance must find the user from storage alone, which is what a restart looks
        // like to the manager.
        Accounts restarted = new Accounts();
        assertEquals("ann", restarted.getUserName());
        assertEquals("tok", restarted.getUserToken());

        restarted.logout();
        // Another fresh instance shows that logout reached storage and not only the instance that
        // called it; the runtime's user id falls back to 0.
        assertNull(new Accounts().getUserInfo());
        assertEquals(0, RunTimeManager.instance().getUserId());
    }

    @Test
    public void historyKeepsTheLatestNamesInOrder() {
        Accounts accounts = new Accounts();
        assertNull(accounts.getLoginHistory());
        // With a limit of 2: adding the first name, the second, then the first again moves the
        // first name to the end instead of duplicating it, giving [second, first]; adding a third
        // name then drops the oldest, giving [first, third].
        accounts.setMaxHistoryCount(2);
        accounts.addLoginHistory("ann");
        accounts.addLoginHistory("bob");
        accounts.addLoginHistory("ann");
        assertEquals(Arrays.asList("bob", "ann"), accounts.getLoginHistory());
        accounts.addLoginHistory("cid");
        // Read through a new instance, so the trimmed history must be persisted as well.
        assertEquals(Arrays.asList("ann", "cid"), new Accounts().getLoginHistory());
    }
}
