package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static User user(String id) {
        User user = new User();
        user.setUserId(id);
        return user;
    }

    @Test
    public void bookingSavedAndReadBack() {
        Book book = new Book();
        book.setBookId("B1");
        AppDataStore store = new AppDataStore(context);
        store.saveBooks(Collections.singletonList(book));
        store.setBookStatus("B1", 3);
        assertEquals(3, store.getBookById("B1").getStatus());
    }

    @Test
    public void userKeptAcrossNewStore() {
        new AppDataStore(context).saveUserInfo(user("u1"));
        assertEquals("u1", new AppDataStore(context).getUserInfo().getUserId());
    }

    @Test
    public void legacyUserMovedAndQupDbDeleted() {
        ContentValues row = new ContentValues();
        row.put("json", new Gson().toJson(user("old")));
        LegacyQupHelper legacy = new LegacyQupHelper(context);
        legacy.getWritableDatabase().insert("user", null, row);
        legacy.close();
        AppDataStore store = new AppDataStore(context);
        assertEquals("old", store.getUserInfo().getUserId());
        assertFalse(context.getDatabasePath("QUp.db").exists());
    }

    @Test
    public void remindNewFleetIsReadAndCleared() {
        AppDataStore store = new AppDataStore(context);
        store.setRemindNewFleet(true);
        assertTrue(store.consumeRemindNewFleet());
        assertFalse(store.consumeRemindNewFleet());
    }

    @Test
    public void faceMaskWarningOncePerBooking() {
        AppDataStore store = new AppDataStore(context);
        assertTrue(store.hasFirstFaceMaskWarning("B1"));
        assertFalse(store.hasFirstFaceMaskWarning("B1"));
        assertTrue(store.hasFirstFaceMaskWarning("B2"));
    }

    @Test
    public void toolTipShownAgainForAnotherUser() {
        AppDataStore store = new AppDataStore(context);
        store.saveUserInfo(user("u1"));
        store.resetToolTip();
        assertFalse(store.shouldShowToolTip());
        store.saveUserInfo(user("u2"));
        assertTrue(store.shouldShowToolTip());
    }
}
