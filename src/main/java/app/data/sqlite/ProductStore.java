/*
 * Keeps a set of product ids in the SQLite table "product", one per row, with the tag methods
 * taking the id string as the tag. Products are inserted with only their id, listed with pk and id
 * rebuilt from each row, checked by counting matching rows, and deleted by id.
 */
package app.data.sqlite;

import app.cycle.Product;
import app.data.TagStore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductStore implements TagStore {
	private SQLiteDatabase database;
	protected ProductStore(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Only productid is written, so pk comes from the table.
	 */
	private ContentValues toValues(Product product) {
		ContentValues values = new ContentValues();
		values.put("productid", product.getProductId());
		return values;
	}
	
	/**
	 * Index 0 is read as pk and index 1 as the id, matching the Product.KEYS projection used by
	 * getAllTags.
	 */
	private Product readProduct(Cursor cursor) {
		Product product = new Product();
		product.setPk(cursor.getInt(0));
		product.setProductId(cursor.getString(1));
		return product;
	}
	
	private List<Product> readAllProducts(Cursor cursor) {
		List<Product> result = new ArrayList<Product>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Product product = readProduct(cursor);
			result.add(product);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	@Override
	public void insertTag(Product product) {
		// Plain insert: a repeated id becomes another row unless the table forbids it, and
		// removeTagByName then deletes every matching row.
		database.insert("product", null, toValues(product));
	}
	
	@Override
	public void removeTagByName(String tag) {
		database.delete("product", "productId = ?", new String[] {tag});
	}
	
	@Override
	public boolean hasTag(String tag) {
		// COUNT(*) returns exactly one row, so the loop reads it once and breaks; a count above 0
		// means at least one row has this id.
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM product WHERE productid = ? ", new String[] {tag});
		cursor.moveToFirst();
		int count = 0;
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(0);
			break;
		}
		cursor.close();
		return count > 0;
	}
	
	@Override
	public List<Product> getAllTags() {
		return readAllProducts(database.query("product", Product.KEYS, null, null, null, null, null));
	}
}
