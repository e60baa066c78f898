/*
 * Defines the schema of a local SQLite database with five tables (user, province, city, parish and
 * result) as public column-name constants plus CREATE statements built from them. SQLiteOpenHelper
 * calls onCreate once when the database file does not yet exist, and onUpgrade when the stored
 * version is lower than DB_VERSION. The upgrade drops every table and rebuilds it, so all cached
 * rows are lost. SQLController builds every query from these same constants, so renaming a column
 * here changes both the schema and the queries.
 */
package ir.elvonor.consumer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION makes existing installs run onUpgrade on next open, which wipes all five
     * tables.
     */
    private static final String DB_NAME = "GS.DB";
    private static final int DB_VERSION = 1;
    public static final String TBL_User = "tblUser";
    public static final String User_UserName = "UserName";
    public static final String User_ImagePath = "ImagePath";
    public static final String User_HardwareCode = "HardwareCode";
    public static final String User_FirstName = "FirstName";
    public static final String User_LastName = "LastName";
    public static final String User_UserId = "UserId";
    public static final String User_CityTitle = "CityTitle";
    public static final String User_CityId = "CityId";

    public static final String TBL_Province = "Province";
    public static final String Province_Id = "Id";
    public static final String Province_Title = "Title";
    /**
     * The ModifyDate constants hold the column name CreatedDate, so hand-written SQL must use
     * CreatedDate, not the constant's name.
     */
    public static final String Province_ModifyDate = "CreatedDate";

    public static final String TBL_City = "City";
    public static final String City_Id = "Id";
    public static final String City_ProvinceId = "ProvinceId";
    public static final String City_Title = "Title";
    public static final String City_ModifyDate = "CreatedDate";

    public static final String TBL_Parish = "Parish";
    public static final String Parish_Id = "Id";
    public static final String Parish_CityId = "CityId";
    public static final String Parish_Title = "Title";
    public static final String Parish_ModifyDate = "CreatedDate";
    /**
     * Coordinates are stored as TEXT; insertParish writes String.valueOf of a double and readers
     * must parse the text back.
     */
    public static final String Parish_Latitude = "Latitude";
    public static final String Parish_Longitude = "Longitude";

    /**
     * This table has no primary key, so inserting the same ResultValue twice keeps both rows;
     * readResult and deleteAllResult select by ResultValue.
     */
    public static final String TBL_Result = "Result";
    public static final String Result_Value = "ResultValue";
    public static final String Result_String = "ResultString";
    /**
     * Each type keyword carries a leading space so that, for example, "Id" + INTEGER_TYPE gives
     * "Id INTEGER".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = " , ";
    private static final String PRIMARY_KEY = " PRIMARY KEY";

    /**
     * Produces "create table tblUser(UserName TEXT PRIMARY KEY , ImagePath TEXT , ...);", so a
     * second row with the same UserName is rejected and updateUser matches rows on that column.
     */
    private static final String CREATE_TABLE_USER =
            "create table " + TBL_User + "("
                    + User_UserName + TEXT_TYPE + PRIMARY_KEY + COMMA_SEP
                    + User_ImagePath + TEXT_TYPE + COMMA_SEP
                    + User_HardwareCode + TEXT_TYPE + COMMA_SEP
                    + User_FirstName + TEXT_TYPE + COMMA_SEP
                    + User_LastName + TEXT_TYPE + COMMA_SEP
                    + User_UserId + INTEGER_TYPE + COMMA_SEP
                    + User_CityTitle + TEXT_TYPE + COMMA_SEP
                    + User_CityId + INTEGER_TYPE + ");";

    /**
     * Id is INTEGER PRIMARY KEY, so it aliases the rowid and the caller supplies it; inserting an
     * Id already present fails.
     */
    private static final String CREATE_TABLE_PROVINCE =
            "create table " + TBL_Province + "("
                    + Province_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
                    + Province_Title + TEXT_TYPE + COMMA_SEP
                    + Province_ModifyDate + TEXT_TYPE + ");";

    private static final String CREATE_TABLE_CITY =
            "create table " + TBL_City + "("
                    + City_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
                    + City_ProvinceId + INTEGER_TYPE + COMMA_SEP
                    + City_Title + TEXT_TYPE + COMMA_SEP
                    + City_ModifyDate + TEXT_TYPE + ");";

    private static final String CREATE_TABLE_PARISH =
            "create table " + TBL_Parish + "("
                    + Parish_Id + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP
                    + Parish_CityId + INTEGER_TYPE + COMMA_SEP
                    + Parish_Title + TEXT_TYPE + COMMA_SEP
                    + Parish_ModifyDate + TEXT_TYPE + COMMA_SEP
                    + Parish_Latitude + TEXT_TYPE + COMMA_SEP
                    + Parish_Longitude + TEXT_TYPE + ");";

    private static final String CREATE_TABLE_RESULT =
            "create table " + TBL_Result + "("
                    + Result_Value + INTEGER_TYPE + COMMA_SEP
                    + Result_String + TEXT_TYPE + ");";

    /**
     * Package-private, so only classes in this package can build the helper; the file itself is
     * opened or created lazily on the first getWritableDatabase call.
     */
    DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another with a foreign key, so the creation order has no effect.
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_PROVINCE);
        db.execSQL(CREATE_TABLE_CITY);
        db.execSQL(CREATE_TABLE_PARISH);
        db.execSQL(CREATE_TABLE_RESULT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // IF EXISTS lets the upgrade run even when a table is absent; onCreate then recreates all
        // five empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_User);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_Province);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_City);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_Parish);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_Result);
        onCreate(db);
    }
}
