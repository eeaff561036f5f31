package com.neusoft.bs.newmedia.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Session {

	private static final String TAG = "Session";
	private String mUriPrefix = null;
	private Context mContext = null;

	public Session(Context context) {
		mContext = context;
		mUriPrefix = "content://" + context.getPackageName();
	}

	/**
	 * Loads the single row matching the object's id, using its runtime class as table; returns
	 * null, after logging, if there is no "id" field or it cannot be read as an int.
	 */
	public OrmLoader prepareLoad(Object object) {
		Class tableClass = object.getClass();
		OrmLoader load = null;
		try {
			Field field = tableClass.getDeclaredField("id");
			field.setAccessible(true);
			String tableName = tableClass.getSimpleName();
			int id = field.getInt(object);
			Uri uri = createUri(tableName, id);
			load = this.new OrmLoader(uri, tableClass);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "Obj has no id field.");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Can not get id.");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Can not get id with secure problem.");
		}
		return load;
	}

	/**
	 * The URI addresses the relation between this object and subType, so loaded rows are mapped to
	 * subType instances.
	 */
	public OrmLoader prepareLoad(Object object, Class subType) {
		Class mainClass = object.getClass();
		OrmLoader load = null;
		try {
			String mainTableName = mainClass.getSimpleName();
			String subTableName = subType.getSimpleName();
			Field field = mainClass.getDeclaredField("id");
			field.setAccessible(true);
			int id = field.getInt(object);
			Uri uri = createUri(mainTableName, subTableName, id);
			load = this.new OrmLoader(uri, subType);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "Obj has no id field.");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Can not get id.");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Can not get id with secure problem.");
		}
		return load;
	}

	/**
	 * Loads every row of the table, unless a selection is set later.
	 */
	public OrmLoader prepareLoad(Class tableClass) {
		String tableName = tableClass.getSimpleName();
		Uri uri = createUri(tableName);
		OrmLoader ormLoader = this.new OrmLoader(uri, tableClass);
		return ormLoader;
	}

	public OrmMainObjSaver prepareSave(Object object) {
		OrmMainObjSaver ormMainObjSaver = this.new OrmMainObjSaver(object);
		return ormMainObjSaver;
	}

	/**
	 * itemList holds subType instances whose ids become the relation rows of object.
	 */
	public OrmRelationTableSaver prepareSave(Object object, ArrayList itemList,
			Class subType) {
		OrmRelationTableSaver ormRelationTableSaver = this.new OrmRelationTableSaver(
				object, itemList, subType);
		return ormRelationTableSaver;
	}

	public OrmMainTableDeleter prepareDelete(Class mainClass) {
		OrmMainTableDeleter ormMainTableDeleter = 
				this.new OrmMainTableDeleter(mainClass);
		return ormMainTableDeleter;
	}

	public OrmMainObjDeleter prepareDelete(Object mainObj) {
		OrmMainObjDeleter ormMainObjDeleter = this.new OrmMainObjDeleter(mainObj);
		return ormMainObjDeleter;
	}

	public OrmRelationTableDeleter prepareDelete(Object mainObj,
			Class subClass) {
		OrmRelationTableDeleter ormRelationTableDeleter = 
				this.new OrmRelationTableDeleter(mainObj, subClass);
		return ormRelationTableDeleter;
	}

	/**
	 * Every helper reads mContext when it runs, so any use after this throws a
	 * NullPointerException.
	 */
	public void destroy() {
		mContext = null;
	}

	private Uri createUri(String mainTable) {
		Uri uri = Uri.parse(mUriPrefix);
		uri = Uri.withAppendedPath(uri, mainTable);
		return uri;
	}

	private Uri createUri(String mainTable, int id) {
		Uri uri = Uri.parse(mUriPrefix);
		uri = Uri.withAppendedPath(uri, mainTable);
		uri = ContentUris.withAppendedId(uri, id);
		return uri;
	}

	private Uri createUri(String mainTable, String subTable, int id) {
		Uri uri = Uri.parse(mUriPrefix);
		uri = Uri.withAppendedPath(uri, mainTable);
		uri = Uri.withAppendedPath(uri, subTable);
		uri = ContentUris.withAppendedId(uri, id);
		return uri;
	}

	public class OrmMainTableDeleter {
		private Class mMainClass = null;

		public OrmMainTableDeleter(Class mainClass) {
			mMainClass = mainClass;
		}

		/**
		 * @return the number of rows that have been deleted
		 */
		public int delete() {
			ContentResolver contentResolver = mContext.getContentResolver();
			String mainTableName = mMainClass.getSimpleName();
			Uri uri = createUri(mainTableName);
			// A bare table URI makes the provider delete every row of the table.
			int count = contentResolver.delete(uri, null, null);
			return count;
		}
	}

	public class OrmMainObjDeleter {
		private Object mMainObj = null;

		public OrmMainObjDeleter(Object mainObj) {
			mMainObj = mainObj;
		}

		public boolean delete() {
			Class mainClass = mMainObj.getClass();
			String mainTableName = mainClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();
			boolean isDelete = false;
			try {
				Field field = mainClass.getDeclaredField("id");
				field.setAccessible(true);
				int id = field.getInt(mMainObj);
				// An object with id -1 has no row, so nothing is deleted and false is returned.
				if (id != -1) {
					Uri uri = createUri(mainTableName, id);
					int result = contentResolver.delete(uri, null, null);
					if (result > 0) {
						isDelete = true;
					} else {
						isDelete = false;
					}
				}
			} catch (NoSuchFieldException e) {
				Log.d(TAG, "Can not delete " + e);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Can not delete " + e);
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Can not delete " + e);
			}
			return isDelete;
		}
	}

	public class OrmRelationTableDeleter {
		private Object mMainObj = null;
		private Class mSubClass = null;

		public OrmRelationTableDeleter(Object mainObj, Class subClass) {
			mMainObj = mainObj;
			mSubClass = subClass;
		}

		public int delete() {
			Class mainClass = mMainObj.getClass();
			int count = 0;
			String mainTableName = mainClass.getSimpleName();
			String subTableName = mSubClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();
			try {
				Field field = mainClass.getDeclaredField("id");
				field.setAccessible(true);
				int id = field.getInt(mMainObj);
				// Returns 0 without a call when the main object was never saved.
				if (id != -1) {
					Uri uri = createUri(mainTableName, subTableName, id);
					count = contentResolver.delete(uri, null, null);
				}
			} catch (NoSuchFieldException e) {
				Log.d(TAG, "Can not delete " + e);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Can not delete " + e);
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Can not delete " + e);
			}
			return count;
		}
	}

	public class OrmRelationTableSaver {
		private Object mMainObj = null;
		private ArrayList mItemList = null;
		private Class mSubClass;

		public OrmRelationTableSaver(Object mainObj, ArrayList itemList,
				Class subClass) {
			mMainObj = mainObj;
			mItemList = itemList;
			mSubClass = subClass;
		}

		/**
		 * Replaces the whole relation set: old links of the main row are deleted first, then one
		 * link is inserted per list item. A null list changes nothing, while an empty list removes
		 * all links and adds none. Returns the number of inserts that yielded a URI.
		 */
		public int save() {
			Object subObj = null;
			int count = 0;
			if (mItemList == null) {
				return count;
			}
			try {
				ContentResolver contentResolver = mContext.getContentResolver();

				Class mainClass = mMainObj.getClass();
				Field mainIdFiled = mainClass.getDeclaredField("id");
				mainIdFiled.setAccessible(true);
				int mainId = mainIdFiled.getInt(mMainObj);

				String mainTableName = mainClass.getSimpleName();
				Class subClass = mSubClass;
				Field subIdFiled = subClass.getDeclaredField("id");
				subIdFiled.setAccessible(true);
				String subTableName = subClass.getSimpleName();

				Uri uri = null;
				// Relations need a stored main row; with id -1 nothing is deleted or inserted.
				if (mainId != -1) {
					// delete old relations
					uri = createUri(mainTableName, subTableName, mainId);
					contentResolver.delete(uri, null,
							null);

					// insert all relations
					uri = createUri(mainTableName, subTableName, mainId);
					// The provider adds the main foreign key from the URI, so only the sub foreign
					// key is put here.
					ContentValues contentValues = new ContentValues();
					String foreignId = NameRule.createForeignKeyName(subTableName);
					for (int i = 0; i < mItemList.size(); ++i) {
						subObj = mItemList.get(i);
						int id = subIdFiled.getInt(subObj);
						if (id != -1) {
							contentValues.put(foreignId, id);
						}
						Uri notifyUri = contentResolver.insert(uri, contentValues);
						if (notifyUri != null) {
							++count;
						}
					}
				}

			} catch (NoSuchFieldException e) {
				Log.d(TAG, "Can not save object " + e);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Can not save object " + e);
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Can not save object " + e);
			}
			return count;
		}
	}

	public class OrmMainObjSaver {
		private Object mMainObj = null;

		public OrmMainObjSaver(Object mainObj) {
			mMainObj = mainObj;
		}

		/**
		 * Updates the row of the object, or inserts it when no row was updated;
		 * after an insert the new row id is written to the object's id field.
		 */
		public Object save() {
			Class mainClass = mMainObj.getClass();
			String mainTableName = mainClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();
			int count = 0;
			Object result = null;
			try {
				Field field = mainClass.getDeclaredField("id");
				field.setAccessible(true);
				int id = field.getInt(mMainObj);
				// Update is tried first for objects that already carry an id.
				if (id != -1) {
					Uri uri = createUri(mainTableName, id);
					ContentValues contentValues = this.createContentValues(mMainObj);
					count = contentResolver.update(uri, contentValues, null, null);
					if (count > 0) {
						result = mMainObj;
					}
				}
				
				//下面这个语句意思是：如果上面的更新失败，则说明无此行，则应该插入此行。
				if (count == 0) {
					Uri uri = createUri(mainTableName);
					ContentValues contentValues = this.createContentValues(mMainObj);
					// Dropping an _id of -1 lets the database assign the new row id.
					if (contentValues.getAsInteger("_id").equals(-1)) {
						contentValues.remove("_id");
					}
					uri = contentResolver.insert(uri, contentValues);
					// The new id is the last segment of the returned URI, e.g. ".../Book/7" sets
					// the object's id to 7.
					id = (int) ContentUris.parseId(uri);
					field.set(mMainObj, id);
					result = mMainObj;
				}
			} catch (NoSuchFieldException e) {
				Log.d(TAG, "Can not save " + e);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Can not save " + e);
			} catch (IllegalAccessException e) {
				Log.d(TAG, "Can not save " + e);
			}
			return result;
		}

		/**
		 * Fields for which NameRule gives no column name are skipped. Fields whose type is listed
		 * in NameRule.sBaseType are stored as their toString text, or null; any other field is
		 * treated as a reference and stored as the referenced object's id, or -1 when it is null.
		 * Returns null if any reflective access fails.
		 */
		private ContentValues createContentValues(Object obj) {
			try {
				ContentValues contentValues = new ContentValues();
				Class objClass = obj.getClass();
				Field[] fields = objClass.getDeclaredFields();
				for (int i = 0; i < fields.length; ++i) {
					Field field = fields[i];
					String columnName = NameRule.createColumnName(field);
					if (columnName == null) {
						continue;
					}

					Class fieldType = field.getType();
					field.setAccessible(true);
					Object fieldValue = field.get(obj);
					if (NameRule.sBaseType.contains(fieldType.getName())) {
						if (fieldValue == null) {
							contentValues.put(columnName, (String) fieldValue);
						} else {
							contentValues.put(columnName, fieldValue.toString());
						}
					} else {
						int id = -1;
						if (fieldValue != null) {
							Field idField = fieldType.getDeclaredField("id");
							idField.setAccessible(true);
							id = idField.getInt(fieldValue);
						}
						contentValues.put(columnName, id);
					}
				}
				return contentValues;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Can not create content values " + e);
				return null;
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Can not create content values " + e);
				return null;
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "Can not create content values " + e);
				return null;
			}
		}
	}

	public class OrmLoader {
		private Uri mMainUri = null;
		private Class mMainClass = null;
		public HashMap<String, Uri> mColumnUriMap = new HashMap<String, Uri>();
		private String mSelection = null;
		private String[] mSelectionArgs = null;
		private String mOrder = null;

		public OrmLoader(Uri mainUri, Class mainClass) {
			mMainUri = mainUri;
			mMainClass = mainClass;
		}

		/**
		 * Returns an empty list when no rows match.
		 */
		public ArrayList load() {
			ArrayList ormList = this.loadMainObject();
			return ormList;
		}

		public Object loadFirst() {
			Object object = null;
			ArrayList ormList = this.loadMainObject();
			if (ormList.size() > 0) {
				object = ormList.get(0);
			}
			return object;
		}

		/**
		 * Selection and order only take effect if set before load or loadFirst; the selection is
		 * combined with the conditions the provider derives from the URI.
		 */
		public OrmLoader setSelection(String selection, String[] selectionArgs) {
			mSelection = selection;
			mSelectionArgs = selectionArgs;
			return this;
		}

		public OrmLoader setOrder(String order) {
			mOrder = order;
			return this;
		}

		private ArrayList loadMainObject() {
			ArrayList ormList = new ArrayList();
			ContentResolver contentResolver = mContext.getContentResolver();
			String[] projection = this.createProjection(mMainClass);
			Cursor oringalCursor = contentResolver.query(mMainUri,
					projection,
					mSelection,
					mSelectionArgs,
					mOrder);
			OrmCursor ormCursor = new OrmCursor(oringalCursor);
			// Each remaining row is turned into an instance of mMainClass by OrmCursor.
			while (ormCursor != null && !ormCursor.isClosed()
					&& ormCursor.moveToNext()) {
				Object ormObj = ormCursor.getOrmObject(mMainClass);
				ormList.add(ormObj);
			}
			ormCursor.close();
			return ormList;
		}

		/**
		 * Projection entries come from the same column rule used when saving, together with the
		 * class's table name, which for relation loads is the sub table the provider joins with
		 * the relation table.
		 */
		private String[] createProjection(Class ormClass) {
			ArrayList<String> projectionList = new ArrayList<String>();
			String tableName = ormClass.getSimpleName();
			Field[] fields = ormClass.getDeclaredFields();
			for (int i = 0; i < fields.length; ++i) {
				String columnName = NameRule.createColumnName(fields[i]);
				if (columnName != null) {
					String projectionName = NameRule.createProjectionName(columnName,
							tableName);
					projectionList.add(projectionName);
				}
			}
			String[] projection = new String[projectionList.size()];
			projectionList.toArray(projection);
			return projection;
		}
	}
}
