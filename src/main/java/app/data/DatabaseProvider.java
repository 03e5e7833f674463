/*
 * Supplies AppDatabase handles through one getter for reads and one for writes.
 */
package app.data;

public interface DatabaseProvider {
    AppDatabase getReadDatabase();
    AppDatabase getWriteDatabase();
}
