/*
 * Builds a SettingsHolder for tests. Its database provider opens the context's SQLite database
 * through one helper per call to over, and its scheduler appends every reminder to a given list.
 */
package app.cycle2;

import android.content.Context;

import app.cycle.Reminder;
import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.data.sqlite.CyleViaDbHelper;
import app.data.sqlite.SqliteDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The model's set-up for the tests: a real SQLite database of the given context, reminders kept in a list.
 */
final class ModelSetup {

    private ModelSetup() {
    }

    static SettingsHolder over(Context context) {
        // Reminders go to a list that nobody keeps, for tests that do not check scheduling.
        return over(context, new ArrayList<Reminder>());
    }

    static SettingsHolder over(Context context, final List<Reminder> scheduled) {
        final CyleViaDbHelper helper = new CyleViaDbHelper(context);
        SettingsHolder config = new SettingsHolder();
        // Each call wraps the helper's database in a new SqliteDaoFactory. The helper itself is
        // shared by every call of this provider.
        config.setDatabaseProvider(new DatabaseProvider() {
            @Override
            public AppDatabase getReadDatabase() {
                return new SqliteDaoFactory(helper.getWritableDatabase());
            }

            @Override
            public AppDatabase getWriteDatabase() {
                return new SqliteDaoFactory(helper.getReadableDatabase());
            }
        });
        // enqueue and schedule both append to the same list, so tests see every reminder but
        // cannot tell the two calls apart.
        config.setScheduler(new NotificationScheduler() {
            @Override
            public void enqueue(Reminder reminder) {
                scheduled.add(reminder);
            }

            @Override
            public void schedule(Reminder reminder) {
                scheduled.add(reminder);
            }
        });
        return config;
    }
}
