package ir.elvonor.consumer;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.elvonor.consumer.database.SQLController;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    @Test
    public void storedUserIsReadBack() {
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        db.insertUser("09120000001", "", "", "Ali", "Rezaei", 7L, 1, "Tehran");
        Cursor cursor = db.readUserEntry();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(7L, cursor.getLong(cursor.getColumnIndex("UserId")));
        assertEquals("Ali", cursor.getString(cursor.getColumnIndex("FirstName")));
        db.close();
    }
}
