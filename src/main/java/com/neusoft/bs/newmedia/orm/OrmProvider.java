/*
 * Exposes an SQLite database through content URIs whose authority is the app's package name and
 * whose first path segment names the table. A bare table URI addresses the whole table, "table/#"
 * one row by _id, and "main/sub/#" the relation table that links a main row to rows of a sub
 * table, with relation and foreign-key names taken from NameRule. onCreate must run before any
 * other call, since it registers the URI patterns and creates the helper that builds the schema
 * from TableBuilder on first open. Deletes, inserts and updates that change rows notify the
 * ContentResolver with the affected URI.
 */
package com.neusoft.bs.newmedia.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class OrmProvider extends ContentProvider {

	private static final String TAG = "OrmProvider";
	private static final boolean LOGD = true;

	private static final int TABLE = 0;
	private static final int TABLE_ID = 1;
	private static final int MAIN_SUB = 2;

	/**
	 * Instance field, empty until onCreate adds the three patterns; an unregistered URI matches
	 * NO_MATCH and reaches the default branch.
	 */
	private final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private SQLiteOpenHelper mOpenHelper;

	private static String getMainTableName(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String getSubTableName(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/**
	 * parseId reads the last path segment, so for "Book/Author/5" this is 5, the main row id, not
	 * a sub row id.
	 */
	private static long getMainId(Uri uri) {
		return ContentUris.parseId(uri);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "book.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (LOGD)
				Log.d(TAG, "creating new launcher database");
			TableBuilder tableBuilder = new TableBuilder();
			String schemaString = null;
			// Statements run in list order, so a table must come after anything its schema refers
			// to; a failing statement throws out of onCreate.
			ArrayList<String> schemaStringList = tableBuilder.createSchemas();
			for (int i = 0; i < schemaStringList.size(); ++i) {
				schemaString = schemaStringList.get(i);
				db.execSQL(schemaString);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int uriType = sURIMatcher.match(uri);
		long mainId = -1;
		// Read before the switch so every case has it; MAIN_SUB then swaps in the relation table.
		String table = getMainTableName(uri);
		switch (uriType) {
		case TABLE_ID:
			mainId = getMainId(uri);
			// The caller's selection and selectionArgs are ignored in every case; for TABLE the
			// null selection removes every row.
			selection = "_id=" + mainId;
			break;
		case TABLE:
			selection = null;
			break;
		case MAIN_SUB:
			mainId = getMainId(uri);
			String subTable = getSubTableName(uri);
			String relationTable = NameRule.createRalationTableName(table, subTable);
			String foreignId = NameRule.createForeignKeyName(table);
			// Deletes only links, not sub rows: for "Book/Author/5" every relation row whose Book
			// foreign key equals 5 goes.
			selection = foreignId + "=" + mainId;
			table = relationTable;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		count = db.delete(table, selection, null);
		// No notification when nothing was removed.
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	private void sendNotify(Uri uri) {
		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		String table;
		switch (uriType) {
		case TABLE:
			table = getMainTableName(uri);
			break;
			
		case MAIN_SUB:
			String mainTable = getMainTableName(uri);
			String subTable = getSubTableName(uri);
			table = NameRule.createRalationTableName(mainTable, subTable);
			String foreignKey = NameRule.createForeignKeyName(mainTable);
			long mainId = getMainId(uri);
			// The main id from the URI becomes the main foreign key, so callers supply only the
			// sub foreign key; this writes into the caller's values.
			values.put(foreignKey, mainId);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table, null, values);
		Uri resultUri = null;
		// SQLiteDatabase.insert returns -1 on failure, leaving the result null; otherwise the id
		// is appended to the request URI, e.g. "Book" with row 7 gives "Book/7".
		if (rowId > 0) {
			resultUri = ContentUris.withAppendedId(uri, rowId);
			sendNotify(resultUri);
		}
		return resultUri;
	}

	/**
	 * Copies an asset of the same name into the database directory, but only when no database file
	 * exists there yet, so an existing database is never overwritten. IOExceptions are printed and
	 * swallowed; both streams are closed in finally, whichever was opened.
	 */
	public void copyFile(String databaseFileName) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File file = getContext().getDatabasePath(databaseFileName);
            File dir = new File(file.getParent());
            if (!dir.exists()) {
            	// mkdir creates only the last directory level.
            	dir.mkdir();
            }
            if (file.exists()) {
            	return;
            } else {
            	inputStream = getContext().getResources().getAssets().open(databaseFileName);
            	fileOutputStream = new FileOutputStream(file);
            }
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreate() {
		String pkgName = getContext().getPackageName();
		// "*" matches one path segment and "#" one numeric segment, so "Book/5" is TABLE_ID and
		// "Book/Author/5" is MAIN_SUB.
		sURIMatcher.addURI(pkgName, "*", TABLE);
		sURIMatcher.addURI(pkgName, "*/#", TABLE_ID);
		sURIMatcher.addURI(pkgName, "*/*/#", MAIN_SUB);
		mOpenHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriType = sURIMatcher.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String table;
		long mainId;
		switch (uriType) {
		case TABLE_ID:
			table = getMainTableName(uri);
			mainId = getMainId(uri);
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("_id=" + mainId);
			break;
			
		case TABLE:
			table = getMainTableName(uri);
			queryBuilder.setTables(table);
			break;
			
		case MAIN_SUB:
			String mainTable = getMainTableName(uri);
			String subTable = getSubTableName(uri);
			String relationTable = NameRule.createRalationTableName(mainTable, subTable);
			// Comma join of sub and relation tables; the two where clauses below narrow it to the
			// sub rows linked to the main id.
			table = subTable + "," + relationTable;
			String mainIdRelationColumn = relationTable 
					+ "." + NameRule.createForeignKeyName(mainTable);
			String subIdRelationColumn = relationTable 
					+ "." + NameRule.createForeignKeyName(subTable);
			String idColumn = subTable + "." + "_id";
			mainId = getMainId(uri);
			queryBuilder.setTables(table);
			queryBuilder.appendWhere(mainIdRelationColumn + "=" + mainId);
			// appendWhere concatenates without a separator, so the " AND " must be written out.
			queryBuilder.appendWhere(" AND " + subIdRelationColumn + "=" + idColumn);
			break;

		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The caller's selection is combined with the appended where clause; the caller owns and
		// must close the cursor.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder, null);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlDB = mOpenHelper.getWritableDatabase();

		int count = 0;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		// Only single-row URIs can be updated; the row is chosen by the URI id, replacing the
		// caller's selection.
		case TABLE_ID:
			long mainId = getMainId(uri);
			String table = getMainTableName(uri);
			selection = "_id=" + mainId;
			count = sqlDB.update(table, values, selection, null);
			if (count>0) {
				sendNotify(uri);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return count;
	}
}
