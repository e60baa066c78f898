/*
 * Wraps the database from DBHelper with insert, update, query, count and delete helpers for the
 * cached user, province, city, parish and result rows. open must be called before any other
 * method, because it sets the database field every helper uses, and close releases the connection.
 * Each read method returns a Cursor already moved to its first row; the caller owns that Cursor
 * and must close it. SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails,
 * and the insert helpers discard that result, so a duplicate key is silently ignored.
 */
package ir.elvonor.consumer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLController
{
    private DBHelper dbhelper;
    private Context ourcontext;
    private SQLiteDatabase database;

    /**
     * Only creates the helper; no database is opened until open is called.
     */
    public SQLController(Context c)
    {
        ourcontext = c;
        dbhelper = new DBHelper(ourcontext);
    }

    /**
     * Replaces the helper made by the constructor; getWritableDatabase creates or upgrades the
     * file on first use and throws if it cannot be opened.
     */
    public SQLController open() throws SQLException {
        dbhelper = new DBHelper(ourcontext);
        database = dbhelper.getWritableDatabase();
        return this;
    }

    /**
     * After this the database field still points at the closed connection, so open must be called
     * again before further use.
     */
    public void close()
    {
        dbhelper.close();
    }

    /**
     * UserName is the primary key, so inserting a name that already exists writes nothing and
     * reports no error.
     */
    public void insertUser(String UserName, String ImagePath, String HardwareCode, String FirstName, String LastName, long UserId, int CityId, String CityTitle)
    {
        ContentValues row = new ContentValues();
        row.put(DBHelper.User_UserName, UserName);
        row.put(DBHelper.User_ImagePath, ImagePath);
        row.put(DBHelper.User_HardwareCode, HardwareCode);
        row.put(DBHelper.User_FirstName, FirstName);
        row.put(DBHelper.User_LastName, LastName);
        row.put(DBHelper.User_UserId, UserId);
        row.put(DBHelper.User_CityId, CityId);
        row.put(DBHelper.User_CityTitle, CityTitle);
        database.insert(DBHelper.TBL_User, null, row);
    }

    public void updateUser(String UserName, String ImagePath, String HardwareCode, String FirstName, String LastName, long UserId, int CityId, String CityTitle)
    {
        ContentValues row = new ContentValues();
        row.put(DBHelper.User_UserName, UserName);
        row.put(DBHelper.User_ImagePath, ImagePath);
        row.put(DBHelper.User_HardwareCode, HardwareCode);
        row.put(DBHelper.User_FirstName, FirstName);
        row.put(DBHelper.User_LastName, LastName);
        row.put(DBHelper.User_UserId, UserId);
        row.put(DBHelper.User_CityId, CityId);
        row.put(DBHelper.User_CityTitle, CityTitle);
        // Only the row whose UserName equals the given name is changed; if none matches, nothing
        // is written and no row is inserted.
        database.update(DBHelper.TBL_User, row, DBHelper.User_UserName + "=?", new String[] {String.valueOf(UserName)});
    }

    public void insertProvince(int Id, String Title, String CreatedDate){
        ContentValues row = new ContentValues();
        row.put(DBHelper.Province_Id, Id);
        row.put(DBHelper.Province_Title, Title);
        row.put(DBHelper.Province_ModifyDate, CreatedDate);

        database.insert(DBHelper.TBL_Province, null, row);

    }

    public void insertCity(int Id, String Title, int ProvinceId, String CreatedDate){
        ContentValues row = new ContentValues();
        row.put(DBHelper.City_Id, Id);
        row.put(DBHelper.City_ProvinceId, ProvinceId);
        row.put(DBHelper.City_Title, Title);
        row.put(DBHelper.City_ModifyDate, CreatedDate);

        database.insert(DBHelper.TBL_City, null, row);
    }

    public void insertParish(int Id, String Title, int CityId, String CreatedDate, double Latitude, double Longitude){
        ContentValues row = new ContentValues();
        row.put(DBHelper.Parish_Id, Id);
        row.put(DBHelper.Parish_CityId, CityId);
        row.put(DBHelper.Parish_Title, Title);
        row.put(DBHelper.Parish_ModifyDate, CreatedDate);
        // The doubles become text, for example 35.7 is stored as "35.7".
        row.put(DBHelper.Parish_Latitude, String.valueOf(Latitude));
        row.put(DBHelper.Parish_Longitude, String.valueOf(Longitude));

        database.insert(DBHelper.TBL_Parish, null, row);
    }

    public void insertResult(int result, String description){
        ContentValues row = new ContentValues();
        row.put(DBHelper.Result_Value, result);
        row.put(DBHelper.Result_String, description);

        database.insert(DBHelper.TBL_Result, null, row);
    }

    public Cursor readUserEntry()
    {
        String[] columns = new String[] {DBHelper.User_UserId, DBHelper.User_UserName, DBHelper.User_FirstName, DBHelper.User_LastName, DBHelper.User_CityId, DBHelper.User_CityTitle, DBHelper.User_ImagePath, DBHelper.User_HardwareCode};
        Cursor c = database.query(DBHelper.TBL_User, columns, null, null, null, null, null);
        // moveToFirst returns false on an empty table; check getCount before reading columns.
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readProvince(String search)
    {
        String where = DBHelper.Province_Title + " LIKE ?";
        String[] columns = new String[] {DBHelper.Province_Id, DBHelper.Province_Title, DBHelper.Province_ModifyDate};
        // The search is wrapped in % for a substring match, so "ab" matches any title containing
        // "ab" and an empty string matches every row.
        Cursor c = database.query(DBHelper.TBL_Province, columns, where, new String[] {"%" + search + "%"}, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readCity(String search)
    {
        String where = DBHelper.City_Title + " LIKE ?";
        String[] columns = new String[] {DBHelper.City_Id, DBHelper.City_Title, DBHelper.City_ProvinceId, DBHelper.City_ModifyDate};
        // Sorted by province first and then by title within each province.
        Cursor c = database.query(DBHelper.TBL_City, columns, where, new String[] {"%" + search + "%"}, null, null, DBHelper.City_ProvinceId + "," + DBHelper.City_Title);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readParish(int cityId, String search)
    {
        // cityId is an int written straight into the SQL, while only the title pattern is bound as
        // a parameter.
        String where = DBHelper.Parish_CityId + " = " + cityId +
                " And " + DBHelper.Parish_Title + " LIKE ?";
        String[] columns = new String[] {DBHelper.Parish_Id, DBHelper.Parish_Title, DBHelper.Parish_CityId, DBHelper.Parish_ModifyDate, DBHelper.Parish_Latitude, DBHelper.Parish_Longitude};
        Cursor c = database.query(DBHelper.TBL_Parish, columns, where, new String[] {"%" + search + "%"}, null, null, DBHelper.Parish_CityId + "," + DBHelper.Parish_Title);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor readResult(int result)
    {
        String where = DBHelper.Result_Value + " = " + result;
        String[] columns = new String[] {DBHelper.Result_Value, DBHelper.Result_String};
        // Returns every row carrying this value, since duplicates are possible.
        Cursor c = database.query(DBHelper.TBL_Result, columns, where, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * A provinceId of -1 or lower selects every city; this variant omits the date column.
     */
    public Cursor readCity(int provinceId)
    {
        String[] columns = new String[] {DBHelper.City_Id, DBHelper.City_ProvinceId, DBHelper.City_Title};
        String selection;
        if (provinceId > -1)
            selection = DBHelper.City_ProvinceId + "=" + provinceId;
        else
            selection = null;
        Cursor c = database.query(DBHelper.TBL_City, columns, selection, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Only the value is bound; the table and field names are pasted into the SQL. Returns the
     * number of rows exactly equal to value, and try-with-resources closes the cursor.
     */
    public int searchStringField(String tableName, String fieldName, String value) {
        try (Cursor cursor = database.rawQuery("select count(*) As count from " + tableName + " where " + fieldName + " = ?", new String[] {String.valueOf(value)})) {
            cursor.moveToFirst();
            return Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
        }
    }

    /**
     * Returns true only if at least one row was removed, so an already empty table also gives
     * false.
     */
    public boolean deleteAllUser() {
        return database.delete(DBHelper.TBL_User, null, null) > 0;
    }

    public boolean deleteAllProvince() {
        return database.delete(DBHelper.TBL_Province, null, null) > 0;
    }

    public boolean deleteAllCity() {
        return database.delete(DBHelper.TBL_City, null, null) > 0;
    }

    public boolean deleteAllParish() {
        return database.delete(DBHelper.TBL_Parish, null, null) > 0;
    }

    /**
     * Despite the name, only rows with this ResultValue are removed.
     */
    public boolean deleteAllResult(int result) {
        String where = DBHelper.Result_Value + " = " + result;
        return database.delete(DBHelper.TBL_Result, where, null) > 0;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst always lands on data; the cursor is
     * closed before returning.
     */
    public int count(String tblName) {
        Cursor cursor = database.rawQuery("select count(*) As count from " + tblName, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    public int countParish(int CityId) {
        Cursor cursor = database.rawQuery("select count(*) As count from " + DBHelper.TBL_Parish + " Where " + DBHelper.Parish_CityId + " = " + CityId, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }
}
