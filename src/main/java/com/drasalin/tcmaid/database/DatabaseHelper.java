/*
 * Manages the app's SQLite files. On first run createDataBase2 joins four raw resource parts into
 * the bundled reference database and copies the user database from assets into the same directory.
 * openDataBase2 then opens a versioned bundled file there and attaches the user file under the
 * schema name userDB. updateSchema, run on that connection, adds any table or column the user file
 * lacks, probing one element at a time. The static helpers run one statement, read the first
 * column of the first row or a row count, close the cursor, and return a fallback after logging a
 * failure; paths and names sit in static fields that the constructor sets.
 */
package com.drasalin.tcmaid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A SQLiteOpenHelper used mostly for its path handling and as a source of an empty file to
 * overwrite. Real content always comes from copying prebuilt files, and later changes come from
 * updateSchema, not from onCreate or onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  public static String         TAG               = "DBHelper";
  /**
   * Holds the trailing separator, so a bare file name can be appended to form a full path. Every
   * instance method that builds a path reads it.
   */
  public static String         dbDirectory;
  /**
   * Given the same value as dbDirectory in the constructor; the user file's paths are built from
   * this field and the bundled file's paths from dbDirectory.
   */
  public static String         userDbDirectory;

  /**
   * Gates the extra directory listings and progress logs in createDataBase2. It is false and never
   * assigned, so those branches don't run.
   */
  private static boolean  debugLogging      = false;
  /**
   * Name passed to the SQLiteOpenHelper. It is static, so constructing a second helper with
   * another name changes the path every instance uses.
   */
  private static String        databaseName;
  /**
   * Read from the tcmUserDatabase string resource. It names both the asset copied by
   * copyUserDataBase2 and the file opened by checkUserDataBase2.
   */
  private static String        userDatabaseName;
  /**
   * Used for resources, assets and getDatabasePath by the check and copy methods.
   */
  private final Context        context;

  /**
   * Uses version 1 with no cursor factory. The directory comes from getDatabasePath: a path ending
   * in databases/x.db gives dbDirectory ending in databases/, with the separator added. All
   * statics are overwritten, so the most recent construction decides paths for every instance.
   */
  public DatabaseHelper(Context ctx, String db) {
    super(ctx, db, null, 1);
    DatabaseHelper.databaseName = db;
    File dbFile = ctx.getDatabasePath(DatabaseHelper.databaseName);
    Log.d("DBH", dbFile.getAbsoluteFile().getParent());
    DatabaseHelper.dbDirectory = dbFile.getAbsoluteFile().getParent() + File.separator;
    DatabaseHelper.userDbDirectory = dbFile.getAbsoluteFile().getParent() + File.separator;
    DatabaseHelper.userDatabaseName = ctx.getString(R.string.tcmUserDatabase);
    this.context = ctx;
  }

  /**
   * Left empty because the schema arrives by copying prebuilt files over the empty file this
   * helper creates.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  /**
   * Empty; columns and tables are added by updateSchema probes instead of version steps.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  // Opens the bundled database and attaches the user database to it as userDB
  public SQLiteDatabase openDataBase2(final Context context) {

    // Joins the tcmDatabase string, the literal 2.2.9 and the extension string. This name is
    // assembled here and is not read from databaseName.
    String dbName = context.getString(R.string.tcmDatabase);
    dbName = dbName.concat("2.2.9");
    dbName = dbName.concat(context.getString(R.string.database_extension));
    String db_path = DatabaseHelper.dbDirectory + dbName;
    // The debug log is controlled by AppUtils.debugEnabled, not by this class's debugLogging flag.
    if(AppUtils.debugEnabled == true) {
      Log.d("DBH:openDataBase()", db_path + " opened.");
    }

    // The flags contain neither OPEN_READONLY nor CREATE_IF_NECESSARY, so the file opens
    // read-write and must already exist; otherwise openDatabase throws SQLiteException.
    // NO_LOCALIZED_COLLATORS skips setting up the LOCALIZED collator.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(db_path, null,
        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    // Limits this connection's page cache to 50 pages.
    db.execSQL("PRAGMA cache_size = 50");

    // Built from userDbDirectory plus the resource string read again here, which is the same
    // string the constructor stored in userDatabaseName.
    String user_db_path = DatabaseHelper.userDbDirectory + context.getString(R.string.tcmUserDatabase);
    // The path is quoted as a string literal. SQLite creates an empty file if none exists at that
    // path. After this, user tables are reached as userDB.table, which every step of updateSchema
    // depends on.
    db.execSQL("ATTACH \"" + user_db_path + "\" AS userDB");
    if(AppUtils.debugEnabled == true) {
      Log.d("DBH:openDataBase()", user_db_path + " ATTACHed.");
    }
    // The caller owns this connection. The helper's close() does not close it, because it was not
    // opened through getReadableDatabase or getWritableDatabase.
    return db;
  }

  /**
   * Only delegates to SQLiteOpenHelper, which closes the connection opened by getReadableDatabase
   * or getWritableDatabase.
   */
  @Override
  public synchronized void close() {
    super.close();
  }

  /**
   * Needs a connection with userDB attached, as returned by openDataBase2, since every probe and
   * change names userDB. Each step is a no-op when its element exists, so the whole method can run
   * on every start. Order matters where a table is created and later altered: pulsediag,
   * txprotocol and tcmnutrition are created without some columns that later steps then add.
   */
  public void updateSchema(SQLiteDatabase db) {

    // MAX over a column returns a single row, but only whether the probe compiles decides the
    // outcome; the value is never read.
    ensureSchemaElement("SELECT MAX(showEnglishInPointList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showEnglishInPointList INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showEnglishInTungList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showEnglishInTungList INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showPointChineseCharInList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showPointChineseCharInList INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(showTungChineseCharInList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showTungChineseCharInList INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(showFormulaChineseCharInList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showFormulaChineseCharInList INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(showChangeInNetworkStatus) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showChangeInNetworkStatus INTEGER NOT NULL DEFAULT 0",
        db );

    // SQLite requires a non-null constant default when adding a NOT NULL column, so existing rows
    // receive this literal timestamp.
    ensureSchemaElement("SELECT MAX(initialTimeStamp) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN initialTimeStamp TIMESTAMP NOT NULL DEFAULT '1900-01-01 12:00:00'",
        db );

    ensureSchemaElement("SELECT MAX(showPointMeridians) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showPointMeridians INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showAdjacentPointMeridians) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showAdjacentPointMeridians INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(alwaysShowAnswers) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN alwaysShowAnswers INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(usePulseDiagImages) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usePulseDiagImages INTEGER NOT NULL DEFAULT 1",
        db );

    // Stores a comma-separated index list as text. buildInClause turns a list of this form into an
    // SQL IN list, e.g. '0,2' becomes IN (0,2).
    ensureSchemaElement("SELECT MAX(pulseDiagSearch) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN pulseDiagSearch text NOT NULL DEFAULT '0,2'",
        db );

    ensureSchemaElement("SELECT MAX(searchPulseDiag) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN searchPulseDiag INTEGER NOT NULL  DEFAULT 1",
        db );

    // A COUNT(*) probe fails with 'no such table' only when the table is absent. An empty table
    // returns 0 and is left untouched.
    ensureSchemaElement("SELECT COUNT(*) FROM userDB.pulsediag",
        "CREATE TABLE userDB.pulsediag (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, pinyin VARCHAR, alternate_names VARCHAR, category VARCHAR, description TEXT, sensation TEXT, indications TEXT, left_cun TEXT, left_guan TEXT, left_chi TEXT, right_cun TEXT, right_guan TEXT, right_chi TEXT, bilateral_cun TEXT, bilateral_guan TEXT, bilateral_chi TEXT, combinations TEXT, notes TEXT);",
        db );

    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.auricular",
        "ALTER TABLE userDB.auricular ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.materiamedica",
        "ALTER TABLE userDB.materiamedica ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.mastertung",
        "ALTER TABLE userDB.mastertung ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.pointslocation",
        "ALTER TABLE userDB.pointslocation ADD COLUMN alt_image VARCHAR",
        db );

    // Runs after pulsediag may have been created above, and that CREATE lacks alt_image, so a
    // newly made table also gets the column here.
    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.pulsediag",
        "ALTER TABLE userDB.pulsediag ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.wristankle",
        "ALTER TABLE userDB.wristankle ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(useNonAndroidMarket) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useNonAndroidMarket INTEGER NOT NULL DEFAULT 0",
        db );

    // Creates the table only when it is missing; an existing table with different columns is not
    // adjusted by this step.
    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.formulascategory",
        "CREATE TABLE userDB.formulascategory (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, desc VARCHAR, formulas VARCHAR)", db );


    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.herbcategory",
        "CREATE TABLE userDB.herbcategory (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, desc VARCHAR, herbs VARCHAR)", db );


    ensureSchemaElement("SELECT MAX(useHomeAsFavorite) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useHomeAsFavorite INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(useTraditionCharacters) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useTraditionCharacters INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(hideLeftRightArrows) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN hideLeftRightArrows INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showNCCAOMHerbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showNCCAOMHerbs INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showNCCAOMFormulas) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showNCCAOMFormulas INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showCABHerbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showCABHerbs INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showCABFormulas) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showCABFormulas INTEGER NOT NULL DEFAULT 0",
        db );

    // Colors are stored as signed ARGB ints. An alpha of FF sets the sign bit, so Integer.toString
    // yields a negative literal: Color.BLUE (0xFF0000FF) becomes -16776961 and Color.BLACK
    // (0xFF000000) becomes -16777216.
    ensureSchemaElement("SELECT MAX(coldherbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN coldherbs INTEGER NOT NULL DEFAULT " + Integer.toString(Color.BLUE),
        db );

    ensureSchemaElement("SELECT MAX(coolherbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN coolherbs INTEGER NOT NULL DEFAULT " + Integer.toString(0xFF35E4FF),
        db );

    ensureSchemaElement("SELECT MAX(neutralherbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN neutralherbs INTEGER NOT NULL DEFAULT " + Integer.toString(Color.WHITE),
        db );

    ensureSchemaElement("SELECT MAX(warmherbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN warmherbs INTEGER NOT NULL DEFAULT " + Integer.toString(0xFFDF7E00),
        db );

    ensureSchemaElement("SELECT MAX(hotherbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN hotherbs INTEGER NOT NULL DEFAULT " + Integer.toString(Color.RED),
        db );

    ensureSchemaElement("SELECT MAX(useColoredHerbNames) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useColoredHerbNames INTEGER NOT NULL DEFAULT 0",
        db );

    // searches is never created in this method, so this probe and the other searches probes assume
    // the user file already has that table.
    ensureSchemaElement("SELECT MAX(scope) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN scope INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(allowQuickAdd) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN allowQuickAdd INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showNCCAOMPulses) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showNCCAOMPulses INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showCABPulses) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showCABPulses INTEGER NOT NULL DEFAULT 0",
        db );

    // A second pulsediag column absent from its CREATE above, so it is added to new and old tables
    // alike.
    ensureSchemaElement("SELECT MAX(req_state_board) FROM userDB.pulsediag",
        "ALTER TABLE userDB.pulsediag ADD COLUMN req_state_board INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.tongue",
        "CREATE TABLE userDB.tongue (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, source VARCHAR, type VARCHAR, indications VARCHAR, notes TEXT, alt_image VARCHAR)",
        db );

    ensureSchemaElement("SELECT MAX(searchTongueDiag) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN searchTongueDiag INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(tonguediagSearch) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN tonguediagSearch text NOT NULL DEFAULT '0,1'",
        db );


    // SQLite accepts mediumtext as a type name and gives it TEXT affinity because the name
    // contains TEXT.
    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.txprotocol",
        "CREATE TABLE userDB.txprotocol (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, description mediumtext, pulse mediumtext, tongue mediumtext, txdate VARCHAR, herbs mediumtext, auricular mediumtext, tung mediumtext, points mediumtext, formulas mediumtext, notes mediumtext, alt_image1 VARCHAR, alt_image2 VARCHAR, alt_image3 VARCHAR)",
        db );


    ensureSchemaElement("SELECT MAX(searchTxProtocols) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN searchTxProtocols INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(useTxProtocolsImages) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useTxProtocolsImages INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(txprotocolSearch) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN txprotocolSearch text NOT NULL DEFAULT '0,1,2,3,4,5,6,7'",
        db );

    ensureSchemaElement("SELECT MAX(commentary) FROM userDB.pointslocation",
        "ALTER TABLE userDB.pointslocation ADD COLUMN commentary mediumtext",
        db );

    ensureSchemaElement("SELECT MAX(num_random) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN num_random INTEGER NOT NULL DEFAULT 20",
        db );

    // An empty-string default satisfies NOT NULL for rows that existed before the column.
    ensureSchemaElement("SELECT MAX(origin) FROM userDB.formulas",
        "ALTER TABLE userDB.formulas ADD COLUMN origin mediumtext NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement("SELECT MAX(identifyModifiedRecords) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN identifyModifiedRecords INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(pulseDiagDisplayName) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN pulseDiagDisplayName INTEGER NOT NULL DEFAULT 2",
        db );

    ensureSchemaElement("SELECT MAX(uselinear) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN uselinear INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(list_detail_fontchoice) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN list_detail_fontchoice INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(tvBackground) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN tvBackground INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(tvForeground) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN tvForeground INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(dmlocation) FROM userDB.pointslocation",
        "ALTER TABLE userDB.pointslocation ADD COLUMN dmlocation mediumtext NOT NULL DEFAULT ''",
        db );

    // A VARCHAR level stored as text, separate from the integer dbupdatelevel column added further
    // down.
    ensureSchemaElement("SELECT MAX(updatedDbLevel) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN updatedDbLevel VARCHAR NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement("SELECT COUNT(*) FROM userDB.favorites",
        "CREATE TABLE userDB.favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER, name VARCHAR, items VARCHAR, inuse INTEGER)",
        db );

    ensureSchemaElement("SELECT MAX(favoriteSyncTS) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN favoriteSyncTS timestamp NOT NULL DEFAULT '1900-01-01 12:00:00'",
        db );

    ensureSchemaElement("SELECT MAX(favoriteTung) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN favoriteTung mediumtext NOT NULL DEFAULT ''",
        db );


    ensureSchemaElement("SELECT MAX(useDiagnosisFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useDiagnosisFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(useFormulaFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useFormulaFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(useHerbFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useHerbFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(usePointsFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usePointsFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(useTungFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useTungFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(showJapanesePointName) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showJapanesePointName INTEGER NOT NULL DEFAULT 1",
        db );


    ensureSchemaElement("SELECT MAX(showPointKoreanCharInList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showPointKoreanCharInList INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showTungKoreanCharInList) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showTungKoreanCharInList INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(searchScope) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchScope INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(dbupdatelevel) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN dbupdatelevel INTEGER NOT NULL DEFAULT 0",
        db );


    ensureSchemaElement("SELECT MAX(searchTcmNutrition) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN searchTcmNutrition INTEGER NOT NULL  DEFAULT 1",
        db );

    // Created without alt_image, which the step further down adds.
    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.tcmnutrition",
        "CREATE TABLE userDB.tcmnutrition (_id INTEGER PRIMARY KEY AUTOINCREMENT, food VARCHAR, temp VARCHAR, taste VARCHAR, channels VARCHAR, category TEXT, effect TEXT, acidity TEXT, conditions TEXT, nutrients TEXT, notes TEXT);",
        db );

    ensureSchemaElement("SELECT MAX(useTcmNutritionFavorites) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN useTcmNutritionFavorites INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement("SELECT MAX(favoriteTcmNutrition) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN favoriteTcmNutrition mediumtext NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement("SELECT MAX(tcmnutritionSearch) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN tcmnutritionSearch text NOT NULL DEFAULT '0,1,2,3,4,5,6'",
        db );

    ensureSchemaElement("SELECT MAX(attributes) FROM userDB.pointslocation",
        "ALTER TABLE userDB.pointslocation ADD COLUMN attributes mediumtext NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement("SELECT MAX(mainMenu) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN mainMenu INTEGER NOT NULL DEFAULT " + Integer.toString(Color.LTGRAY),
        db );

    ensureSchemaElement("SELECT MAX(mainMenuText) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN mainMenuText INTEGER NOT NULL DEFAULT " + Integer.toString(Color.BLACK),
        db );

    ensureSchemaElement("SELECT MAX(list) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN list INTEGER NOT NULL DEFAULT " + Integer.toString(0XFFECECFA),
        db );

    ensureSchemaElement("SELECT MAX(listText) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN listText INTEGER NOT NULL DEFAULT " + Integer.toString(Color.BLACK),
        db );

    ensureSchemaElement("SELECT MAX(listHeader) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN listHeader INTEGER NOT NULL DEFAULT " + Integer.toString(0XFFCCCCCC),
        db );

    ensureSchemaElement("SELECT MAX(listHeaderText) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN listHeaderText INTEGER NOT NULL DEFAULT " + Integer.toString(0XFF000000),
        db );

    ensureSchemaElement("SELECT MAX(editDetail) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN editDetail INTEGER NOT NULL DEFAULT " + Integer.toString(0xFFCCCCFF),
        db );

    ensureSchemaElement("SELECT MAX(editDetailText) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN editDetailText INTEGER NOT NULL DEFAULT " + Integer.toString(Color.BLACK),
        db );

    ensureSchemaElement("SELECT MAX(editDetailHeader) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN editDetailHeader INTEGER NOT NULL DEFAULT " + Integer.toString(0XFFFBFADC),
        db );

    ensureSchemaElement("SELECT MAX(editDetailHeaderText) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN editDetailHeaderText INTEGER NOT NULL DEFAULT " + Integer.toString(0XFF000000),
        db );

    ensureSchemaElement("SELECT MAX(imageAdjust) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN imageAdjust INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(camlocationtop) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN camlocationtop INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(showOnlyTungNames) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN showOnlyTungNames INTEGER NOT NULL  DEFAULT 0",
        db );

    // Added after txprotocol may have been created above without it. With TEXT affinity the
    // default 0 is stored as the text '0'.
    ensureSchemaElement("SELECT MAX(additional_fields) FROM userDB.txprotocol",
        "ALTER TABLE userDB.txprotocol ADD COLUMN additional_fields MEDIUMTEXT NOT NULL  DEFAULT 0",
        db );

    // Completes the tcmnutrition table created above, whose CREATE lacks this column.
    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.tcmnutrition",
        "ALTER TABLE userDB.tcmnutrition ADD COLUMN alt_image VARCHAR",
        db );


    ensureSchemaElement("SELECT MAX(searchbyfield) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchbyfield INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(searchtable) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchtable INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(searchfield) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchfield INTEGER NOT NULL DEFAULT 0",
        db );

    // The NOT NULL columns here have no defaults, so every insert into waa must supply zone,
    // anatomy, dermatome and notes.
    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.waa",
        "CREATE TABLE userDB.waa ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "zone varchar(10) NOT NULL, "
            + "location text, "
            + "position text, "
            + "tips text, "
            + "anatomy varchar(255) NOT NULL, "
            + "dermatome varchar(80) NOT NULL, "
            + "indications text, "
            + "extra_indications text, "
            + "combinations text, "
            + "attributes text, "
            + "reinforcements text, "
            + "primary_use text, "
            + "notes mediumtext NOT NULL)",
        db );

    // waa is created above without alt_image, which WaaDetailFragment saves; older files get it here.
    ensureSchemaElement("SELECT MAX(alt_image) FROM userDB.waa",
        "ALTER TABLE userDB.waa ADD COLUMN alt_image VARCHAR",
        db );

    ensureSchemaElement("SELECT MAX(usableAuricular) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableAuricular text NOT NULL DEFAULT '0,1,2,3,4'",
        db );

    ensureSchemaElement("SELECT MAX(usableDiagnosis) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableDiagnosis text NOT NULL DEFAULT '0,1,2,3,4,5,6'",
        db );

    // Default lists count up from 0; each list's length differs by table, e.g. 14 entries for
    // formulas and 20 for herbs.
    ensureSchemaElement("SELECT MAX(usableFormulas) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableFormulas text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10,11,12,13'",
        db );

    ensureSchemaElement("SELECT MAX(usableHerbs) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableHerbs text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19'",
        db );

    ensureSchemaElement("SELECT MAX(usablePoints) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usablePoints text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10,11,12'",
        db );

    ensureSchemaElement("SELECT MAX(usablePulseDiag) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usablePulseDiag text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17'",
        db );

    ensureSchemaElement("SELECT MAX(usableSixChannels) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableSixChannels text NOT NULL DEFAULT '0,1,2,3,4,5,6'",
        db );

    ensureSchemaElement("SELECT MAX(usableTcmNutrition) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableTcmNutrition text NOT NULL DEFAULT '0,1,2,3,4,5,6'",
        db );

    ensureSchemaElement("SELECT MAX(usableTongueDiag) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableTongueDiag text NOT NULL DEFAULT '0,1,2,3'",
        db );

    ensureSchemaElement("SELECT MAX(usableTung) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableTung text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8'",
        db );

    ensureSchemaElement("SELECT MAX(usableTxProtocols) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableTxProtocols text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10'",
        db );

    ensureSchemaElement("SELECT MAX(usableWristAnkle) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableWristAnkle text NOT NULL DEFAULT '0,1,2,3,4,5,6,7,8,9,10,11,12'",
        db );

    // Adds to txprotocol a column its CREATE above lacks, so both new and older tables end up with
    // it.
    ensureSchemaElement("SELECT MAX(wristankle) FROM userDB.txprotocol",
        "ALTER TABLE userDB.txprotocol ADD COLUMN wristankle mediumtext",
        db );

    ensureSchemaElement("SELECT MAX(pointDisplayName) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN pointDisplayName INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(tungDisplayName) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN tungDisplayName INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(usableScalp) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN usableScalp text NOT NULL DEFAULT '0,1,2,3'",
        db );

    // area and notes are NOT NULL without defaults, so inserts must provide them; alt_image is
    // already part of this CREATE.
    ensureSchemaElement( "SELECT COUNT(*) FROM userDB.scalp",
        "CREATE TABLE userDB.scalp (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, area varchar(50) NOT NULL,"
            + "location text,indication text,notes mediumtext NOT NULL,alt_image text)",
        db );

    // This probe has no MAX. Only whether the statement compiles matters, so selecting the raw
    // column works the same way.
    ensureSchemaElement( "SELECT searchScalp FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN searchScalp INTEGER NOT NULL DEFAULT 1",
        db );

    ensureSchemaElement( "SELECT scalpSearch FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN scalpSearch text NOT NULL DEFAULT '0,1,2,3'",
        db );


    ensureSchemaElement( "SELECT searchfieldindexes FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchfieldindexes text NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement( "SELECT searchstrings FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchstrings text NOT NULL DEFAULT ''",
        db );

    ensureSchemaElement( "SELECT multifield FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN multifield INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement( "SELECT wholewords FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN wholewords INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(searchbypoint) FROM userDB.searches",
        "ALTER TABLE userDB.searches ADD COLUMN searchbypoint INTEGER NOT NULL DEFAULT 0",
        db );

    ensureSchemaElement("SELECT MAX(retainListPosition) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN retainListPosition INTEGER NOT NULL DEFAULT 0",
        db );

    // A new settings column must be added as a further probe-and-change pair, since earlier steps
    // are skipped once their elements exist.
    ensureSchemaElement("SELECT MAX(allowSearchPopup) FROM userDB.settings",
        "ALTER TABLE userDB.settings ADD COLUMN allowSearchPopup INTEGER NOT NULL DEFAULT 1",
        db );
  }

  // Runs the probe query; if the column or table is missing, applies the schema change
  private void ensureSchemaElement(String sql, String sqlAlter, SQLiteDatabase db) {
    // rawQuery compiles the statement at once, so an unknown column or table fails here before any
    // row is read. The cursor is closed at once because only success matters.
    try {
      db.rawQuery( sql, null).close();
      } catch (SQLException s) {
      // Only messages naming a missing column or table trigger the change. Any other SQLException
      // passes silently, so that element is skipped without a log.
      if( (s.getMessage().indexOf("no such column")  >= 0) ||
          (s.getMessage().indexOf("no such table") >= 0) ){
        try {
          // A failed change is logged and not rethrown, so updateSchema moves on to the next step.
          // Both log lines quote the probe text, not the change.
          db.execSQL(sqlAlter);
          Log.i("DBH:doUpdateDatabase()", "Successfully added " + sql);
        } catch (SQLException ex) {
          DatabaseHelper.logSqlException(ex);
          Log.i("DBH:doUpdateDatabase()", "Failed adding " + sql);
        }
      }
    }
  }

  /**
   * Builds "." + tablename + "." + columnname + " IN (" + values + ")". The result begins with a
   * dot, so any qualifying name must be placed before it. Values are copied as given, not quoted
   * or trimmed. Example: ("settings", "x", "0,2") gives .settings.x IN (0,2). An empty indexes
   * string splits into one empty value and gives .settings.x IN ().
   */
  public static String buildInClause(String tablename, String columnname, String indexes) {
    StringBuffer clause = new StringBuffer( "." + tablename + "." + columnname + " IN (");
    String[] values = indexes.split(",");
    // Puts a comma before every value except the first.
    boolean first = true;

    for( int i=0; i < values.length; i++ ) {
      if( !first)
        clause.append("," + values[i]);
      else {
        clause.append(values[i]);
        first = false;
      }
    }
    clause.append( ')');
    return clause.toString();
  }

  /**
   * Reads column 0 of the first row. It returns 0 when the query yields no rows or fails (after
   * logging), so a failure looks the same as a stored 0; queryIntOrNegative avoids that.
   */
  public static int queryInt( String sql, SQLiteDatabase db ) {
    Cursor tempCursor = null;
    int retval = 0;
    try {
      tempCursor = (SQLiteCursor) db.rawQuery( sql, null);
      if( tempCursor.moveToFirst())
        retval = tempCursor.getInt( 0 );
    } catch (SQLException s) {
      DatabaseHelper.logSqlException(s);
    } catch (Exception e) {
      DatabaseHelper.logException(e);
    } finally {
      // Runs in finally, so the cursor is released after both success and failure.
      if( tempCursor != null )
        if( !tempCursor.isClosed() )
          tempCursor.close();
    }
    return retval;
  }


  /**
   * Builds prefix_sql + " " + table + column + "=? ", joining table and column with no separator,
   * so one of them must carry the dot. Example: prefix "SELECT _id FROM herbs WHERE", table
   * "herbs." and column "name" give "SELECT _id FROM herbs WHERE herbs.name=? ". It returns
   * AppUtils.notFound when no row matches or the query fails.
   */
  public static int queryIntEquals(String prefix_sql, String table, String column, String item, SQLiteDatabase db ) {

    String sql;
    int retval = AppUtils.notFound;
    sql = prefix_sql + " " + table + column + "=? ";
    Cursor tempCursor = null;

        try {
            // item is bound as a parameter, not spliced into the SQL. String.valueOf turns a null
            // item into the text "null", which is then matched as a string.
            tempCursor = (SQLiteCursor) db.rawQuery(sql, new String[] { String.valueOf(item) });
            if (tempCursor.moveToFirst())
                retval = tempCursor.getInt(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            DatabaseHelper.logException(e);
        } finally {
            if (tempCursor != null)
                if (!tempCursor.isClosed())
                    tempCursor.close();
        }

    return( retval );
  }


  /**
   * Same shape as queryIntEquals with a second condition. column2 is compared to itemno, which is
   * appended as a literal number, while item stays bound. Example: table "f.", column "name",
   * column2 "type" and itemno 3 add " AND f.type=3".
   */
  public static int queryIntEqualsAnd(String prefix_sql, String table, String column, String item,
                                      String column2, int itemno, SQLiteDatabase db)
  {

    String  sql;
    int retval = AppUtils.notFound;
    sql = prefix_sql + " " + table + column + "=? AND " + table + column2 + "=" + itemno;
    Cursor tempCursor = null;

        try {
            tempCursor = (SQLiteCursor) db.rawQuery(sql, new String[] { String.valueOf(item) });
            if (tempCursor.moveToFirst())
                retval = tempCursor.getInt(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            DatabaseHelper.logException(e);
        } finally {
            if (tempCursor != null)
                if (!tempCursor.isClosed())
                    tempCursor.close();
        }

    return( retval );
  }

  // Runs the prefix sql for the given _id and reports whether the first column of the first row is non-zero
  public static boolean existsById( String prefix_sql, int itemno, SQLiteDatabase db) {

    String sql;
    boolean retval = false;
    // prefix_sql must stop before any WHERE, because " WHERE _id=" is appended. Example: "SELECT
    // COUNT(*) FROM userDB.herbs" with 5 gives "SELECT COUNT(*) FROM userDB.herbs WHERE _id=5".
    sql = prefix_sql + " " + "WHERE _id=" + Integer.toString( itemno );
    Cursor tempCursor = null;

        try {
            tempCursor = (SQLiteCursor) db.rawQuery(sql, null);
            if (tempCursor.moveToFirst()) {
                // No row, a zero value, or a failed query all give false.
                if (tempCursor.getInt(0) != 0)
                    retval = true;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            DatabaseHelper.logException(e);
        } finally {
            if (tempCursor != null)
                if (!tempCursor.isClosed())
                    tempCursor.close();
        }
    return ( retval );
  }

  /**
   * Creates a empty database on the system and rewrites it with your own
   * database.
   */
  public void createDataBase2() {

    // Records the step reached, for the Crashlytics report on a copy failure.
    String phase = "begin";
    // The two databases are handled independently. The user file is copied only when
    // checkUserDataBase2 finds it missing or unopenable, so an existing user file is never
    // overwritten here.
    boolean dbExists = checkDataBase2();
    if (!dbExists) {
      if (debugLogging) {

        Log.i("DBH:createDataBase()", "before this.getWritableDatabase()");

      }
      // By calling this method and empty database will be created into the default system path
      // of your application so we are going to be able to overwrite that database with our database.
      this.getReadableDatabase().close();

      // The copy replaces the empty file just created at databaseName's path. An IOException
      // becomes an unchecked Error that propagates; any other exception is only logged, leaving
      // whatever was written so far.
      try {
        if (debugLogging) {
          Log.i("DBH:createDataBase()", "before copyDataBase()");
          try {
            DatabaseHelper.logDirectoryContents("CDB",  DatabaseHelper.dbDirectory);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        phase = "copyDataBase";
        copyDataBase2();
        if (debugLogging) {
          Log.i("DBH:createDataBase()", "after copyDataBase()");
          DatabaseHelper.logDirectoryContents("CDB", DatabaseHelper.dbDirectory);
        }
      } catch (java.io.IOException e) {
        // Attaches the message and phase as Crashlytics keys before logging the exception, so the
        // report shows where the copy failed.
        Crashlytics.getInstance().core.setString("createDataBase()", e.getLocalizedMessage());
        Crashlytics.getInstance().core.setString("phase", phase);
        Crashlytics.getInstance().core.logException(e);
        throw new Error("Error copying database");
      } catch (Exception e) {
        DatabaseHelper.logException(e);
      }
    } else {
      Log.i("DBH:createDataBase()", "database exists");
    }

    // Checked after the bundled step whatever its outcome, including after a logged non-IO
    // failure.
    dbExists = checkUserDataBase2();
    if (!dbExists) {
      if (debugLogging) {
        Log.i("DBH:createDataBase()", "before userDB this.getWritableDatabase()");
        DatabaseHelper.logDirectoryContents("CDB", DatabaseHelper.dbDirectory);
      }

      // By calling this method and empty database will be created into the default system path
      // of your application so we are going to be able to overwrite that database with our database.
      this.getWritableDatabase().close();

      // The getWritableDatabase call above opens the helper's own databaseName file, not the user
      // file; copyUserDataBase2 then creates the user file itself.
      try {
        if (debugLogging) {
          Log.i("DBH:createDataBase()", "before copyUserDataBase()");
          DatabaseHelper.logDirectoryContents("CDB", DatabaseHelper.dbDirectory);
        }
        phase = "copyDataBase";
        copyUserDataBase2();
        if (debugLogging) {
          Log.i("DBH:createDataBase()", "after copyUserDataBase()");
          DatabaseHelper.logDirectoryContents("CDB", DatabaseHelper.dbDirectory);
        }
      } catch (java.io.IOException e) {
        Crashlytics.getInstance().core.setString("createDataBase()", e.getLocalizedMessage());
        Crashlytics.getInstance().core.setString("phase", phase);
        Crashlytics.getInstance().core.logException(e);
        throw new Error("Error copying User database");
      } catch (Exception e) {
        DatabaseHelper.logException(e);
      }
    } else {
      Log.i("DBH:createDataBase()", "user database exists");
    }
  }

  /**
   * Check if the database already exist to avoid re-copying the file each time you open the application.
   * @return true if it exists, false if it doesn't
   */
  private boolean checkDataBase2()
  {
    SQLiteDatabase checkDB = null;

    // Points to the same absolute file as getDatabasePath(databaseName), since dbDirectory was
    // derived from it.
    String myPath = DatabaseHelper.dbDirectory + DatabaseHelper.databaseName;
    try {
        File checkPath = new File(myPath);
        // Opening the file tests that it is a readable SQLite database. A corrupt or non-database
        // file throws SQLiteException and sends control to the cleanup below.
        if (checkPath.exists() && !checkPath.isDirectory())
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        // We check for the existence of the database in the data directory
        File testDB = this.context.getDatabasePath(DatabaseHelper.databaseName);
        // On this path the answer is plain existence, so a directory at that path also counts as
        // present, even though it was never opened.
        boolean testDBResult = testDB.exists();
        if (checkDB != null) {
          checkDB.close();
        }
        return testDBResult;

    } catch (SQLiteException e) {
      // remove all existing previous versions of the database
      String tcmDatabaseName = this.context.getString(R.string.tcmDatabase);
      // After a failed open, every file in the directory whose name contains the tcmDatabase
      // string is deleted. Control then falls through to return false, so createDataBase2 copies a
      // fresh file.
      File checkPath = new File( DatabaseHelper.dbDirectory );
      if( checkPath.isDirectory() ) {
        File[] files = checkPath.listFiles();
        for( File f: files) {
          if( f.getName().indexOf(tcmDatabaseName) >= 0 ) {
            Log.d("DBH:checkDatabase()", "Removing " + f.getName());
            try {
              // File.delete signals most failures by returning false, which is not checked; only a
              // SecurityException is logged.
              f.delete();
            } catch( SecurityException se ) {
              Log.e("DBH:checkDatabase()", "Error deleting old DB - " + se.getLocalizedMessage());
            }
          }
        }
      }
    } catch (Exception e) {
        DatabaseHelper.logException(e);
    }

    // Reached only after an exception. checkDB is null whenever the open itself failed, so this
    // logs DOESN'T EXIST and returns false.
    if (checkDB != null) {
      checkDB.close();
    }
    String result = myPath;
    result = result.concat(checkDB != null ? " EXISTS" : " DOESN'T EXIST");
    Log.d("DBH:checkDataBase()", result);
    return checkDB != null ? true : false;
  }

  /**
   * Returns true only when the user file exists, is not a directory and opens as SQLite. Unlike
   * checkDataBase2, a failed open only logs and deletes nothing.
   */
  private boolean checkUserDataBase2()
  {
    SQLiteDatabase checkDB = null;

    String myPath = DatabaseHelper.userDbDirectory + DatabaseHelper.userDatabaseName;
    // Lists the directory on every call, whatever the value of debugLogging.
    logDirectoryContents("CUDB", DatabaseHelper.userDbDirectory);

    try {
      File checkPath = new File(myPath);
      if ( checkPath.exists() && !checkPath.isDirectory() )
        checkDB = SQLiteDatabase.openDatabase(myPath, null,
            SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    } catch (SQLiteException e) {
      DatabaseHelper.logSqlException(e);
    } catch (Exception e) {
      DatabaseHelper.logException(e);
    }

    if (checkDB != null) {
      checkDB.close();
    }
    String result = myPath;
    result = result.concat(checkDB != null ? " EXISTS" : " DOESN'T EXIST");
    Log.d("DBH:checkUserDataBase()", result );
    return checkDB != null ? true : false;
  }

  /**
   * Logs the caller label, the path, then each entry's name and byte size. A path that is not a
   * directory logs only the first two lines, and any exception is logged, not thrown.
   */
  public static void logDirectoryContents(String from, String path) {
    try {
      Log.d("DB_DIR: from", from);
      Log.d("DB_DIR: path", path);
      File directory = new File(path);
      if( directory.isDirectory()) {
        File[] files = directory.listFiles();
        for (File f: files) {
          Log.d("DB_DIR: name", f.getName());
          Log.d("DB_DIR: size", Long.toString(f.getAbsoluteFile().length()));
        }
      }
    } catch (Exception e) {
      DatabaseHelper.logException(e);
    }
  }

  /**
   * Copies the bundled database, stored as several raw resource parts, to the
   * database path, from where it can be accessed and handled.
   * This is done by transferring bytestream.
   * */
  private void copyDataBase2() throws IOException {

    OutputStream os = null;

    try {
      Log.d("DBH:copyDataBase()", "Outputting to " + this.context.getDatabasePath(DatabaseHelper.databaseName));
      // FileOutputStream truncates by default, so this replaces the empty file made by
      // getReadableDatabase instead of appending to it.
      os = new FileOutputStream( this.context.getDatabasePath(DatabaseHelper.databaseName) );
    } catch (FileNotFoundException e ) {
      Log.e("DBH:copyDataBase()", e.getLocalizedMessage());
    } catch (Exception e) {
      DatabaseHelper.logException(e);
    }

    InputStream is = null;
    // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends each loop.
    byte[] buffer = new byte[1024];
    int res = 0;
    is = this.context.getResources().openRawResource( R.raw.dbfileaa);
    // The raw parts aa, ab, ac and ad are written in that order into one output stream. Changing
    // the order or dropping a part changes the bytes, and the result would not open as the
    // expected database.
    while( (res = is.read( buffer )) > 0 ) {
      if( res > 0)
        os.write( buffer, 0, res );
    }
    // Each part is closed before the next is opened, so only one resource stream is open at a
    // time.
    is.close();
    is = this.context.getResources().openRawResource( R.raw.dbfileab);
    while( (res = is.read( buffer )) > 0 ) {
      if( res > 0)
        os.write( buffer, 0, res );
    }
    is.close();
    is = this.context.getResources().openRawResource( R.raw.dbfileac);
    while( (res = is.read( buffer )) > 0 ) {
      if( res > 0)
        os.write( buffer, 0, res );
    }
    is.close();
    is = this.context.getResources().openRawResource( R.raw.dbfilead);
    while( (res = is.read( buffer )) > 0 ) {
      if( res > 0)
        os.write( buffer, 0, res );
    }
    is.close();

    //Close the streams
    if( os != null )
      os.close();


    // Logged only after all four parts have been written and the output closed.
    Log.d("DBH:copyDataBase()", this.context.getDatabasePath(DatabaseHelper.databaseName) + " copied.");
  }

  /**
   * Copies the asset named by userDatabaseName byte for byte to getDatabasePath of the same name.
   * A missing asset makes open throw FileNotFoundException, an IOException, which createDataBase2
   * turns into an Error.
   */
  private void copyUserDataBase2() throws IOException {

    // Open your local db as the input stream
    InputStream myInput = this.context.getAssets().open(DatabaseHelper.userDatabaseName);

    Log.d("DBH:copyUserDataBase()", "Outputting to " + this.context.getDatabasePath(DatabaseHelper.userDatabaseName));
    OutputStream myOutput = new FileOutputStream( this.context.getDatabasePath(DatabaseHelper.userDatabaseName));

    byte[] buffer = new byte[1024];
    int length;
    // The same chunked copy as copyDataBase2, from a single source stream.
    while ((length = myInput.read(buffer)) > 0) {
      myOutput.write(buffer, 0, length);
    }

    //Close the streams
    myOutput.flush();
    myOutput.close();

    myInput.close();
    Log.d("DBH:copyUserDataBase()", this.context.getDatabasePath(DatabaseHelper.userDatabaseName) + " copied." );
  }



  /**
   * Like queryInt, but -1 marks no row or a failed query, so a stored 0 stays distinguishable.
   */
  public static int queryIntOrNegative( String sql, SQLiteDatabase db ) {
    Cursor tempCursor = null;
    int retval = -1;
    try {
      tempCursor = db.rawQuery( sql,   null);
      if( tempCursor.moveToFirst())
        retval = tempCursor.getInt( 0 );
    } catch (SQLException s) {
      DatabaseHelper.logSqlException(s);
    } catch (Exception e) {
      DatabaseHelper.logException(e);
    } finally {
      if( tempCursor != null )
        if( !tempCursor.isClosed() )
          tempCursor.close();
    }
    return retval;
  }

  /**
   * Logs a header, the message, then each cause in the chain from outermost to innermost. A null
   * argument logs only the header.
   */
  public static void logSqlException(SQLException e) {

    Log.e("processSQLException", "\n*** SQLException caught ***\n");
    if( e != null ) {
      Log.e("processSQLException", "Message:  " + e.getMessage() );
      Log.e("processSQLException", "");

      Throwable t = e.getCause();
      // Stops when getCause returns null, at the root of the chain.
      while( t != null ) {
        Log.e("processSQLException", "Cause:" + t);
        t = t.getCause();
      }
    }
  }

  /**
   * The id of the row whose column equals item, as queryIntEquals, or AppUtils.notFound.
   */
  public static int findRecordId(String prefix_sql, String table, String column, String item, SQLiteDatabase db) {
    return queryIntEquals(prefix_sql, table, column, item, db);
  }

  /**
   * Same query and result as findRecordId; both pass their arguments unchanged to queryIntEquals.
   */
  public static int findRowId(String prefix_sql, String table, String column, String item, SQLiteDatabase db) {
    return queryIntEquals(prefix_sql, table, column, item, db);
  }

  /**
   * The highest id the query returns, 0 for an empty table.
   */
  public static int queryMaxId(String sql, SQLiteDatabase db) {
    return queryInt(sql, db);
  }

  /**
   * Delegates to existsById, so prefix_sql must not contain its own WHERE clause.
   */
  public static boolean recordExists(String prefix_sql, int itemno, SQLiteDatabase db) {
    return existsById(prefix_sql, itemno, db);
  }

  /**
   * Routes to logSqlException with the same output.
   */
  public static void logError(SQLException e) {
    logSqlException(e);
  }

  /**
   * Number of rows the query returns, or 0 when it fails. The cursor is closed on every path.
   */
  public static int queryCount(String sql, SQLiteDatabase db) {
    Cursor tempCursor = null;
    int retval = 0;
    try {
      tempCursor = db.rawQuery(sql, null);
      // getCount makes the cursor step through the whole result to count the rows. Only
      // SQLException is caught here; other exceptions reach the caller after the finally block
      // closes the cursor.
      retval = tempCursor.getCount();
    } catch (SQLException s) {
      DatabaseHelper.logSqlException(s);
    } finally {
      if (tempCursor != null && !tempCursor.isClosed())
        tempCursor.close();
    }
    return retval;
  }

  /**
   * Same layout as logSqlException under the processException tag, for any exception type.
   */
  public static void logException(Exception e) {

    Log.e("processException", "\n*** Exception caught ***\n" );
    if( e != null ) {
      Log.e("processException", "Message:  " + e.getMessage() );
      Log.e("processException", "" );

      Throwable t = e.getCause();
      while( t != null ) {
        Log.e("processException", "Cause:"+ t );
        t = t.getCause();
      }
    }
  }
}
