/*
 * Room data access for WorkTag rows, which pair a tag with a work spec id. insert writes one row
 * inside a transaction, and getTagsForWorkSpecId reads the distinct tags for one id. Both calls
 * first assert that no suspending transaction is active.
 */
package work.tag;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import roomdb.InsertAdapter;
import roomdb.PooledQuery;
import roomutil.DbQueries;
import sqlite.SqlStatement;

public final class WorkTagDaoImpl implements WorkTagDao {

    private final RoomDatabase database;
    private final InsertAdapter insertionAdapter;

    public WorkTagDaoImpl(RoomDatabase roomDatabase) {
        database = roomDatabase;
        // The adapter is built once and reused for every insert; it supplies the SQL and binds
        // each entity.
        insertionAdapter = new InsertAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE turns a row that breaks a table constraint, such as a duplicate key,
                // into a silent no-op instead of an error.
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SqlStatement statement, Object entity) {
                bindWorkTag(statement, (WorkTag) entity);
            }

            public void bindWorkTag(SqlStatement statement, WorkTag workTag) {
                // Placeholders are 1-based and follow the column list, so 1 is tag and 2 is
                // work_spec_id; null fields bind as SQL NULL.
                if (workTag.tag == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, workTag.tag);
                }
                if (workTag.workSpecId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, workTag.workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkTag workTag) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(workTag);
            // Without this call, the endTransaction in the finally block rolls the insert back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<String> getTagsForWorkSpecId(String workSpecId) {
        final PooledQuery statement = PooledQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, and because work_spec_id=NULL is never true in SQL, the result is
        // an empty list.
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor sqlResult = DbQueries.query(database, statement, false, null);
        try {
            final List<String> tags = new ArrayList<>(sqlResult.getCount());
            while (sqlResult.moveToNext()) {
                tags.add(sqlResult.getString(0));
            }
            return tags;
        } finally {
            // The cursor is closed and the statement returned to the pool even if reading throws.
            sqlResult.close();
            statement.release();
        }
    }
}
