package app.data.sqlite;

import app.data.AppDatabase;
import app.data.ProfileStore;
import app.data.RecordDao;
import app.data.ReminderStore;
import app.data.SyncQueue;
import app.data.TagStore;

import android.database.sqlite.SQLiteDatabase;

/**
 * Concrete SQLite implementation of the {@link AppDatabase} interface.
 * <p>
 * This factory encapsulates access to the local SQLite database and provides
 * data-access objects (DAOs) for all core persistence operations:
 * reminders, records, products, profiles, and sync queue management.
 * <p>
 * Transaction delegation methods allow grouped operations to execute atomically
 * by delegating Android SQLite's transaction APIs directly to the underlying
 * {@link SQLiteDatabase}.
 *
 * <p><strong>Design Pattern:</strong> Factory</p>
 */
public class SqliteDaoFactory implements AppDatabase {

	/**
	 * One shared connection is passed to every DAO, so transactions begun here cover their
	 * statements too.
	 */
	private SQLiteDatabase database;

	/**
	 * Creates a new SqliteDaoFactory bound to the given SQLiteDatabase.
	 *
	 * @param database the database connection used for all DAO operations
	 */
	public SqliteDaoFactory(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public ReminderStore getReminders() {
		// A new DAO is created on each call. DAOs hold no state besides the connection and the
		// type map.
		return new SqliteProfileDao(database);
	}

	@Override
	public ProfileStore getProfiles() {
		return new ConfigStore(database);
	}

	@Override
	public TagStore getTags() {
		return new ProductStore(database);
	}

	@Override
	public void close() {
		// Closing the connection invalidates every DAO handed out by this factory.
		database.close();
	}

	@Override
	public SyncQueue getSyncQueue() {
		return new ChangeStore(database);
	}

	@Override
	public RecordDao getRecords() {
		return new SqliteRecordDao(database);
	}

	@Override
	public void beginTransaction() {
		// Calls nest, and nested calls must each be paired with endTransaction. The outermost
		// transaction commits only if every level called setTransactionSuccessful.
		database.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		database.endTransaction();
	}

}
