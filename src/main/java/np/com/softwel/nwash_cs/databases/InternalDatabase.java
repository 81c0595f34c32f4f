/*
 * Keeps four code-and-name lists in SQLite and reads them back as model objects or, for agencies,
 * as plain names. Writes go through addRows and emptyTable, and reads go through one query helper
 * per table. Each of these helpers opens the database and closes it before returning, so no caller
 * holds a connection between calls. Districts carry their province code, and municipalities carry
 * both district and province codes, which the filtered lookups match on. Rows are only appended,
 * with no uniqueness on any code, so a list must be emptied before it is refilled or its entries
 * appear twice.
 */
package np.com.softwel.nwash_cs.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import np.com.softwel.nwash_cs.models.DistrictsModel;
import np.com.softwel.nwash_cs.models.MunicipalityModel;
import np.com.softwel.nwash_cs.models.ProvinceModel;

/**
 * Helper for nwash_cs_in.db, which holds the reference lists that the sync fetches: provinces,
 * districts, municipalities and agencies. Each sync empties a list and adds the fetched rows.
 */
public class InternalDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "nwash_cs_in.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PROVINCE = "tbl_province";
    public static final String TABLE_DISTRICT = "tbl_district";
    public static final String TABLE_MUNICIPALITY = "tbl_municipality";
    public static final String TABLE_AGENCY = "tbl_agency";

    public InternalDatabase(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column except id is VARCHAR, which SQLite gives text affinity, so numeric codes
        // put in ContentValues are stored and compared as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROVINCE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "province_code VARCHAR, " +
                "province_name VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DISTRICT + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "district_code VARCHAR, " +
                "district_name VARCHAR, " +
                "province_code VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MUNICIPALITY + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mun_code VARCHAR, " +
                "mun_name VARCHAR, " +
                "district_code VARCHAR, " +
                "province_code VARCHAR )");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AGENCY + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "org_id VARCHAR, " +
                "org_name VARCHAR, " +
                "prg_short_name VARCHAR )");
    }

    /**
     * Each CREATE uses IF NOT EXISTS, so on a version raise the tables that already exist keep
     * their columns and rows, and only missing tables are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVer, int newVer) {
        onCreate(database);
    }

    /**
     * Inserts every row in one transaction, so a failed insert leaves the table as it was.
     */
    private void addRows(String tableName, ContentValues[] rows) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        // insertOrThrow throws on the first failing row before setTransactionSuccessful, so
        // endTransaction rolls back the rows already inserted and the exception reaches the caller
        // after the database is closed; an empty array commits nothing and changes nothing.
        try {
            for (ContentValues row : rows) {
                database.insertOrThrow(tableName, null, row);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * A null where clause removes every row. This runs in its own transaction, so between an empty
     * call and the following add the table stands empty.
     */
    private void emptyTable(String tableName) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(tableName, null, null);
        database.close();
    }

    /**
     * Rows are appended as given, and each ContentValues must use this table's column names or
     * insertOrThrow fails and nothing is added.
     */
    public void addProvinces(ContentValues[] values) {
        addRows(TABLE_PROVINCE, values);
    }

    public void addDistricts(ContentValues[] values) {
        addRows(TABLE_DISTRICT, values);
    }

    public void addMunicipality(ContentValues[] values) {
        addRows(TABLE_MUNICIPALITY, values);
    }

    public void addAgency(ContentValues[] values) {
        addRows(TABLE_AGENCY, values);
    }

    public void emptyProvince() {
        emptyTable(TABLE_PROVINCE);
    }

    public void emptyDistricts() {
        emptyTable(TABLE_DISTRICT);
    }

    public void emptyMunicipality() {
        emptyTable(TABLE_MUNICIPALITY);
    }

    public void emptyAgency() {
        emptyTable(TABLE_AGENCY);
    }

    private ArrayList<ProvinceModel> queryProvinces(String where, String[] args) {
        ArrayList<ProvinceModel> provinces = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Columns are read by name through getColumnIndexOrThrow and ordered by province_code;
        // because codes are text, "10" sorts before "2".
        Cursor cursor = database.query(TABLE_PROVINCE, null, where, args, null, null, "province_code");
        while (cursor.moveToNext()) {
            ProvinceModel provinceModel = new ProvinceModel();
            provinceModel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            provinceModel.province_code = cursor.getString(cursor.getColumnIndexOrThrow("province_code"));
            provinceModel.province_name = cursor.getString(cursor.getColumnIndexOrThrow("province_name"));
            provinces.add(provinceModel);
        }
        cursor.close();
        database.close();
        return provinces;
    }

    private ArrayList<DistrictsModel> queryDistricts(String where, String[] args) {
        ArrayList<DistrictsModel> districts = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Ordered by district_name, so a lookup by code that finds several rows returns the
        // alphabetically first.
        Cursor cursor = database.query(TABLE_DISTRICT, null, where, args, null, null, "district_name");
        while (cursor.moveToNext()) {
            DistrictsModel districtsModel = new DistrictsModel();
            districtsModel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            districtsModel.district_code = cursor.getString(cursor.getColumnIndexOrThrow("district_code"));
            districtsModel.district_name = cursor.getString(cursor.getColumnIndexOrThrow("district_name"));
            districtsModel.province_code = cursor.getString(cursor.getColumnIndexOrThrow("province_code"));
            districts.add(districtsModel);
        }
        cursor.close();
        database.close();
        return districts;
    }

    private ArrayList<MunicipalityModel> queryMunicipalities(String where, String[] args) {
        ArrayList<MunicipalityModel> municipalities = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Ordered by mun_name; the same first-by-name rule applies to duplicate codes.
        Cursor cursor = database.query(TABLE_MUNICIPALITY, null, where, args, null, null, "mun_name");
        while (cursor.moveToNext()) {
            MunicipalityModel municipalityModel = new MunicipalityModel();
            municipalityModel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            municipalityModel.mun_code = cursor.getString(cursor.getColumnIndexOrThrow("mun_code"));
            municipalityModel.mun_name = cursor.getString(cursor.getColumnIndexOrThrow("mun_name"));
            municipalityModel.district_code = cursor.getString(cursor.getColumnIndexOrThrow("district_code"));
            municipalityModel.province_code = cursor.getString(cursor.getColumnIndexOrThrow("province_code"));
            municipalities.add(municipalityModel);
        }
        cursor.close();
        database.close();
        return municipalities;
    }

    public ArrayList<ProvinceModel> getProvinces() {
        return queryProvinces(null, null);
    }

    public ArrayList<DistrictsModel> getDistrictFromProvince(String provinceCode) {
        // String.valueOf turns a null code into the text "null", so the query then matches only
        // rows holding that text.
        return queryDistricts("province_code=?", new String[]{String.valueOf(provinceCode)});
    }

    public ArrayList<MunicipalityModel> getMunicipalityFromDistrictCode(String districtCode, String provinceCode) {
        // A row matches only when both codes equal the arguments, so the same district code under
        // another province is not returned.
        return queryMunicipalities("district_code=? AND province_code=?",
                new String[]{String.valueOf(districtCode), String.valueOf(provinceCode)});
    }

    /**
     * The municipality with this code, or null when none is stored.
     */
    public MunicipalityModel getFromMunCode(String munCode) {
        // After a repeated add without emptying, several rows can share a code, and the first by
        // mun_name is returned.
        ArrayList<MunicipalityModel> municipalities = queryMunicipalities("mun_code=?", new String[]{String.valueOf(munCode)});
        return municipalities.isEmpty() ? null : municipalities.get(0);
    }

    public DistrictsModel getDistrictNameFromDcode(String districtCode) {
        // Null when no row has this code, otherwise the first by district_name.
        ArrayList<DistrictsModel> districts = queryDistricts("district_code=?", new String[]{String.valueOf(districtCode)});
        return districts.isEmpty() ? null : districts.get(0);
    }

    public ProvinceModel getProvinceNameFromPcode(String provinceCode) {
        // Null when no row has this code, otherwise the first by province_code.
        ArrayList<ProvinceModel> provinces = queryProvinces("province_code=?", new String[]{String.valueOf(provinceCode)});
        return provinces.isEmpty() ? null : provinces.get(0);
    }

    /**
     * The agencies' names, in the order they were synced.
     */
    public ArrayList<String> getAgencies() {
        ArrayList<String> agencies = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Only org_name is selected, so index 0 is that column; ordering by the AUTOINCREMENT id
        // gives insertion order because ids only grow.
        Cursor cursor = database.query(TABLE_AGENCY, new String[]{"org_name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            agencies.add(cursor.getString(0));
        }
        cursor.close();
        database.close();
        return agencies;
    }
}
