/*
 * Keeps a local SQLite copy of each account's data: the account row, report texts, rewards,
 * features, measurements, data types, data reports and readings. The table definitions below are
 * run by onCreate on a new store, and onUpgrade migrates stores from version 58 onward. Most list
 * savers delete an account's rows and then write each object with the inherited replaceRow helper,
 * and most getters map a cursor onto model objects with inherited converters. Readings saved
 * locally get negative ids, which getReadingsToUpload selects and updateReadingId later swaps for
 * new ones.
 */
package com.telnovik.lifescale.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnovik.lifescale.data.modal.Account;
import com.telnovik.lifescale.data.modal.DataReport;
import com.telnovik.lifescale.data.modal.DataType;
import com.telnovik.lifescale.data.modal.Feature;
import com.telnovik.lifescale.data.modal.Measurement;
import com.telnovik.lifescale.data.modal.Reading;
import com.telnovik.lifescale.data.modal.Reward;
import com.telnovik.lifescale.util.GDCommon;

import java.util.List;
import java.util.Map;

public class LifescaleClientDatabase extends ClientDatabase {
	private static final String TAG = "LDB";
	
	/**
	 * Passed to the superclass below; onUpgrade's switch has cases up to 60, so raising this
	 * number needs a matching case there.
	 */
	public final static int DATABASE_VERSION = 61;
	
	public LifescaleClientDatabase(Context context) {
		super(context, "lifescale", DATABASE_VERSION);
	}

	/**
	 * Case 58 of onUpgrade rebuilds the account table from this definition, while case 60 adds its
	 * last six columns with ALTER statements, so a new column belongs both here and in a new
	 * upgrade case.
	 */
	public final static String TABLE_ACCOUNT = "CREATE TABLE account ( accountId bigint not null primary key, firstName text, lastName text, email text, username text not null, authKey text not null, isMale boolean, birthDate text, barcodeId text, fullBarcodeId text, athlete boolean, height float, totalPoints int, weeklyEmail boolean, points int, lastUpdate long, lastFullUpdate long, configVersion text, requiresUpload boolean not null default false, cellNumber text, primaryColor text, primaryColorText text, timelineEnabled boolean not null default false, timelineTitle text, timelineAppFeature text, timelineAppFeatureUrl text )";
	/**
	 * The (accountId, type) key lets storeReportText's REPLACE overwrite the single row for each
	 * report type.
	 */
	public final static String TABLE_REPORTS = "CREATE TABLE reports ( accountId bigint not null," +
			"type varchar(128) not null," +
			"reportText text not null," +
			"primary key(accountId,type))";
	public final static String TABLE_REWARDS = "CREATE TABLE rewards ( accountId bigint not null, rewardNum int not null, rewardText text not null, pointsRequired text not null, primary key(accountId, rewardNum))";
	/**
	 * One row per account and dataType; onUpgrade case 59 repeats this definition word for word,
	 * so the two must change together.
	 */
	public final static String TABLE_DATA_REPORT = "CREATE TABLE dataReports ( accountId bigint not null," +
			"    dataType text not null," +
			"    reportGenerated long not null," +
			"    firstActive long not null," +
			"    lastActive long not null," +
			"    daysBack int not null," +
			"    actualDaysBack int not null," +
			"    averageChg float," +
			"    previousChg text," +
			"    trendInMonths float," +
			"    firstReading text," +
			"    lastReading text," +
			"    msrPerWeek float," +
			"    msrPerWeekPrev float," +
			"    chgSinceFirst text," +
			"    averageProgress float," +
			"  primary key(accountId,dataType))";
	/**
	 * "order" is quoted because ORDER is an SQL keyword; the getters below sort on it.
	 */
	public final static String TABLE_FEATURES = "CREATE TABLE features ( accountId bigint not null," +
			"name text not null," +
			"nativeFeature boolean not null," +
			"title text not null," +
			"\"order\" int," +
			"url text," +
			"primary key(accountId,name))";
	public final static String TABLE_MEASUREMENTS = "CREATE TABLE measurements ( accountId bigint not null, name text not null, title text  not null, \"order\" int, primary key(accountId, name))";
	/**
	 * measurementName is part of the key, so one dataType name can appear under several
	 * measurements of the same account.
	 */
	public final static String TABLE_DATA_TYPE = "CREATE TABLE dataTypes ( accountId bigint not null, dataType text not null, title text not null, \"order\" int, measurementName text not null, type text not null, editable boolean not null, units text, minValue float, maxValue float, primary key(accountId,measurementName, dataType))";
	/**
	 * id alone is the key, not paired with accountId; a negative id marks a reading stored here
	 * but not yet given an id by upload.
	 */
	public final static String TABLE_READINGS = "CREATE TABLE readings ( id bigint not null primary key, accountId bigint not null, groupId bigint not null, date long not null, dataType text not null, measurementName text not null, dataValue text not null)";
	public final static String INDEX_READINGS_MEASUREMENT_NAME = "CREATE INDEX readings_measurementName on readings (measurementName)";
	public final static String INDEX_READINGS_GROUP_ID = "CREATE INDEX readings_groupId on readings (groupId)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_REPORTS);
		db.execSQL(TABLE_REWARDS);
		db.execSQL(TABLE_DATA_REPORT);
		db.execSQL(TABLE_FEATURES);
		db.execSQL(TABLE_MEASUREMENTS);
		db.execSQL(TABLE_DATA_TYPE);
		db.execSQL(TABLE_READINGS);
		db.execSQL(TABLE_ACCOUNT);
		// The two indexes are created after the readings table they refer to, as CREATE INDEX
		// needs the table to exist.
		db.execSQL(INDEX_READINGS_MEASUREMENT_NAME);
		db.execSQL(INDEX_READINGS_GROUP_ID);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions older than 58 are upgraded as if they were 58; each case falls through to the next,
		// except that 58 ends after the dataReports step
		int startVersion = oldVersion < 58 ? 58 : oldVersion;

		// Traced: from 57 or 58 the account table is rebuilt, dataReports recreated, then the
		// break; from 59 dataReports is recreated and control falls into case 60; from 60 only the
		// six columns are added; from 61 or higher nothing runs.
		switch (startVersion) {
            case 58:
                // The old rows are copied by the column list below, which names only the columns
                // from before version 60; the newer ones get their defaults, false for
                // timelineEnabled and null for the rest.
                db.execSQL("ALTER TABLE account RENAME TO account_old");
                db.execSQL(TABLE_ACCOUNT);
                String columns = "accountId, firstName, lastName, email,username,authKey,isMale,birthDate,barcodeId,fullBarcodeId,athlete,height,totalPoints,weeklyEmail,points,lastUpdate,lastFullUpdate, configVersion,requiresUpload";
                String sql = String.format("INSERT INTO account (%s) SELECT %s FROM account_old", columns, columns);
                db.execSQL(sql);
                db.execSQL("DROP TABLE account_old");
            case 59:
                // Dropping the table discards every stored data report; only the structure is
                // rebuilt.
                db.execSQL("DROP TABLE dataReports");
                db.execSQL("CREATE TABLE dataReports ( accountId bigint not null," +
                        "    dataType text not null," +
                        "    reportGenerated long not null," +
                        "    firstActive long not null," +
                        "    lastActive long not null," +
                        "    daysBack int not null," +
                        "    actualDaysBack int not null," +
                        "    averageChg float," +
                        "    previousChg text," +
                        "    trendInMonths float," +
                        "    firstReading text," +
                        "    lastReading text," +
                        "    msrPerWeek float," +
                        "    msrPerWeekPrev float," +
                        "    chgSinceFirst text," +
                        "    averageProgress float," +
                        "  primary key(accountId,dataType))");
                // Case 58 created the account table with today's columns, so the columns below
                // are there already.
                if (startVersion == 58) {
                    break;
                }
            case 60:
                db.execSQL("ALTER TABLE account ADD primaryColor text");
                db.execSQL("ALTER TABLE account ADD primaryColorText text");
                // SQLite accepts a NOT NULL column in ALTER TABLE ADD only with a non-null
                // default, which is why false is given.
                db.execSQL("ALTER TABLE account ADD timelineEnabled boolean not null default false");
                db.execSQL("ALTER TABLE account ADD timelineTitle text");
                db.execSQL("ALTER TABLE account ADD timelineAppFeature text");
                db.execSQL("ALTER TABLE account ADD timelineAppFeatureUrl text");
                break;
			default:
				break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**
	 * Return true from doWork to commit; false rolls back everything done inside.
	 */
	public interface TransactionMethod {
		boolean doWork(LifescaleClientDatabase db);
	}
	
	/**
	 * If doWork returns false or throws, endTransaction runs without setTransactionSuccessful, so
	 * the work is rolled back; a thrown exception still reaches the caller.
	 */
	public void doInTransaction(TransactionMethod work) {
		SQLiteDatabase db = getWritableDatabase();
		boolean success = false;
		
		try {
			db.beginTransaction();
			success = work.doWork(this);
			if (success) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Unlike the other getters this returns the open cursor, so the caller must close it.
	 */
	public Cursor getReportText(long currentAccountId){
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery("SELECT * FROM reports WHERE accountId = ?", new String[]{String.valueOf(currentAccountId)});
	}
	
	public void storeReportText(long accountId, String type, String reportText) {
		SQLiteDatabase db =  getWritableDatabase();
		// REPLACE removes any row with the same accountId and type before inserting, so each type
		// keeps one text.
		db.execSQL("REPLACE INTO reports (accountId, type, reportText) VALUES(?,?, ?)", new String[] {String.valueOf(accountId), type, reportText});
	}
	
	public void storeDataReport(DataReport report) {
		// Replaces the row with the same accountId and dataType, if one exists.
		replaceRow(getWritableDatabase(), "dataReports", report);
	}

	public List<Reward> getRewards(long accountId) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM rewards WHERE accountId = ? ORDER BY rewardNum", new String[] {String.valueOf(accountId)});
    		
    		List<Reward> rewards = convertCursorToList(results, Reward.class);
    		
    		return rewards;
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}
	
	/**
	 * Rows are written from each reward's own fields; accountId here only scopes the delete. An
	 * empty list just clears the account's rewards. The delete and inserts commit together only
	 * when called inside doInTransaction.
	 */
	public void saveRewards(long accountId, List<Reward> rewards) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM rewards WHERE accountId = ?", new String[] {String.valueOf(accountId)});
		
		for (Reward reward : rewards) {
			replaceRow(db, "rewards", reward);
		}
	}

	/**
	 * Works like saveRewards: the account's features are replaced as a whole by the given list.
	 */
	public void saveFeatures(long accountId, List<Feature> features) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM features WHERE accountId = ?", new String[] {String.valueOf(accountId)});
		
		for (Feature feature : features) {
			replaceRow(db, "features", feature);
		}
	}

	public List<Feature> getFeatures(long accountId) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM features WHERE accountId = ? ORDER BY \"order\"", new String[] {String.valueOf(accountId)});
    		
    		List<Feature> features = convertCursorToList(results, Feature.class);
    		
    		return features;
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

	public Map<String, DataReport> getDataReports(long accountId) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM dataReports WHERE accountId = ?", new String[] {String.valueOf(accountId)});
    		
    		// Keyed by the dataType column; the table's primary key gives at most one report per
    		// data type for an account.
    		Map<String, DataReport> reports = convertCursorToMap(results, DataReport.class, "dataType");
    		
    		return reports;
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

	public List<Measurement> getMeasurements(long accountId) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM measurements WHERE accountId = ? order by \"order\"", new String[] {String.valueOf(accountId)});
    		
    		return convertCursorToList(results, Measurement.class);
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

	public void saveMeasurements(long accountId, List<Measurement> measurements) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM measurements WHERE accountId = ?", new String[] {String.valueOf(accountId)});
		
		for (Measurement measurement : measurements) {
			replaceRow(db, "measurements", measurement);
		}
	}

	/**
	 * Returns the account's data types under one measurement, sorted by their "order" column.
	 */
	public List<DataType> getDataTypesForMeasurement(long accountId, String measurementName) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM dataTypes WHERE measurementName = ? and accountId = ? order by \"order\"", new String[] {measurementName, String.valueOf(accountId)});
    		
    		return convertCursorToList(results, DataType.class);
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

	public void saveDataTypes(long accountId, String measurementName, List<DataType> dataTypes) {
		SQLiteDatabase db = getWritableDatabase();
		// Only this measurement's data types are cleared, so other measurements of the account
		// keep theirs.
		db.execSQL("DELETE FROM dataTypes WHERE accountId = ? AND measurementName = ?", new String[] {String.valueOf(accountId), measurementName});
		
		for (DataType dataType : dataTypes) {
			replaceRow(db, "dataTypes", dataType);
		}
	}

	public void saveReadings(long accountId, List<Reading> readings) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor nextUnused = null;
		
		try {
    		// MIN over no rows yields NULL, which getLong reads as 0, so an account with no
    		// readings starts from 0.
    		nextUnused = db.rawQuery("SELECT MIN(id),MIN(groupId) FROM readings WHERE accountId = ? ", new String[] {String.valueOf(accountId)});
    		
    		nextUnused.moveToNext();
    		long nextId = nextUnused.getLong(0);
    		long nextGroupId = nextUnused.getLong(1);
    		
    		// Readings not yet uploaded get negative ids below any already in use
    		if (nextId > 0) {
    			nextId = 0;
    		}
    		
    		if (nextGroupId > 0) {
    			nextGroupId = 0;
    		}
    		
    		nextGroupId -= 1;
    		
    		// Example: ids {12, -3, -4} and groupIds {5, -2} give nextId -4 and nextGroupId -3, so
    		// two new readings get ids -5 and -6, both with groupId -3. Every new reading in one
    		// call shares one group; readings whose id or groupId is positive keep them.
    		for (Reading reading : readings) {
    			if (reading.groupId <= 0 && reading.id <= 0) {
    				reading.groupId = nextGroupId;
    				nextId -= 1;
    				reading.id = nextId;
    			}
    			
    			replaceRow(db, "readings", reading);
    		}
    	} finally {
    		GDCommon.closeCursor(nextUnused);
    	}
	}

	/**
	 * Ascending groupId puts the most negative groups, the ones saved last, first.
	 */
	public List<Reading> getReadingsToUpload(long accountId) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM readings WHERE id < 0 and accountId = ? order by groupId", new String[] {String.valueOf(accountId)});
    		
    		return convertCursorToList(results, Reading.class);
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}
	
	public List<Reading> getReadings(long accountId, String dataType, int numberToReturn) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		// The limit is bound as a string, which SQLite converts to a number; a negative value
    		// means no limit in SQLite.
    		results = db.rawQuery("SELECT * FROM readings WHERE accountId = ? AND dataType = ? order by date DESC LIMIT ?", 
    				new String[] {String.valueOf(accountId), dataType, String.valueOf(numberToReturn)});
    		
    		return convertCursorToList(results, Reading.class);
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

	/**
	 * Matches on id alone, without accountId; used to give an uploaded reading its new id and
	 * group.
	 */
	public void updateReadingId(long currentId, long newId, long newGroupId) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("UPDATE readings SET id = ?, groupId = ? WHERE id = ?", new String[] {String.valueOf(newId), String.valueOf(newGroupId), String.valueOf(currentId)});
	}

	public void deleteReading(long currentId) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM readings WHERE id = ?", new String[] {String.valueOf(currentId)});
	}

	
	public void saveAccount(Account account) {
		// Replaces the row with the same accountId, inserting one if none exists.
		replaceRow(getWritableDatabase(), "account", account);
	}
	
	public Account getAccount(long id) {
		Cursor results = null;
		
		try {
    		SQLiteDatabase db = getReadableDatabase();
    		results = db.rawQuery("SELECT * FROM account WHERE accountId = ?", new String[] {String.valueOf(id)});
    		
    		List<Account> accounts = convertCursorToList(results, Account.class);
    		
    		// accountId is the primary key, so the list holds at most one account; null means none
    		// is stored.
    		if (accounts.size() == 0) {
    			return null;
    		}
    		
    		return accounts.get(0);
    	} finally {
    		GDCommon.closeCursor(results);
    	}
	}

    public void deleteAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        // Clears the account table only; rows in the other tables keep their accountId values.
        db.execSQL("DELETE FROM account", new String[]{});
    }
}
