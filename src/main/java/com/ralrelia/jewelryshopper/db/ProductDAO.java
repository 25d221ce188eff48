/*
 * Stores Product objects as rows of the TB_PRODUCT SQLite table and reads them back. One instance,
 * made when the class loads, owns a ShopSQLiteOpenHelper, and getCreateSQL supplies the schema
 * that helper runs when it creates the database. Writes pass through generateProductContentValues,
 * which flattens the two URL arrays into comma-joined text. Reads pass through assembleProduct,
 * which splits that text back into arrays. updateProductInfo is the upsert entry point keyed on
 * goodsId, and queryProducts pages through rows by descending _id.
 */
package com.ralrelia.jewelryshopper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralrelia.jewelryshopper.ApplicationDelegate;
import com.ralrelia.jewelryshopper.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDAO {

	static final String TAG = "ShopSQLiteOpenHelper";

	private static final String TABLE_Name = "TB_PRODUCT";
	/**
	 * Autoincrement row key, separate from goodsId; queryProducts orders by it, while lookups and
	 * updates match on goodsId.
	 */
	private static final String KEY_ID = "_id";

	private static final String GOODSID_COLUMN = "goodsId";
	private static final String GOODSNAME_COLUMN = "goodsName";
	private static final String GOODSSTATUS_COLUMN = "goodsStatus";
	private static final String IMGURL_COLUMN = "imgUrl";
	private static final String MARKETPRICE_COLUMN = "marketPrice";
	private static final String ONSHELF_COLUMN = "onShelf";
	private static final String SALEOUT_COLUMN = "saleOut";
	private static final String SHELVESTIME_COLUMN = "shelvesTime";
	private static final String WEIGHT_COLUMN = "weight";
	private static final String DESCRITPTION_COLUMN = "description";
	private static final String COLOR_COLUMN = "color";
	private static final String SUBDESCRIPTION_COLUMN = "subDescription";
	private static final String SEED_COLUMN = "seed";
	private static final String SIZE_COLUMN = "size";
	private static final String CERTTYPE_COLUMN = "certType";
	private static final String OTHERINFO_COLUMN = "otherInfo";
	private static final String INFOWEBURL_COLUMN = "infoWebUrl";
	private static final String AVAILABLENUM_COLUM = "availableNum";
	private static final String SHAPE_COLUMN = "shape";
	private static final String PAYAMOUNT_COLUMN = "payAmount";
	private static final String VENDORNAME_COLUMN = "vendorName";
	private static final String SEARCHTIME_COLUMN = "searchTime";
	private static final String CONSULTANTNAME_COLUMN = "consultantName";
	private static final String IMAGEURLS_COLUMN = "imageUrls";
	private static final String STATE = "state";
	private static final String INFOURLS = "infoUrls";

	/**
	 * Built eagerly when the class is first loaded, and the constructor asks ApplicationDelegate
	 * for the application, so the delegate has to hold it before any code touches ProductDAO.
	 */
	private static ProductDAO mInstance = new ProductDAO();
	private ShopSQLiteOpenHelper mSQLiteOpenHelper;

	private ProductDAO() {
		mSQLiteOpenHelper = new ShopSQLiteOpenHelper(
				ApplicationDelegate.getInstance().getApplication());
	}

	public static ProductDAO getInstance() {
		return mInstance;
	}

	/**
	 * Column names here must stay in step with generateProductContentValues and assembleProduct,
	 * which write and read the same columns by name. IF NOT EXISTS lets the statement run against
	 * a database that already has the table. The two URL-list columns are VARCHAR because the
	 * arrays are stored as comma-joined text.
	 */
	public static String getCreateSQL() {

		return "CREATE TABLE IF NOT EXISTS " + " " + TABLE_Name + " ("

		+ KEY_ID + " " + "integer primary key autoincrement, " + GOODSID_COLUMN
				+ " " + "long" + ","

				+ GOODSNAME_COLUMN + " " + "VARCHAR" + ","

				+ GOODSSTATUS_COLUMN + " " + "int" + ","

				+ IMGURL_COLUMN + " " + "VARCHAR" + ","

				+ MARKETPRICE_COLUMN + " " + "double" + ","

				+ ONSHELF_COLUMN + " " + "int" + ","

				+ SALEOUT_COLUMN + " " + "int" + ","

				+ SHELVESTIME_COLUMN + " " + "VARCHAR" + ","

				+ WEIGHT_COLUMN + " " + "double" + ","

				+ DESCRITPTION_COLUMN + " " + "VARCHAR" + ","

				+ COLOR_COLUMN + " " + "VARCHAR" + ","

				+ SUBDESCRIPTION_COLUMN + " " + "VARCHAR" + ","

				+ SEED_COLUMN + " " + "VARCHAR" + ","

				+ SIZE_COLUMN + " " + "VARCHAR" + ","

				+ CERTTYPE_COLUMN + " " + "VARCHAR" + ","

				+ OTHERINFO_COLUMN + " " + "VARCHAR" + ","

				+ INFOWEBURL_COLUMN + " " + "VARCHAR" + ","

				+ AVAILABLENUM_COLUM + " " + "int" + ","

				+ SHAPE_COLUMN + " " + "VARCHAR" + ","

				+ PAYAMOUNT_COLUMN + " " + "int" + ","

				+ VENDORNAME_COLUMN + " " + "VARCHAR" + ","

				+ SEARCHTIME_COLUMN + " " + "VARCHAR" + ","

				+ CONSULTANTNAME_COLUMN + " " + "VARCHAR" + ","

				+ IMAGEURLS_COLUMN + " " + "VARCHAR" + ","

				+ STATE + " " + "int" + ","

				+ INFOURLS + " " + "VARCHAR" 

				+ ")";

	}

	/**
	 * Returns true when at least one row carries the product's goodsId, and false for a null
	 * product or no match. The id is bound as a string argument, e.g. goodsId 1024 becomes "1024".
	 * The finally block closes the cursor even on the early true return.
	 */
	private boolean checkProductExisted(Product product) {
		if (product != null) {
			SQLiteDatabase rdb = mSQLiteOpenHelper.getWritableDatabase();
			Cursor cursor = null;
			try {
				String sql = "select * from " + TABLE_Name + " where "
						+ GOODSID_COLUMN + " = ? ";
				String[] sqlArgs = new String[] { String
						.valueOf(product.goodsId) };

				cursor = rdb.rawQuery(sql, sqlArgs);
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return false;
	}

	/**
	 * Returns the new row id, or -1 when product is null; SQLiteDatabase.insert also returns -1
	 * when the insert fails. No goodsId check happens here, so a direct call for a stored product
	 * adds a second row; updateProductInfo checks first.
	 */
	public long insertProduct(Product product) {
		long rid = -1;
		if (product != null) {
			SQLiteDatabase wdb = mSQLiteOpenHelper.getWritableDatabase();
			ContentValues cv = generateProductContentValues(product);
			rid = wdb.insert(TABLE_Name, null, cv);
		}

		return rid;
	}

	/**
	 * Fills every column except _id, which SQLite assigns, so an update built from these values
	 * overwrites all stored fields of the matched rows.
	 */
	private ContentValues generateProductContentValues(Product product) {
		ContentValues cv = new ContentValues();

		cv.put(GOODSID_COLUMN, product.goodsId);
		cv.put(GOODSNAME_COLUMN, product.goodsName);
		cv.put(GOODSSTATUS_COLUMN, product.goodsStatus);
		cv.put(IMGURL_COLUMN, product.imgUrl);
		cv.put(MARKETPRICE_COLUMN, product.marketPrice);
		cv.put(ONSHELF_COLUMN, product.onShelf);
		cv.put(SALEOUT_COLUMN, product.saleOut);
		cv.put(SHELVESTIME_COLUMN, product.shelvesTime);
		cv.put(WEIGHT_COLUMN, product.weight);
		cv.put(DESCRITPTION_COLUMN, product.description);
		cv.put(COLOR_COLUMN, product.color);
		cv.put(SUBDESCRIPTION_COLUMN, product.subDescription);
		cv.put(SEED_COLUMN, product.seed);
		cv.put(SIZE_COLUMN, product.size);
		cv.put(CERTTYPE_COLUMN, product.certType);
		cv.put(OTHERINFO_COLUMN, product.otherInfo);
		cv.put(INFOWEBURL_COLUMN, product.infoWebUrl);
		cv.put(AVAILABLENUM_COLUM, product.availableNum);
		cv.put(SHAPE_COLUMN, product.shape);
		cv.put(PAYAMOUNT_COLUMN, product.payAmount);
		cv.put(VENDORNAME_COLUMN, product.vendorName);
		cv.put(SEARCHTIME_COLUMN, product.searchTime);
		cv.put(CONSULTANTNAME_COLUMN, product.consultantName);
		// Arrays are flattened to comma-joined text, e.g. {"a.jpg", "b.jpg"} becomes
		// "a.jpg,b.jpg". A null or empty array is stored as an empty string, which assembleProduct
		// reads back as no array.
		cv.put(IMAGEURLS_COLUMN, toString(product.imageUrls));
		
		cv.put(INFOURLS, toString(product.infoUrls));
		cv.put(STATE, product.state);

		return cv;
	}

	/**
	 * Joins elements with commas and no spaces, e.g. {"x", "y", "z"} gives "x,y,z";
	 * StringBuilder.append(Object) writes a null element as "null". Seven chars per element is
	 * only the starting capacity, and the builder grows as needed.
	 */
	public static String toString(Object[] a) {
		if (a == null || a.length == 0)
			return "";
		StringBuilder sb = new StringBuilder(7 * a.length);
		sb.append(a[0]);
		for (int i = 1; i < a.length; i++) {
			sb.append(",").append(a[i]);
		}
		return sb.toString();
	}

	/**
	 * Rewrites every row whose goodsId matches and returns how many rows changed, which is 0 when
	 * none match. It is reached only from updateProductInfo after a match was found, so product is
	 * non-null here.
	 */
	private int updateProduct(Product product) {
		SQLiteDatabase wdb = mSQLiteOpenHelper.getWritableDatabase();
		ContentValues cv = generateProductContentValues(product);
		String whereClause = GOODSID_COLUMN + " = ?";
		String[] args = new String[] { String.valueOf(product.goodsId) };

		int row = wdb.update(TABLE_Name, cv, whereClause, args);
		return row;

	}

	/**
	 * Upsert keyed on goodsId: it updates when a row exists and inserts otherwise. The logged
	 * number is a row count after an update but a row id after an insert. A null info fails the
	 * existence check, and insertProduct then returns -1 without writing.
	 */
	public void updateProductInfo(Product info) {
		long row;
		if (checkProductExisted(info)) {
			row = updateProduct(info);
		} else {
			row = insertProduct(info);
		}
		Log.e(ShopSQLiteOpenHelper.TAG, "row:" + row);
	}

	/**
	 * The ints go straight into the SQL text. SQLite reads LIMIT a, b as offset a and count b, so
	 * offset 20 with limit 10 returns the 21st to 30th rows by descending _id. An empty table or
	 * an offset past the end gives an empty list, and null comes back only when rawQuery returns
	 * no cursor.
	 */
	public List<Product> queryProducts(int offset, int limit) {
		SQLiteDatabase rdb = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		List<Product> products = null;
		try {

			String sql = String.format(
					"select * from  %s  ORDER BY %s DESC LIMIT %s, %s",
					TABLE_Name, KEY_ID, offset, limit);
			Log.e(TAG, sql);
			cursor = rdb.rawQuery(sql, null);
			if (cursor == null)
				return null;

			products = new ArrayList<Product>();

			while (cursor.moveToNext()) {

				products.add(assembleProduct(cursor));
				
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		
		return products;
	}

	/**
	 * Reads the current cursor row by column name, so the column order in the table does not
	 * matter, but each name used here has to exist in the schema.
	 */
	private Product assembleProduct(Cursor cursor) {
		Product product = new Product();
		product.goodsId = cursor.getLong(cursor
				.getColumnIndex(GOODSID_COLUMN));
		product.goodsName = cursor.getString(cursor
				.getColumnIndex(GOODSNAME_COLUMN));
		product.goodsStatus = cursor.getInt(cursor
				.getColumnIndex(GOODSSTATUS_COLUMN));
		product.imgUrl = cursor.getString(cursor
				.getColumnIndex(IMGURL_COLUMN));
		product.marketPrice = cursor.getDouble(cursor
				.getColumnIndex(MARKETPRICE_COLUMN));
		product.onShelf = cursor.getInt(cursor
				.getColumnIndex(ONSHELF_COLUMN));
		product.saleOut = cursor.getInt(cursor
				.getColumnIndex(SALEOUT_COLUMN));
		product.shelvesTime = cursor.getString(cursor
				.getColumnIndex(SHELVESTIME_COLUMN));
		product.weight = cursor.getDouble(cursor
				.getColumnIndex(WEIGHT_COLUMN));
		product.description = cursor.getString(cursor
				.getColumnIndex(DESCRITPTION_COLUMN));
		product.color = cursor.getString(cursor
				.getColumnIndex(COLOR_COLUMN));
		product.subDescription = cursor.getString(cursor
				.getColumnIndex(SUBDESCRIPTION_COLUMN));
		product.seed = cursor.getString(cursor
				.getColumnIndex(SEED_COLUMN));
		product.size = cursor.getString(cursor
				.getColumnIndex(SIZE_COLUMN));
		product.certType = cursor.getString(cursor
				.getColumnIndex(CERTTYPE_COLUMN));
		product.otherInfo = cursor.getString(cursor
				.getColumnIndex(OTHERINFO_COLUMN));
		product.infoWebUrl = cursor.getString(cursor
				.getColumnIndex(INFOWEBURL_COLUMN));
		product.availableNum = cursor.getInt(cursor
				.getColumnIndex(AVAILABLENUM_COLUM));
		product.shape = cursor.getString(cursor
				.getColumnIndex(SHAPE_COLUMN));
		product.payAmount = cursor.getInt(cursor
				.getColumnIndex(PAYAMOUNT_COLUMN));
		product.vendorName = cursor.getString(cursor
				.getColumnIndex(VENDORNAME_COLUMN));
		product.searchTime = cursor.getString(cursor
				.getColumnIndex(SEARCHTIME_COLUMN));
		product.consultantName = cursor.getString(cursor
				.getColumnIndex(CONSULTANTNAME_COLUMN));
		product.state = cursor.getInt(cursor
				.getColumnIndex(STATE));
		String imgsStr = cursor.getString(cursor
				.getColumnIndex(IMAGEURLS_COLUMN));
		// split(",") reverses toString, e.g. "a.jpg,b.jpg" gives two elements. An empty or null
		// string leaves imageUrls untouched.
		if(!TextUtils.isEmpty(imgsStr))
		product.imageUrls = imgsStr.split(",");
		
		String infoimgsStr = cursor.getString(cursor
				.getColumnIndex(INFOURLS));
		if(!TextUtils.isEmpty(infoimgsStr))
		product.infoUrls = infoimgsStr.split(",");
		
		return product;
	}

}
