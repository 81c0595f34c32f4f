/*
 * Stores survey records in a local SQLite file through SQLiteOpenHelper. There is one table of
 * initial community details and three tables for existing, ongoing and new sanitation systems.
 * Rows come in as caller-built ContentValues through insertDataInTable and are changed by uuid.
 * They are read back as model lists filtered by db_name, and each table can be cleared on its own.
 * Each query, insert, update and clear method opens the helper's database, runs its statements and
 * closes it again, so no connection is kept between calls. Schema creation and migration run
 * inside SQLiteOpenHelper on the first open after install or after a version bump.
 */
package np.com.softwel.nwash_cs.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import np.com.softwel.nwash_cs.models.ExistingSystemModel;
import np.com.softwel.nwash_cs.models.InitialModel;
import np.com.softwel.nwash_cs.models.NewSystemModel;
import np.com.softwel.nwash_cs.models.OngoingSystemModel;

public class ExternalDatabase extends SQLiteOpenHelper {

    /**
     * File name under the app's databases directory; SQLiteOpenHelper creates the file on the
     * first open.
     */
    public static final String DATABASE_NAME = "nwash_cs_ex.db";
    /**
     * A file stored at a lower version triggers onUpgrade on its next open, and onUpgrade picks
     * its steps from the stored version, so a new value here needs its own migration path there.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * These names are concatenated straight into SQL throughout the class, and they are the values
     * accepted as tableName by insertDataInTable, updateDataTable and updateImage.
     */
    public static final String TABLE_INITIAL_DETAILS = "tbl_initial_details";
    public static final String TABLE_EXISTING_SANITATION_SYSTEM = "tbl_existing_sanitation_system";
    public static final String TABLE_ONGOING_SANITATION_SYSTEM = "tbl_ongoing_sanitation_system";
    public static final String TABLE_NEW_SANITATION_SYSTEM = "tbl_new_sanitation_system";

    /**
     * Only records the name and version. The file is not opened, created or migrated until the
     * first getReadableDatabase or getWritableDatabase call, and the null factory selects the
     * default cursor.
     */
    public ExternalDatabase(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns 1 if the existing system table has rows, else 2 if the ongoing table has rows,
     * else 3 if the new system table has rows, else 0.
     */
    public int checkFilledTable() {
        // The nested CASE tests the tables in a fixed priority and reports only the first
        // non-empty one. For example, with the existing table empty, the ongoing table holding one
        // row and the new table holding five, the outer EXISTS fails, the second succeeds, and the
        // result is 2.
        SQLiteDatabase database = getReadableDatabase();
        String query = "SELECT CASE WHEN EXISTS (SELECT * FROM " + TABLE_EXISTING_SANITATION_SYSTEM +
                ") THEN 1 ELSE (SELECT CASE WHEN EXISTS (SELECT * FROM " + TABLE_ONGOING_SANITATION_SYSTEM +
                ") THEN 2 ELSE (SELECT CASE WHEN EXISTS (SELECT * FROM " + TABLE_NEW_SANITATION_SYSTEM +
                ") THEN 3 ELSE 0 END) END)END;";
        // longForQuery reads the first column of the single result row; that value lies between 0
        // and 3, so the int cast loses nothing.
        long result = DatabaseUtils.longForQuery(database, query, null);
        database.close();
        return (int) result;
    }

    /**
     * Delete all data from existing sanitation system table
     */
    public void emptyExistingSysTable() {
        // A failure is only printed, so the caller gets no signal that the table was left
        // uncleared.
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL("delete from " + TABLE_EXISTING_SANITATION_SYSTEM);
            // Deleting this table's sqlite_sequence entry resets its AUTOINCREMENT counter, so the
            // next insert gets id 1 again instead of continuing from the old highest id.
            sqLiteDatabase.execSQL("delete from sqlite_sequence where name='" + TABLE_EXISTING_SANITATION_SYSTEM + "'");
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all data from initial details table
     */
    public void emptyInitial() {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL("delete from " + TABLE_INITIAL_DETAILS);
            // Same two steps as above: remove every row, then reset the id counter so new rows
            // start at 1.
            sqLiteDatabase.execSQL("delete from sqlite_sequence where name='" + TABLE_INITIAL_DETAILS + "'");
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all data from new sanitation system table
     */
    public void emptyNewSysTable() {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL("delete from " + TABLE_NEW_SANITATION_SYSTEM);
            // The sqlite_sequence row exists because the table declares AUTOINCREMENT; deleting it
            // restarts ids at 1.
            sqLiteDatabase.execSQL("delete from sqlite_sequence where name='" + TABLE_NEW_SANITATION_SYSTEM + "'");
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all data from ongoing sanitation system table
     */
    public void emptyOngoingSysTable() {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL("delete from " + TABLE_ONGOING_SANITATION_SYSTEM);
            // Rows go first and the counter second, so after a successful call the table is empty
            // and numbering starts again at 1.
            sqLiteDatabase.execSQL("delete from sqlite_sequence where name='" + TABLE_ONGOING_SANITATION_SYSTEM + "'");
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one model per row whose db_name equals dbName, or an empty list, never null, when
     * none match.
     */
    public ArrayList<ExistingSystemModel> getExistingSystem(String dbName) {
        ArrayList<ExistingSystemModel> getExistingSystemData = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_EXISTING_SANITATION_SYSTEM + " WHERE db_name=?";
        SQLiteDatabase database = this.getReadableDatabase();
        // The value is bound as a parameter rather than concatenated. String.valueOf turns a null
        // dbName into the text "null", so a null argument matches only rows storing that text,
        // never SQL NULL.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(dbName)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ExistingSystemModel existingSystemData = new ExistingSystemModel();
                    // getColumnIndexOrThrow throws IllegalArgumentException when a named column is
                    // absent from the result, so every field read here must exist in the table
                    // schema.
                    existingSystemData.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    existingSystemData.db_name = cursor.getString(cursor.getColumnIndexOrThrow("db_name"));
                    existingSystemData.sanitation_system_name = cursor.getString(cursor.getColumnIndexOrThrow("sanitation_system_name"));
                    existingSystemData.sanitation_system_type = cursor.getString(cursor.getColumnIndexOrThrow("sanitation_system_type"));
                    // A row inserted without completed_year reads back as '0000', and the asset
                    // value columns read back as "0", because of the NOT NULL defaults in
                    // onCreate.
                    existingSystemData.completed_year = cursor.getString(cursor.getColumnIndexOrThrow("completed_year"));
                    existingSystemData.conveyance_asset_value_status = cursor.getString(cursor.getColumnIndexOrThrow("conveyance_asset_value_status"));
                    existingSystemData.conveyance_asset_value = cursor.getString(cursor.getColumnIndexOrThrow("conveyance_asset_value"));
                    existingSystemData.conveyance_repair_condition = cursor.getString(cursor.getColumnIndexOrThrow("conveyance_repair_condition"));
                    existingSystemData.availability_of_treatment_plant = cursor.getString(cursor.getColumnIndexOrThrow("availability_of_treatment_plant"));
                    existingSystemData.treatment_asset_value_status = cursor.getString(cursor.getColumnIndexOrThrow("treatment_asset_value_status"));
                    existingSystemData.treatment_asset_value = cursor.getString(cursor.getColumnIndexOrThrow("treatment_asset_value"));
                    existingSystemData.treatment_repair_condition = cursor.getString(cursor.getColumnIndexOrThrow("treatment_repair_condition"));

                    getExistingSystemData.add(existingSystemData);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return getExistingSystemData;
    }

    /**
     * Selects only the three photo columns, so every other field of each returned model keeps its
     * default value. uuid has no unique constraint, so more than one model can come back for a
     * single uuid.
     */
    public ArrayList<InitialModel> getImages(String uuid) {
        ArrayList<InitialModel> initialModelArrayList = new ArrayList<>();

        String selectQuery = "SELECT additional_photo_1, additional_photo_2, additional_photo_3 FROM " + TABLE_INITIAL_DETAILS + " WHERE uuid=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    InitialModel initialModel = new InitialModel();
                    // getBlob yields null for a photo column that was never set, so callers must
                    // allow for null images.
                    initialModel.setAdditional_photo_1(cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_1")));
                    initialModel.setAdditional_photo_2(cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_2")));
                    initialModel.setAdditional_photo_3(cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_3")));

                    initialModelArrayList.add(initialModel);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return initialModelArrayList;
    }

    public ArrayList<InitialModel> getInitial(String dbName) {
        ArrayList<InitialModel> getInitialData = new ArrayList<>();

        // Reads every column of each matching row, including all three photo BLOBs, so each
        // returned model can hold full image bytes in memory.
        String selectQuery = "SELECT * FROM " + TABLE_INITIAL_DETAILS + " WHERE db_name=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(dbName)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    InitialModel initialData = new InitialModel();
                    initialData.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    initialData.db_name = cursor.getString(cursor.getColumnIndexOrThrow("db_name"));
                    initialData.province_code = cursor.getString(cursor.getColumnIndexOrThrow("province_code"));
                    initialData.district_code = cursor.getString(cursor.getColumnIndexOrThrow("district_code"));
                    initialData.muni_code = cursor.getString(cursor.getColumnIndexOrThrow("muni_code"));
                    initialData.community_name = cursor.getString(cursor.getColumnIndexOrThrow("community_name"));
                    // Household and population counts are VARCHAR columns read as strings; a row
                    // inserted without them reads back "0".
                    initialData.total_hh = cursor.getString(cursor.getColumnIndexOrThrow("total_hh"));
                    initialData.b_c_hh = cursor.getString(cursor.getColumnIndexOrThrow("b_c_hh"));
                    initialData.janajati_hh = cursor.getString(cursor.getColumnIndexOrThrow("janajati_hh"));
                    initialData.dalit_hh = cursor.getString(cursor.getColumnIndexOrThrow("dalit_hh"));
                    initialData.madesi_hh = cursor.getString(cursor.getColumnIndexOrThrow("madesi_hh"));
                    initialData.obc_hh = cursor.getString(cursor.getColumnIndexOrThrow("obc_hh"));
                    initialData.women_headed_hh = cursor.getString(cursor.getColumnIndexOrThrow("women_headed_hh"));
                    initialData.total_population = cursor.getString(cursor.getColumnIndexOrThrow("total_population"));
                    // latitude, longitude and elevation are REAL NOT NULL DEFAULT 0, so rows
                    // inserted without coordinates read back as 0.0.
                    initialData.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                    initialData.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                    initialData.elevation = cursor.getDouble(cursor.getColumnIndexOrThrow("elevation"));
                    initialData.visit_date = cursor.getString(cursor.getColumnIndexOrThrow("visit_date"));
                    initialData.sanitation_system = cursor.getString(cursor.getColumnIndexOrThrow("sanitation_system"));
                    initialData.agency_name = cursor.getString(cursor.getColumnIndexOrThrow("agency_name"));
                    initialData.ward = cursor.getString(cursor.getColumnIndexOrThrow("ward"));
                    // Files created at versions 1 to 3 get these photo columns only through
                    // onUpgrade; without them, getColumnIndexOrThrow throws here.
                    initialData.additional_photo_1 = cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_1"));
                    initialData.additional_photo_2 = cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_2"));
                    initialData.additional_photo_3 = cursor.getBlob(cursor.getColumnIndexOrThrow("additional_photo_3"));

                    getInitialData.add(initialData);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return getInitialData;
    }

    public ArrayList<NewSystemModel> getNewSystem(String dbName) {
        ArrayList<NewSystemModel> getNewSystemData = new ArrayList<>();

        // Same shape as getExistingSystem: rows are filtered by the bound db_name, and an empty
        // list comes back when none match.
        String selectQuery = "SELECT * FROM " + TABLE_NEW_SANITATION_SYSTEM + " WHERE db_name=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(dbName)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    NewSystemModel newSystemData = new NewSystemModel();
                    newSystemData.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    newSystemData.db_name = cursor.getString(cursor.getColumnIndexOrThrow("db_name"));
                    newSystemData.new_project_name = cursor.getString(cursor.getColumnIndexOrThrow("new_project_name"));
                    newSystemData.new_scheme_type = cursor.getString(cursor.getColumnIndexOrThrow("new_scheme_type"));
                    newSystemData.total_estimate_as_per_dpr_status = cursor.getString(cursor.getColumnIndexOrThrow("total_estimate_as_per_dpr_status"));
                    // A row inserted without total_estimate_as_per_dpr reads back "0" from the
                    // column default.
                    newSystemData.total_estimate_as_per_dpr = cursor.getString(cursor.getColumnIndexOrThrow("total_estimate_as_per_dpr"));

                    getNewSystemData.add(newSystemData);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return getNewSystemData;
    }

    public ArrayList<OngoingSystemModel> getOngoingSystem(String dbName) {
        ArrayList<OngoingSystemModel> getOngoingSystemData = new ArrayList<>();

        // Filtered by the bound db_name; a null dbName is bound as the text "null" through
        // String.valueOf.
        String selectQuery = "SELECT * FROM " + TABLE_ONGOING_SANITATION_SYSTEM + " WHERE db_name=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(dbName)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    OngoingSystemModel ongoingSystemData = new OngoingSystemModel();
                    ongoingSystemData.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    ongoingSystemData.db_name = cursor.getString(cursor.getColumnIndexOrThrow("db_name"));
                    ongoingSystemData.ongoing_project_name = cursor.getString(cursor.getColumnIndexOrThrow("ongoing_project_name"));
                    ongoingSystemData.ongoing_scheme_type = cursor.getString(cursor.getColumnIndexOrThrow("ongoing_scheme_type"));
                    ongoingSystemData.dpr_availability = cursor.getString(cursor.getColumnIndexOrThrow("dpr_availability"));
                    ongoingSystemData.project_cost_as_per_dpr = cursor.getString(cursor.getColumnIndexOrThrow("project_cost_as_per_dpr"));
                    // Each _status column is read next to its value column. When not supplied, the
                    // value columns default to "0" and ongoing_project_start_year defaults to
                    // '0000'.
                    ongoingSystemData.project_exp_2020_known_status = cursor.getString(cursor.getColumnIndexOrThrow("project_exp_2020_known_status"));
                    ongoingSystemData.project_exp_till_2020 = cursor.getString(cursor.getColumnIndexOrThrow("project_exp_till_2020"));
                    ongoingSystemData.ongoing_project_start_year = cursor.getString(cursor.getColumnIndexOrThrow("ongoing_project_start_year"));

                    getOngoingSystemData.add(ongoingSystemData);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return getOngoingSystemData;
    }

    /**
     * insert() returns the new rowid, or -1 on failure such as a constraint error. AUTOINCREMENT
     * ids start at 1, so any success is greater than 0. tableName goes into the SQL as given, so
     * it should be one of the table constants above.
     */
    public boolean insertDataInTable(ContentValues contentValues, String tableName) {
        // Each insert opens and closes the database and runs as its own implicit transaction, so
        // inserting many rows one by one pays that cost for every row.
        SQLiteDatabase database = this.getWritableDatabase();
        // Keys of contentValues must be column names of tableName. insert catches the SQL error
        // from an unknown key and returns -1, which gives false.
        long isInsertSuccess = database.insert(tableName, null, contentValues);
        database.close();
        return isInsertSuccess > 0;
    }

    /**
     * Runs once when the file is first created, and again from onUpgrade for some stored versions.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // IF NOT EXISTS lets a second call on a file that already has some of the tables
            // succeed, creating only the missing ones.
            String CREATE_INITIAL_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_INITIAL_DETAILS + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR, " +
                    "db_name VARCHAR, " +
                    "province_code VARCHAR, " +
                    "district_code VARCHAR, " +
                    "muni_code VARCHAR, " +
                    "visit_date VARCHAR, " +
                    "community_name VARCHAR, " +
                    "total_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "b_c_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "janajati_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "dalit_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "madesi_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "obc_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "women_headed_hh VARCHAR NOT NULL DEFAULT 0, " +
                    "total_population VARCHAR NOT NULL DEFAULT 0, " +
                    "latitude REAL NOT NULL DEFAULT 0, " +
                    "longitude REAL NOT NULL DEFAULT 0, " +
                    "elevation REAL NOT NULL DEFAULT 0, " +
                    "sanitation_system VARCHAR, " +
                    "agency_name VARCHAR, " +
                    "ward VARCHAR NOT NULL DEFAULT 0, " +
                    "additional_photo_1 BLOB, " +
                    "additional_photo_2 BLOB, " +
                    "additional_photo_3 BLOB )";
            // All four statements share one try, so an exception stops the remaining CREATE
            // statements and is only printed. SQLiteOpenHelper still records the new version
            // afterwards.
            database.execSQL(CREATE_INITIAL_DETAILS_TABLE);

            String CREATE_EXISTING_SANITATION_SYSTEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXISTING_SANITATION_SYSTEM + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR, " +
                    "db_name VARCHAR, " +
                    "sanitation_system_name VARCHAR, " +
                    "sanitation_system_type VARCHAR, " +
                    "completed_year VARCHAR NOT NULL DEFAULT '0000', " +
                    "conveyance_asset_value_status VARCHAR, " +
                    "conveyance_asset_value VARCHAR NOT NULL DEFAULT 0, " +
                    "conveyance_repair_condition VARCHAR, " +
                    "availability_of_treatment_plant VARCHAR, " +
                    "treatment_asset_value_status VARCHAR, " +
                    "treatment_asset_value VARCHAR NOT NULL DEFAULT 0, " +
                    "treatment_repair_condition VARCHAR )";
            database.execSQL(CREATE_EXISTING_SANITATION_SYSTEM_TABLE);

            String CREATE_ONGOING_SANITATION_SYSTEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ONGOING_SANITATION_SYSTEM + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR, " +
                    "db_name VARCHAR, " +
                    "ongoing_project_name VARCHAR, " +
                    "ongoing_scheme_type VARCHAR, " +
                    "dpr_availability VARCHAR, " +
                    "project_cost_as_per_dpr VARCHAR NOT NULL DEFAULT 0, " +
                    "project_exp_2020_known_status VARCHAR, " +
                    "project_exp_till_2020 VARCHAR NOT NULL DEFAULT 0, " +
                    "ongoing_project_start_year VARCHAR NOT NULL DEFAULT '0000' )";
            database.execSQL(CREATE_ONGOING_SANITATION_SYSTEM_TABLE);

            String CREATE_NEW_SANITATION_SYSTEM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NEW_SANITATION_SYSTEM + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR, " +
                    "db_name VARCHAR, " +
                    "new_project_name VARCHAR, " +
                    "new_scheme_type VARCHAR, " +
                    "total_estimate_as_per_dpr_status VARCHAR, " +
                    "total_estimate_as_per_dpr VARCHAR NOT NULL DEFAULT 0 )";
            // The new system table is created last, so a failure in any earlier statement leaves
            // it missing.
            database.execSQL(CREATE_NEW_SANITATION_SYSTEM_TABLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every open, after any onCreate or onUpgrade.
     */
    @Override
    public void onOpen(SQLiteDatabase database){
        super.onOpen(database);
        // From API 28 the platform can open files in write-ahead logging mode. Turning that off
        // keeps committed data in the main .db file rather than a separate -wal file; older
        // versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            database.disableWriteAheadLogging();
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION. SQLiteOpenHelper calls it inside
     * a transaction before it writes the new version, so getVersion() here still returns the old
     * one, for example 2 when upgrading to 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Migration is chosen by the version currently stored in the database file
        switch (sqLiteDatabase.getVersion()){
            // Stored version 1 gets every column that later versions added to the initial table.
            // Cases do not fall through, so each case spells out its full path to the current
            // layout.
            case 1:
                // ADD without the COLUMN keyword is valid SQLite syntax with the same effect as
                // ADD COLUMN.
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD agency_name VARCHAR;");
                // SQLite accepts adding a NOT NULL column only when it has a non-null default, so
                // existing rows receive ward "0".
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD ward VARCHAR NOT NULL DEFAULT 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_1 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_2 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_3 BLOB;");
                break;

            // Stored version 2 already has agency_name, so only ward and the three photo columns
            // are added.
            case 2:
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD ward VARCHAR NOT NULL DEFAULT 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_1 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_2 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_3 BLOB;");
                break;

            case 3:
                // Stored version 3 lacks only the three photo columns.
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_1 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_2 BLOB;");
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_INITIAL_DETAILS + " ADD COLUMN additional_photo_3 BLOB;");
                break;

            // Drops all four tables, discarding every stored row, then rebuilds them through
            // onCreate.
            case 4:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_INITIAL_DETAILS);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EXISTING_SANITATION_SYSTEM);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ONGOING_SANITATION_SYSTEM);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_SANITATION_SYSTEM);
                onCreate(sqLiteDatabase);
                break;

            // Any other stored version only runs onCreate, which creates missing tables and leaves
            // existing tables and their columns untouched.
            default:
                onCreate(sqLiteDatabase);
        }
    }

    /**
     * Updates every row whose uuid matches, since uuid has no unique constraint.
     */
    public boolean updateDataTable(ContentValues contentValues, String tableName, String uuid) {
        SQLiteDatabase database = this.getWritableDatabase();
        // update returns the number of changed rows. With 0 matches the method returns false, and
        // with 3 rows sharing the uuid it returns true after changing all three. A null uuid is
        // bound as the text "null".
        long isUpdateSuccess = database.update(tableName, contentValues, "uuid=?", new String[]{String.valueOf(uuid)});
        database.close();
        return isUpdateSuccess > 0;
    }

    /**
     * Runs the same statement as updateDataTable. Which columns change depends only on the keys in
     * contentValues; the method does not limit them to photo columns.
     */
    public boolean updateImage(ContentValues contentValues, String tableName, String uuid) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Returns true when at least one row with this uuid was rewritten, and false when none
        // matched.
        long isUpdateSuccess = database.update(tableName, contentValues, "uuid=?", new String[]{String.valueOf(uuid)});
        database.close();
        return isUpdateSuccess > 0;
    }

}
