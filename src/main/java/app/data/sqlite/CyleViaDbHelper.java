/*
 * Opens the app's SQLite database file cylevia.db and keeps its schema at DATABASE_VERSION through
 * Android's SQLiteOpenHelper, which calls onCreate when the file has no tables yet and onUpgrade
 * when the stored version is lower. onCreate builds all five tables and the record index in one
 * pass through createTables. onUpgrade walks a ladder of version checks, each adding the columns
 * or tables that a database at that version lacks. Every upgrade statement goes through
 * execIgnoringErrors, so a failing statement, such as adding a column that already exists, is
 * skipped and the ladder carries on. A fresh install reads only createTables and an existing one
 * only onUpgrade, so a new column has to be written into both, with DATABASE_VERSION raised so the
 * new block runs.
 */
package app.data.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.format.CrashLogger;

/**
 * Building an instance does not touch the file; the first getWritableDatabase or
 * getReadableDatabase call opens it and triggers onCreate or onUpgrade before returning.
 */
public class CyleViaDbHelper extends SQLiteOpenHelper {
    
    /**
     * SQLiteOpenHelper writes this number into the file after onCreate or onUpgrade succeeds; a
     * file holding a lower number gets onUpgrade(db, stored, 69) on next open, so raising it is
     * what makes a new upgrade block run on installed databases.
     */
    private static final int DATABASE_VERSION = 69;
    
    /**
     * The file name is fixed, so every helper built from any Context of the app opens the same
     * database; the null factory makes SQLite use its default cursor factory.
     */
    public CyleViaDbHelper(Context context) {
        super(context, "cylevia.db", null, DATABASE_VERSION);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a database that already holds some of
     * these tables leaves them as they are instead of failing; it never adds missing columns to an
     * existing table, which only onUpgrade does.
     */
    private void createTables(SQLiteDatabase db) {
        
        // The config table has no key column, and every column is either nullable or has a
        // default, so an INSERT that names no columns is still accepted. On/off style columns are
        // INTEGER with a default of 0 or 1 because SQLite has no boolean type.
        db.execSQL("CREATE TABLE IF NOT EXISTS config ("
                + "password TEXT,"
                + "locale TEXT,"
                + "weekstart INTEGER,"
                + "temperaturescale TEXT,"
                + "firstlaunch INTEGER,"
                + "email TEXT,"
                + "weightscale TEXT, "
                + "skin INTEGER NOT NULL DEFAULT 0, "
                + "automaticbackupsdcard INTEGER NOT NULL DEFAULT 0, "
                + "automaticbackupserver INTEGER NOT NULL DEFAULT 0, "
                + "lastautomaticbackupsdcard INTEGER, "
                + "lastautomaticbackupserver INTEGER, "
                + "automaticbackupemailregularity TEXT, "
                + "lastmanualbackupsdcard INTEGER, "
                + "lastmanualbackupserver INTEGER, "
                + "moonphase INTEGER NOT NULL DEFAULT 0, "
                + "sextimeenabled INTEGER NOT NULL DEFAULT 1,"
                + "sexcondomenabled INTEGER NOT NULL DEFAULT 1,"
                + "sexorgasmenabled INTEGER NOT NULL DEFAULT 1,"
                + "landscapemode INTEGER NOT NULL DEFAULT 1,"
                + "cycledaynumbering INTEGER NOT NULL DEFAULT 1,"
                + "showinfoline INTEGER NOT NULL DEFAULT 1, "
                + "automaticbackupaccount INTEGER NOT NULL DEFAULT 0, "
                + "lastautomaticbackupaccount INTEGER, "
                + "lastmanualbackupaccount INTEGER,"
                + "showinfolinechance INTEGER NOT NULL DEFAULT 1,"
                + "sexmasturbationenabled INTEGER NOT NULL DEFAULT 0, "
                + "cloudsync INTEGER NOT NULL DEFAULT 0, "
                + "intelligentassistant INTEGER NOT NULL DEFAULT 0, "
                + "subscriptionactive INTEGER NOT NULL DEFAULT 0, "
                + "heightscale TEXT, "
                + "biometricactive INTEGER NOT NULL DEFAULT 0"
                + ");");
        
        // pk INTEGER PRIMARY KEY makes pk an alias of SQLite's rowid, so an insert without pk gets
        // the next free id. Many columns here are NOT NULL with no default, so an insert into a
        // freshly created table must supply each of them, while a database that reached this shape
        // through onUpgrade got the same columns with defaults; for example lutealphaselength
        // defaults to 14 there and has no default here.
        db.execSQL("CREATE TABLE IF NOT EXISTS profile ("
                + "pk INTEGER PRIMARY KEY NOT NULL,"
                + "active INTEGER NOT NULL,"
                + "name TEXT,"
                + "lastaccess INTEGER NOT NULL,"
                + "cyclelength INTEGER NOT NULL,"
                + "periodlength INTEGER NOT NULL,"
                + "automaticforecast INTEGER NOT NULL,"
                + "pillnotification INTEGER NOT NULL,"
                + "periodnotification INTEGER NOT NULL,"
                + "periodnotificationdaysbefore INTEGER NOT NULL,"
                + "periodnotificationrepeat INTEGER NOT NULL,"
                + "ovulationnotification INTEGER NOT NULL,"
                + "ovulationnotificationdaysbefore INTEGER NOT NULL,"
                + "ovulationnotificationrepeat INTEGER NOT NULL,"
                + "lutealphaselength INTEGER NOT NULL,"
                + "breastselfexamnotificationdaysafter INTEGER NOT NULL,"
                + "breastselfexamnotificationmonthday INTEGER NOT NULL,"
                + "breastselfexamnotificationtime INTEGER NOT NULL,"
                + "multivitaminpillnotificationtime INTEGER NOT NULL,"
                + "nuvaringfirstdate INTEGER,"
                + "nuvaringnotificationtime INTEGER NOT NULL,"
                + "periodforecast TEXT,"
                + "fertilityforecast TEXT, "
                + "periodignorecyclelength INTEGER NOT NULL, "
                + "fertilityignorecyclelength INTEGER NOT NULL, "
                + "periodiccontraceptivepillfirstdate INTEGER ,"
                + "periodiccontraceptivepilltakedays INTEGER NOT NULL,"
                + "periodiccontraceptivepillbreakdays INTEGER NOT NULL,"
                + "periodiccontraceptivepillnotificationtime INTEGER NOT NULL,"
                + "periodiccontraceptivepillbeforenotificationdays INTEGER NOT NULL,"
                + "periodiccontraceptivepillbeforenotificationtime INTEGER NOT NULL,"
                + "weightnotificationtime INTEGER NOT NULL,"
                + "bmtnotificationtime INTEGER NOT NULL,"
                + "periodforecastlastmonths INTEGER NOT NULL DEFAULT 12,"
                + "fertilityforecastlastmonths INTEGER NOT NULL DEFAULT 12, "
                + "owncontraceptiveregularnotificationtext TEXT, "
                + "definednotificationtime INTEGER NOT NULL,"
                + "definedstartday INTEGER NOT NULL,"
                + "definedendday INTEGER NOT NULL,"
                + "owndefinednotificationmessagetext TEXT, "
                + "ownperiodtodaynotificationtext TEXT, "
                + "ownperiodtomorrownotificationtext TEXT, "
                + "ownperiodinxnotificationtext TEXT, "
                + "ownovulationtodaynotificationtext TEXT, "
                + "ownovulationinxnotificationtext TEXT, "
                + "ownovulationtomorrownotificationtext TEXT, "
                + "ownbreastnotificationtext TEXT, "
                + "ownnuvaringinsertnotificationtext TEXT, "
                + "ownnuvaringremovenotificationtext TEXT, "
                + "depoproverafirstdate INTEGER, "
                + "depoproveranotificationtime INTEGER NOT NULL, "
                + "owndepoproveranotificationtext TEXT, "
                + "patchfirstdate INTEGER, "
                + "patchnotificationtime INTEGER NOT NULL, "
                + "ownpatchonnotificationtext TEXT, "
                + "ownpatchoffnotificationtext TEXT, "
                + "ownpatchreplacenotificationtext TEXT, "
                + "owncontraceptivestopnotificationtext TEXT, "
                + "owncontraceptivetodaynotificationtext TEXT, "
                + "owncontraceptivetomorrownotificationtext TEXT, "
                + "owncontraceptiveinxnotificationtext TEXT, "
            
                + "iudstartdate INTEGER, "
                + "iudtimeperiod INTEGER NOT NULL DEFAULT 0, "
                + "iudnotificationtime INTEGER NOT NULL DEFAULT 0, "
                + "iudcheckinterval INTEGER NOT NULL DEFAULT 0, "
                + "owniudcheckmessagetext TEXT, "
                + "owniudremovemessagetext TEXT, "
            
                + "cloudid TEXT, "
                + "cloudtype TEXT, "
                + "cloudname TEXT, "
                + "cloudemail TEXT, "
                + "clouddocumentkey TEXT, "
            
                + "userbirthdate INTEGER, "
                + "userheight REAL, "
            
                + "sharedata INTEGER NOT NULL DEFAULT 0, "
            
                + "pregnancynotificationdaysbefore INTEGER NOT NULL DEFAULT 0, "
                + "pregnancynotificationtime INTEGER NOT NULL DEFAULT 720, "
            
                + "applicationmode TEXT, "
            
                + "applehealthactive INTEGER NOT NULL DEFAULT 0, "
                + "googlefitactive INTEGER NOT NULL DEFAULT 0"
                + ");");
        
        // Rows point at a profile only through profilepk; no foreign key is declared, so SQLite
        // accepts a profilepk that matches no profile. type is free text and all value columns
        // from floatvalue to intnullvalue are nullable, so a row may fill any mix of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS record ("
                + "pk INTEGER PRIMARY KEY NOT NULL,"
                + "profilepk INTEGER NOT NULL,"
                + "date INTEGER NOT NULL,"
                + "type TEXT NOT NULL,"
                + "floatvalue REAL,"
                + "stringvalue TEXT,"
                + "intvalue INTEGER,"
                + "intvalue2 INTEGER,"
                + "intvalue3 INTEGER,"
                + "stringvalue2 TEXT,"
                + "stringvalue3 TEXT,"
                + "intnullvalue INTEGER"
                + ");");
        
        // The index is ordered by profilepk and then date, so a lookup on profilepk alone or on
        // profilepk with a date range can use it; the same index name is created in the version 18
        // upgrade block, and IF NOT EXISTS keeps the two from clashing.
        db.execSQL("CREATE INDEX IF NOT EXISTS record_i1 ON record (profilepk,date);");
        
        // Holds only a rowid key and a non-null productid string; the identical statement runs in
        // onUpgrade for databases stored at version 13 or lower.
        db.execSQL("CREATE TABLE IF NOT EXISTS product ("
                + "pk INTEGER PRIMARY KEY NOT NULL,"
                + "productid TEXT NOT NULL"
                + ");");

        // changedata, operationtype and objecttype are NOT NULL with no default, so each insert
        // must give them; counts and dates are stored as TEXT. The same full definition appears in
        // the version 52 upgrade block, and the two strings need to stay identical, since neither
        // path adds these columns again later.
        db.execSQL("CREATE TABLE IF NOT EXISTS change ("
                + "pk INTEGER PRIMARY KEY NOT NULL, "
                + "commentenglish TEXT, "
                + "commentlocale TEXT, "
                + "changedata TEXT NOT NULL, "
                + "operationtype TEXT NOT NULL, "
                + "objecttype TEXT NOT NULL, "
                + "recordtype TEXT, "
                + "recorddate TEXT, "
                + "cloudid TEXT, "
                + "profilecount TEXT, "
                + "recordcount TEXT, "
                + "mindate TEXT, "
                + "maxdate TEXT, "
                + "clientid TEXT"
                + ");");
        
    }
    
    /**
     * Runs one statement and swallows android.database.SQLException, which SQLiteDatabase throws
     * for SQL errors such as a duplicate column name or a missing table. This is what lets
     * overlapping upgrade blocks repeat a statement: the second ALTER that adds an existing column
     * fails and nothing changes. Any other SQL error is swallowed the same way, without logging,
     * and the caller goes on to its next statement.
     */
    private void execIgnoringErrors(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * SQLiteOpenHelper calls this only for a database whose stored version is 0; afterwards it
     * stores 69, so onUpgrade is not called for this file until DATABASE_VERSION is raised.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No seed rows are inserted, so config and profile start empty and the first rows come
        // from callers.
        createTables(db);
    }

    /**
     * Each block tests oldVersion <= N and none uses else, so a database runs every block from its
     * own version upward in file order. Example: oldVersion 65 with newVersion 69 runs the blocks
     * for 65, 66, 67 and 68, adding the two pregnancy columns, applicationmode, biometricactive,
     * applehealthactive and googlefitactive. A version with no block of its own starts at the next
     * higher one; stored version 20 skips the block for 18 and starts at 23. newVersion is read
     * only in the catch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The catch below sees only exceptions that are not SQLException, since execIgnoringErrors
        // absorbs those; anything it catches stops the remaining blocks, is logged, and onUpgrade
        // still returns normally, so SQLiteOpenHelper stores version 69 regardless.
        try {
            if (oldVersion <= 9) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN email TEXT;");
            }
            if (oldVersion <= 10) {
                // SQLite refuses ADD COLUMN with NOT NULL unless a non-null DEFAULT is given,
                // which is why each NOT NULL column added in this method carries one; here
                // existing profile rows get 14.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN lutealphaselength INTEGER NOT NULL DEFAULT 14;");
            }
            if (oldVersion <= 11) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN weightscale TEXT;");
            }
             if (oldVersion <= 12) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN skin INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 13) {
                // Unlike an ALTER, CREATE TABLE IF NOT EXISTS already succeeds quietly when the
                // table exists; the definition matches the one in createTables.
                execIgnoringErrors(db, "CREATE TABLE IF NOT EXISTS product ("
                        + "pk INTEGER PRIMARY KEY NOT NULL,"
                        + "productid TEXT NOT NULL"
                        + ");");
            }
            if (oldVersion <= 14) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN automaticbackupsdcard INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN automaticbackupserver INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 15) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastautomaticbackupsdcard INTEGER;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastautomaticbackupserver INTEGER;");
            }
            if (oldVersion <= 16) {
                // The eight statements run separately, so one failing does not stop the others;
                // existing rows get 0 in the NOT NULL columns and NULL in nuvaringfirstdate,
                // periodforecast and fertilityforecast.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN breastselfexamnotificationdaysafter INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN breastselfexamnotificationmonthday INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN breastselfexamnotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN multivitaminpillnotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN nuvaringfirstdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN nuvaringnotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodforecast TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN fertilityforecast TEXT");
            }
            if (oldVersion <= 17) {
                // Existing profile rows become active through the default of 1, whereas
                // createTables gives active no default.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN active INTEGER NOT NULL DEFAULT 1");
            }
            if (oldVersion <= 18) {
                execIgnoringErrors(db, "CREATE INDEX IF NOT EXISTS record_i1 ON record (profilepk,date);");
            }       
            // With no block between 18 and 23, this one is the first to run for stored versions 19
            // to 23. It touches three tables, and since each ALTER stands alone, a failure on
            // record would skip only the two record statements.
            if (oldVersion <= 23) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN automaticbackupemailregularity TEXT;");
                execIgnoringErrors(db, "ALTER TABLE record ADD COLUMN intvalue2 INTEGER;");
                execIgnoringErrors(db, "ALTER TABLE record ADD COLUMN intvalue3 INTEGER;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodignorecyclelength INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN fertilityignorecyclelength INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 24) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastmanualbackupsdcard INTEGER;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastmanualbackupserver INTEGER;");
            }
            if (oldVersion <= 25) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepillfirstdate INTEGER;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepilltakedays INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepillbreakdays INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepillnotificationtime INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepillbeforenotificationdays INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodiccontraceptivepillbeforenotificationtime INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 26) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN weightnotificationtime INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN bmtnotificationtime INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 27) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN moonphase INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 28) {
                // The three new record columns are nullable, so existing rows read NULL in them.
                execIgnoringErrors(db, "ALTER TABLE record ADD COLUMN stringvalue2 TEXT;");
                execIgnoringErrors(db, "ALTER TABLE record ADD COLUMN stringvalue3 TEXT;");
                execIgnoringErrors(db, "ALTER TABLE record ADD COLUMN intnullvalue INTEGER;");

            }
            // Also the first block for stored version 29, which has none of its own; existing
            // config rows get 1 in all three columns.
            if (oldVersion <= 30) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN sextimeenabled INTEGER NOT NULL DEFAULT 1;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN sexcondomenabled INTEGER NOT NULL DEFAULT 1;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN sexorgasmenabled INTEGER NOT NULL DEFAULT 1;");
            }
            if (oldVersion <= 31) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN landscapemode INTEGER NOT NULL DEFAULT 1;");
            }
            if (oldVersion <= 32) {
                // Existing profiles get 12 in both columns, the same default createTables
                // declares.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN periodforecastlastmonths INTEGER NOT NULL DEFAULT 12;");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN fertilityforecastlastmonths INTEGER NOT NULL DEFAULT 12;");
            }
            if (oldVersion <= 35) {
                // First block for stored versions 33 to 35; existing config rows get 1.
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN cycledaynumbering INTEGER NOT NULL DEFAULT 1;");
            }
            if (oldVersion <= 36) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN showinfoline INTEGER NOT NULL DEFAULT 1;");
            }
            if (oldVersion <= 37) {
                // Nullable TEXT columns need no default, so this and the other own...text columns
                // below read NULL for existing rows.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owncontraceptiveregularnotificationtext TEXT");
            }
            if (oldVersion <= 38) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN definednotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN definedstartday INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN definedendday INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owndefinednotificationmessagetext TEXT");
            }
            if (oldVersion <= 39) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownperiodtodaynotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownperiodtomorrownotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownperiodinxnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownovulationtodaynotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownovulationinxnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownovulationtomorrownotificationtext TEXT");
            }
            if (oldVersion <= 40) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownbreastnotificationtext TEXT");
            }
            if (oldVersion <= 41) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownnuvaringinsertnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownnuvaringremovenotificationtext TEXT");
            }
            if (oldVersion <= 42) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN depoproverafirstdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN depoproveranotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owndepoproveranotificationtext TEXT");
            }
            if (oldVersion <= 43) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN patchfirstdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN patchnotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownpatchonnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownpatchoffnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN ownpatchreplacenotificationtext TEXT");
            }
            if (oldVersion <= 44) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owncontraceptivestopnotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owncontraceptivetodaynotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owncontraceptivetomorrownotificationtext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owncontraceptiveinxnotificationtext TEXT");
            }
            if (oldVersion <= 45) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN automaticbackupaccount INTEGER NOT NULL DEFAULT 0;");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastautomaticbackupaccount INTEGER;");
            }
            if (oldVersion <= 46) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN lastmanualbackupaccount INTEGER;");
            }
            if (oldVersion <= 47) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN showinfolinechance INTEGER NOT NULL DEFAULT 1;");
                // The copy must follow the ADD COLUMN and reads showinfoline from the version 36
                // block; it sets every config row, so each keeps its earlier showinfoline value
                // instead of the default 1. If the ADD COLUMN fails because the column already
                // exists, this UPDATE still runs and overwrites it with showinfoline.
                execIgnoringErrors(db, "UPDATE config SET showinfolinechance = showinfoline");
            }
            if (oldVersion <= 48) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN sexmasturbationenabled INTEGER NOT NULL DEFAULT 0;");
            }
            if (oldVersion <= 49) {
                // iudstartdate is nullable; the three NOT NULL iud columns after it give existing
                // rows 0.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN iudstartdate INTEGER");
                
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN iudtimeperiod INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN iudnotificationtime INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN iudcheckinterval INTEGER NOT NULL DEFAULT 0");
                
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owniudcheckmessagetext TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN owniudremovemessagetext TEXT");
            }
            if (oldVersion <= 50) {
                // All five cloud columns are nullable TEXT, so existing profiles read NULL until
                // written.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN cloudid TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN cloudtype TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN cloudname TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN cloudemail TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN clouddocumentkey TEXT");
            }
            if (oldVersion <= 51) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN cloudsync INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion <= 52) {
                // This definition already includes recordtype through clientid, so for a database
                // at 52 or lower the ALTERs in the 53, 54 and 55 blocks then fail as duplicates
                // and are skipped. A database stored at 53 skips this CREATE and gets its missing
                // columns from those ALTERs instead.
                execIgnoringErrors(db, "CREATE TABLE IF NOT EXISTS change ("
                        + "pk INTEGER PRIMARY KEY NOT NULL, "
                        + "commentenglish TEXT, "
                        + "commentlocale TEXT, "
                        + "changedata TEXT NOT NULL, "
                        + "operationtype TEXT NOT NULL, "
                        + "objecttype TEXT NOT NULL, "
                        + "recordtype TEXT, "
                        + "recorddate TEXT, "
                        + "cloudid TEXT, "
                        + "profilecount TEXT, "
                        + "recordcount TEXT, "
                        + "mindate TEXT, "
                        + "maxdate TEXT, "
                        + "clientid TEXT"
                        + ");");
            }
            if (oldVersion <= 53) {
                // Runs for stored version 53 and below; for 52 and below each of these fails on an
                // existing column and is skipped.
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN recordtype TEXT");
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN recorddate TEXT");
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN cloudid TEXT");
            }
            if (oldVersion <= 54) {
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN profilecount TEXT");
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN recordcount TEXT");
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN mindate TEXT");
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN maxdate TEXT");
            }
            if (oldVersion <= 55) {
                // clientid is the last change column; from stored version 55 only this statement
                // has any effect on change.
                execIgnoringErrors(db, "ALTER TABLE change ADD COLUMN clientid TEXT");
            }
            if (oldVersion <= 56) {
                // The same two config columns are requested again in the 60, 62 and 64 blocks; for
                // a database passing through several of them, the first attempt adds each column
                // with default 0 and the later ones fail on the existing column and are skipped.
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN intelligentassistant INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN subscriptionactive INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion <= 57) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN heightscale TEXT");
            }
            // First block for stored versions 58 and 59; userbirthdate and userheight are
            // nullable, so existing profiles read NULL.
            if (oldVersion <= 59) {
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userbirthdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userheight REAL");
            }
            if (oldVersion <= 60) {
                // A database stored at 60 gets these two config columns here, since the block for
                // 56 does not run for it.
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN intelligentassistant INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN subscriptionactive INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion <= 61) {
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN heightscale TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userbirthdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userheight REAL");
            }
            if (oldVersion <= 62) {
                // Example: oldVersion 62 runs the 62, 63 and 64 blocks, so sharedata is attempted
                // three times; the first adds it with default 0 and the other two are skipped by
                // execIgnoringErrors.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN sharedata INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN intelligentassistant INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN subscriptionactive INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN heightscale TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userbirthdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userheight REAL");
            }
            if (oldVersion <= 63) {
                // For a database stored at 63, this is the first of two sharedata attempts, the
                // second coming in the 64 block.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN sharedata INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion <= 64) {
                // Repeats every column from the 56 to 63 blocks, so a database stored at 64 ends
                // with all of them; for lower versions each statement here fails on an existing
                // column and changes nothing.
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN intelligentassistant INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN subscriptionactive INTEGER NOT NULL DEFAULT 0");
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN heightscale TEXT");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userbirthdate INTEGER");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN userheight REAL");
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN sharedata INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion <= 65) {
                // pregnancy
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN pregnancynotificationdaysbefore INTEGER NOT NULL DEFAULT 0");
                // Existing rows get 720, which is also the createTables default, so both paths
                // give the same value.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN pregnancynotificationtime INTEGER NOT NULL DEFAULT 720");
            }
            if (oldVersion <= 66) {
                // applicationmode is nullable TEXT, so existing profiles read NULL.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN applicationmode TEXT");
            }
            if (oldVersion <= 67) {
                // Existing config rows get 0, matching the createTables default.
                execIgnoringErrors(db, "ALTER TABLE config ADD COLUMN biometricactive INTEGER NOT NULL DEFAULT 0");
            }
            // With DATABASE_VERSION at 69 this is the last block; 68 is the highest stored version
            // that can reach onUpgrade.
            if (oldVersion <= 68) {
                // integrations
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN applehealthactive INTEGER NOT NULL DEFAULT 0");
                // Both integration columns default to 0 here and in createTables, so upgraded and
                // fresh profiles agree.
                execIgnoringErrors(db, "ALTER TABLE profile ADD COLUMN googlefitactive INTEGER NOT NULL DEFAULT 0");
            }
        } catch (Exception e) {
            // Both version numbers are logged before the exception message, so the upgrade path
            // that failed shows in the log; the exception is not rethrown.
            CrashLogger.logMessage("oldVersion: " + oldVersion + ", newVersion: " + newVersion);
            CrashLogger.logMessage(e.getMessage());
        }
    }
}
