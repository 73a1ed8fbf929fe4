/*
 * Gives WardrobeDatabase its working Room backing. It describes twenty-four tables, creates and
 * drops them, checks an existing database file against that description, and hands out twenty-four
 * DAO objects that are each built once and then cached. createOpenHelper wires a RoomOpenHelper
 * delegate into the SQLite open helper, so table creation, schema validation and the onOpen setup
 * of mDatabase and the invalidation tracker run when the helper first opens the file. The same
 * table list appears in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, and it must stay identical in all of them. Each
 * DAO getter builds its object lazily under a lock on this instance and caches it in a volatile
 * field.
 */
package com.torlenor.wardrobe.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torlenor.wardrobe.data.dao.AppSettingsDao;
import com.torlenor.wardrobe.data.dao.AppSettingsDao_Impl;
import com.torlenor.wardrobe.data.dao.BodyDataDao;
import com.torlenor.wardrobe.data.dao.BodyDataDao_Impl;
import com.torlenor.wardrobe.data.dao.CalendarCoverDao;
import com.torlenor.wardrobe.data.dao.CalendarCoverDao_Impl;
import com.torlenor.wardrobe.data.dao.CalendarRemarkDao;
import com.torlenor.wardrobe.data.dao.CalendarRemarkDao_Impl;
import com.torlenor.wardrobe.data.dao.ClassDao;
import com.torlenor.wardrobe.data.dao.ClassDao_Impl;
import com.torlenor.wardrobe.data.dao.ColorDao;
import com.torlenor.wardrobe.data.dao.ColorDao_Impl;
import com.torlenor.wardrobe.data.dao.CurrencyDao;
import com.torlenor.wardrobe.data.dao.CurrencyDao_Impl;
import com.torlenor.wardrobe.data.dao.InspirationCollectionDao;
import com.torlenor.wardrobe.data.dao.InspirationCollectionDao_Impl;
import com.torlenor.wardrobe.data.dao.InspirationDao;
import com.torlenor.wardrobe.data.dao.InspirationDao_Impl;
import com.torlenor.wardrobe.data.dao.ItemBrandDao;
import com.torlenor.wardrobe.data.dao.ItemBrandDao_Impl;
import com.torlenor.wardrobe.data.dao.ItemDao;
import com.torlenor.wardrobe.data.dao.ItemDao_Impl;
import com.torlenor.wardrobe.data.dao.ItemLocationDao;
import com.torlenor.wardrobe.data.dao.ItemLocationDao_Impl;
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao;
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao_Impl;
import com.torlenor.wardrobe.data.dao.MatchItemDao;
import com.torlenor.wardrobe.data.dao.MatchItemDao_Impl;
import com.torlenor.wardrobe.data.dao.MatchRuleDao;
import com.torlenor.wardrobe.data.dao.MatchRuleDao_Impl;
import com.torlenor.wardrobe.data.dao.OccassionDao;
import com.torlenor.wardrobe.data.dao.OccassionDao_Impl;
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao;
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao_Impl;
import com.torlenor.wardrobe.data.dao.SizeDetailDefinitionDao;
import com.torlenor.wardrobe.data.dao.SizeDetailDefinitionDao_Impl;
import com.torlenor.wardrobe.data.dao.SubClassDao;
import com.torlenor.wardrobe.data.dao.SubClassDao_Impl;
import com.torlenor.wardrobe.data.dao.TagDao;
import com.torlenor.wardrobe.data.dao.TagDao_Impl;
import com.torlenor.wardrobe.data.dao.TagTypeDao;
import com.torlenor.wardrobe.data.dao.TagTypeDao_Impl;
import com.torlenor.wardrobe.data.dao.WardrobeDao;
import com.torlenor.wardrobe.data.dao.WardrobeDao_Impl;
import com.torlenor.wardrobe.data.dao.WearLogDao;
import com.torlenor.wardrobe.data.dao.WearLogDao_Impl;
import com.torlenor.wardrobe.data.dao.WeatherInfoDao;
import com.torlenor.wardrobe.data.dao.WeatherInfoDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of WardrobeDatabase. It holds the cached DAO instances and overrides the
 * RoomDatabase hooks that build the open helper and the invalidation tracker, clear the tables and
 * look up converters. The annotation silences unchecked and deprecation warnings for the whole
 * class, so any code added here gets no such warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WardrobeDatabase_Impl extends WardrobeDatabase {
  // Each DAO field starts null and is assigned at most once, by its getter near the end of the
  // class. Marking the field volatile makes the object written inside the synchronized block
  // visible to other threads. Those threads read the field on the fast path without taking the
  // lock.
  private volatile ItemDao _itemDao;

  private volatile WardrobeDao _wardrobeDao;

  private volatile ClassDao _classDao;

  private volatile SubClassDao _subClassDao;

  private volatile TagDao _tagDao;

  private volatile TagTypeDao _tagTypeDao;

  private volatile ItemLocationDao _itemLocationDao;

  private volatile ItemBrandDao _itemBrandDao;

  private volatile ColorDao _colorDao;

  private volatile WearLogDao _wearLogDao;

  private volatile MatchItemDao _matchItemDao;

  private volatile OccassionDao _occassionDao;

  // The settings DAO is cached like the others. The table it reads is not fixed here, but
  // DB_Settings carries a unique index on key alone, which any code writing settings has to
  // respect.
  private volatile AppSettingsDao _appSettingsDao;

  private volatile WeatherInfoDao _weatherInfoDao;

  private volatile MatchRuleDao _matchRuleDao;

  private volatile CurrencyDao _currencyDao;

  private volatile BodyDataDao _bodyDataDao;

  private volatile CalendarCoverDao _calendarCoverDao;

  private volatile CalendarRemarkDao _calendarRemarkDao;

  private volatile InspirationCollectionDao _inspirationCollectionDao;

  private volatile InspirationDao _inspirationDao;

  private volatile ItemLongWearPeriodDao _itemLongWearPeriodDao;

  private volatile SizeDetailDefinitionDao _sizeDetailDefinitionDao;

  // Last of the twenty-four cached DAO fields. Adding a table with its own DAO means adding a
  // field here, a getter at the end of the class and an entry in getRequiredTypeConverters. The
  // table itself also has to be added to each of the five table lists.
  private volatile SizeDetailCategoryConfigDao _sizeDetailCategoryConfigDao;

  // RoomDatabase calls this while it is being initialised to get the helper that owns the real
  // SQLite connection. The returned helper does not open the file here. The delegate below runs
  // only when something first asks the helper for a database.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 28 is the schema version handed to the delegate. RoomOpenHelper compares it with the version
    // stored in the file to choose between creating, migrating or simply opening. The two strings
    // passed after the delegate are the identity values RoomOpenHelper checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(28) {
      // Runs on a fresh file, and when a destructive migration has just dropped everything. Every
      // statement uses IF NOT EXISTS, so running it over tables that already exist leaves them and
      // their rows untouched.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // DB_Item has 39 columns, matching the 39 entries checked in onValidateSchema. Most
        // integer columns default to 0. quantity defaults to 1 and item_status defaults to 2, so a
        // row inserted without those columns gets 1 and 2. Changing any default here requires the
        // same change in the validation map, or opening the file will fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Item` (`globalOrder` INTEGER NOT NULL DEFAULT 0, `imgName` TEXT, `classID` INTEGER NOT NULL DEFAULT 0, `subClassID` INTEGER NOT NULL DEFAULT 0, `season` TEXT, `season_int` INTEGER NOT NULL DEFAULT 0, `color` TEXT, `location` INTEGER NOT NULL DEFAULT 0, `brand` INTEGER NOT NULL DEFAULT 0, `price` REAL NOT NULL DEFAULT 0.0, `size` TEXT, `sizeDetails` TEXT, `link` TEXT, `dateOfPurchase` INTEGER NOT NULL DEFAULT 0, `purchase_date` TEXT, `material` TEXT, `tags` TEXT, `remark` TEXT, `remarkImgs` TEXT, `extraImgNames` TEXT, `quantity` INTEGER NOT NULL DEFAULT 1, `trash` INTEGER NOT NULL DEFAULT 0, `trashTime` INTEGER NOT NULL DEFAULT 0, `memory` INTEGER NOT NULL DEFAULT 0, `match` TEXT, `inspiration` TEXT, `manualCount` INTEGER NOT NULL DEFAULT 0, `item_status` INTEGER NOT NULL DEFAULT 2, `archived_by_sold_status` INTEGER NOT NULL DEFAULT 0, `suitableTempEnabled` INTEGER NOT NULL DEFAULT 0, `suitableTempMin` INTEGER NOT NULL DEFAULT 0, `suitableTempMax` INTEGER NOT NULL DEFAULT 0, `wear_stats_mode` INTEGER NOT NULL DEFAULT 0, `rating` INTEGER NOT NULL DEFAULT 0, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // idx is NOT NULL with no default, so any raw INSERT into DB_Wardrobe that omits idx is
        // rejected. deleted defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Wardrobe` (`idx` INTEGER NOT NULL, `deleted` INTEGER NOT NULL DEFAULT 0, `systemKey` TEXT, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_Class differs from DB_SubClass in one respect: idx here has no default, while the
        // subclass table gives its idx DEFAULT 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Class` (`idx` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_SubClass` (`classID` INTEGER NOT NULL DEFAULT 0, `idx` INTEGER NOT NULL DEFAULT 0, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_Tag requires typeID, type and idx on every insert, because none of the three has a
        // default. The remaining columns follow the shared wardrobeID/ID/userID/createDate/name
        // tail seen in most tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Tag` (`typeID` INTEGER NOT NULL, `type` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_TagType` (`type` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_Location stores a parentID, default 0, next to the usual columns. The two indexes
        // that follow both lead with wardrobeID and parentID.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Location` (`parentID` INTEGER NOT NULL DEFAULT 0, `idx` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // Non-unique index on wardrobeID, parentID and idx. It serves lookups that filter on a
        // wardrobe and a parent and order or filter on idx. Duplicates of that triple are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DB_Location_wardrobeID_parentID_idx` ON `DB_Location` (`wardrobeID`, `parentID`, `idx`)");
        // Second non-unique index on the same prefix, ending in name instead of idx. Two locations
        // under one parent may share a name, because the index does not enforce uniqueness.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DB_Location_wardrobeID_parentID_name` ON `DB_Location` (`wardrobeID`, `parentID`, `name`)");
        // The pinyin column is nullable TEXT with no default. idx is again required on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Brand` (`pinyin` TEXT, `idx` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Color` (`hex` TEXT, `idx` INTEGER NOT NULL DEFAULT 0, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_WearLog requires itemID, diaryID, matchID and invisible on every insert. type and
        // sortIndex default to 0, so an insert that omits them stores 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_WearLog` (`itemID` INTEGER NOT NULL, `diaryID` INTEGER NOT NULL, `matchID` INTEGER NOT NULL, `date` TEXT, `weather` TEXT, `invisible` INTEGER NOT NULL, `relatedMatchID` TEXT, `type` INTEGER NOT NULL DEFAULT 0, `imageName` TEXT, `sortIndex` INTEGER NOT NULL DEFAULT 0, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_MatchItem puts ID first and gives defaults only to suitableTempEnabled,
        // suitableTempMin, suitableTempMax and rating. Every other NOT NULL column here, such as
        // globalOrder or trash, must be supplied on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_MatchItem` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userID` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `wardrobeID` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL, `globalOrder` INTEGER NOT NULL, `occassionIDs` TEXT, `occassionBitMask` INTEGER NOT NULL, `imgName` TEXT, `itemsInfo` TEXT, `contentBgInfo` TEXT, `season` TEXT, `season_int` INTEGER NOT NULL, `tags` TEXT, `remark` TEXT, `remarkImgs` TEXT, `relatedItemIDs` TEXT, `memory` INTEGER NOT NULL, `trash` INTEGER NOT NULL, `suitableTempEnabled` INTEGER NOT NULL DEFAULT 0, `suitableTempMin` INTEGER NOT NULL DEFAULT 0, `suitableTempMax` INTEGER NOT NULL DEFAULT 0, `rating` INTEGER NOT NULL DEFAULT 0)");
        // DB_Occassion stores a bitMask integer per row. It is NOT NULL with no default, as is
        // idx.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Occassion` (`idx` INTEGER NOT NULL, `bitMask` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_Settings has its own short layout: a key/value/type triple of nullable TEXT plus a
        // required wardrobeID. It has no userID, createDate or name columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Settings` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `value` TEXT, `type` TEXT, `wardrobeID` INTEGER NOT NULL)");
        // The unique index covers key alone, not wardrobeID. Two rows with the same key therefore
        // collide even if they belong to different wardrobes. Under SQLite's NULL handling,
        // several rows with a NULL key can still coexist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DB_Settings_key` ON `DB_Settings` (`key`)");
        // highTemp and lowTemp are REAL NOT NULL without defaults, so every weather row must carry
        // both values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Weather` (`date` TEXT, `highTemp` REAL NOT NULL, `lowTemp` REAL NOT NULL, `symbolName` TEXT, `condition` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // itemIDs, classIDs and subclassIDs are TEXT columns holding whatever encoding the DAO
        // writes. This class never reads their contents.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_MatchRule` (`itemIDs` TEXT, `classIDs` TEXT, `subclassIDs` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_Currency requires decimal_places and sort_order on insert. count defaults to 0. The
        // name_zh_cn, name_zh_tw and name_en columns sit beside the shared name column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Currency` (`code` TEXT, `symbol` TEXT, `name_zh_cn` TEXT, `name_zh_tw` TEXT, `name_en` TEXT, `decimal_places` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `count` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_BodyData` (`value` TEXT, `idx` INTEGER NOT NULL, `type` INTEGER NOT NULL, `systemKey` TEXT, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // DB_CalendarCover links a date to a wearLogID, with updatedAt defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_CalendarCover` (`date` TEXT, `wearLogID` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // The unique index on wardrobeID and date allows at most one cover row per date per
        // wardrobe. A second plain INSERT for the same pair fails with a constraint error. Rows
        // with a NULL date are not counted as duplicates by SQLite.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DB_CalendarCover_wardrobeID_date` ON `DB_CalendarCover` (`wardrobeID`, `date`)");
        // DB_CalendarRemark mirrors the cover table but stores free text in content instead of a
        // wear-log link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_CalendarRemark` (`date` TEXT, `content` TEXT, `updatedAt` INTEGER NOT NULL DEFAULT 0, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // Same per-wardrobe, per-date uniqueness as the cover table. Each date in a wardrobe holds
        // at most one remark row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DB_CalendarRemark_wardrobeID_date` ON `DB_CalendarRemark` (`wardrobeID`, `date`)");
        // The column order of DB_InspirationCollection starts with ID. Every integer is NOT NULL
        // without a default, so inserts must bind all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_InspirationCollection` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userID` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `name` TEXT, `wardrobeID` INTEGER NOT NULL, `idx` INTEGER NOT NULL)");
        // In DB_Inspiration, updatedAt, globalOrder and collectionID are required with no
        // defaults. The related ID lists and tags are nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_Inspiration` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userID` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `name` TEXT, `wardrobeID` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `globalOrder` INTEGER NOT NULL, `imgName` TEXT, `collectionID` INTEGER NOT NULL, `remark` TEXT, `remarkImgs` TEXT, `relatedItemIDs` TEXT, `relatedMatchIDs` TEXT, `tags` TEXT)");
        // startDate and endDate are TEXT NOT NULL with no default, unlike the nullable date
        // columns elsewhere. An insert that omits either one fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DB_ItemLongWearPeriod` (`updateDate` INTEGER NOT NULL DEFAULT 0, `itemID` INTEGER NOT NULL DEFAULT 0, `startDate` TEXT NOT NULL, `endDate` TEXT NOT NULL, `wardrobeID` INTEGER NOT NULL DEFAULT 0, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `userID` INTEGER NOT NULL DEFAULT 0, `createDate` INTEGER NOT NULL DEFAULT 0, `name` TEXT)");
        // Non-unique index on itemID. One item may have several long-wear periods.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DB_ItemLongWearPeriod_itemID` ON `DB_ItemLongWearPeriod` (`itemID`)");
        // SizeDetailDefinition spells its columns id and wardrobeId with a lower-case d, unlike
        // the ID/wardrobeID spelling of the DB_ tables. Every TEXT column here is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SizeDetailDefinition` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL, `titleKey` TEXT NOT NULL, `customName` TEXT NOT NULL, `unit` TEXT NOT NULL, `source` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `wardrobeId` INTEGER NOT NULL)");
        // Unique on wardrobeId and key, so each key is defined once per wardrobe. Because key is
        // NOT NULL, the SQLite rule that NULLs never collide does not come into play.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SizeDetailDefinition_wardrobeId_key` ON `SizeDetailDefinition` (`wardrobeId`, `key`)");
        // Holds one configuration row per wardrobe, class and subclass. sizeDetailKeys is required
        // text and inheritParent is a required integer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SizeDetailCategoryConfig` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wardrobeId` INTEGER NOT NULL, `classId` INTEGER NOT NULL, `subClassId` INTEGER NOT NULL, `inheritParent` INTEGER NOT NULL, `sizeDetailKeys` TEXT NOT NULL, `updateDate` INTEGER NOT NULL)");
        // Unique on the wardrobeId, classId and subClassId triple, so a second config for the same
        // category pair fails on a plain insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SizeDetailCategoryConfig_wardrobeId_classId_subClassId` ON `SizeDetailCategoryConfig` (`wardrobeId`, `classId`, `subClassId`)");
        // room_master_table stores the identity string of the schema this file was created with.
        // It is created only here and is not part of the tracked or cleared table lists.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity string that is passed to RoomOpenHelper below. INSERT OR
        // REPLACE keeps a single row under that fixed id. On later opens RoomOpenHelper reads the
        // row back and rejects the file if the value differs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b606a94886c91d9c5371f06bdfbd1c19')");
      }

      // Drops every entity table, then tells the registered callbacks about the destructive
      // migration. Dropping first means the callbacks see a database with no entity tables, before
      // createAllTables rebuilds them. room_master_table is not dropped here.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `DB_Item`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Wardrobe`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Class`");
        db.execSQL("DROP TABLE IF EXISTS `DB_SubClass`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Tag`");
        db.execSQL("DROP TABLE IF EXISTS `DB_TagType`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Location`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Brand`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Color`");
        db.execSQL("DROP TABLE IF EXISTS `DB_WearLog`");
        db.execSQL("DROP TABLE IF EXISTS `DB_MatchItem`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Occassion`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Settings`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Weather`");
        db.execSQL("DROP TABLE IF EXISTS `DB_MatchRule`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Currency`");
        db.execSQL("DROP TABLE IF EXISTS `DB_BodyData`");
        db.execSQL("DROP TABLE IF EXISTS `DB_CalendarCover`");
        db.execSQL("DROP TABLE IF EXISTS `DB_CalendarRemark`");
        db.execSQL("DROP TABLE IF EXISTS `DB_InspirationCollection`");
        db.execSQL("DROP TABLE IF EXISTS `DB_Inspiration`");
        db.execSQL("DROP TABLE IF EXISTS `DB_ItemLongWearPeriod`");
        db.execSQL("DROP TABLE IF EXISTS `SizeDetailDefinition`");
        db.execSQL("DROP TABLE IF EXISTS `SizeDetailCategoryConfig`");
        // mCallbacks is copied to a local once, and the null check covers a database built without
        // any callbacks, in which case the loop is skipped.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a newly created file. Callbacks here see the empty tables
      // and can seed rows before anything else uses the database.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs every time the helper opens the file, after any creation or migration has finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised, so the tracker and any callback
        // below work on the connection that has just been opened.
        mDatabase = db;
        // Sets up the invalidation tracker on this connection. This has to happen before the
        // callbacks run, so that writes they make are already observed by the tracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // User callbacks run last, once the database field and tracker are both ready.
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration step. It removes the FTS sync triggers that DBUtil manages, so a
      // migration does not run against leftover triggers.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed after a migration here. Schema checking happens separately in
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected description of each table, reads the actual one from the file with
      // TableInfo.read, and compares them with equals. It returns at the first table that differs,
      // so the failure message names only that table and later tables go unchecked. RoomOpenHelper
      // turns a false result into an exception that stops the open.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map size hint of 39 equals the number of DB_Item columns put below. It is only an
        // initial capacity, not a limit.
        final HashMap<String, TableInfo.Column> _columnsDBItem = new HashMap<String, TableInfo.Column>(39);
        // The Column arguments are name, SQL type, NOT NULL flag, primary-key position (0 when not
        // part of the key), expected default text and origin. Here globalOrder is expected to be
        // INTEGER NOT NULL DEFAULT 0.
        _columnsDBItem.put("globalOrder", new TableInfo.Column("globalOrder", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("imgName", new TableInfo.Column("imgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("classID", new TableInfo.Column("classID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("subClassID", new TableInfo.Column("subClassID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("season_int", new TableInfo.Column("season_int", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("location", new TableInfo.Column("location", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("brand", new TableInfo.Column("brand", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("price", new TableInfo.Column("price", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("sizeDetails", new TableInfo.Column("sizeDetails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("dateOfPurchase", new TableInfo.Column("dateOfPurchase", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("purchase_date", new TableInfo.Column("purchase_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("material", new TableInfo.Column("material", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("remarkImgs", new TableInfo.Column("remarkImgs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("extraImgNames", new TableInfo.Column("extraImgNames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // quantity must read back with a default of "1", matching DEFAULT 1 in the CREATE
        // statement. If the statement and this line disagree, validation fails on the next open.
        _columnsDBItem.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("trash", new TableInfo.Column("trash", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("trashTime", new TableInfo.Column("trashTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("memory", new TableInfo.Column("memory", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("match", new TableInfo.Column("match", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("inspiration", new TableInfo.Column("inspiration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("manualCount", new TableInfo.Column("manualCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // item_status is expected to default to "2". That matches DEFAULT 2 in DB_Item, so rows
        // inserted without a status read back with 2.
        _columnsDBItem.put("item_status", new TableInfo.Column("item_status", "INTEGER", true, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("archived_by_sold_status", new TableInfo.Column("archived_by_sold_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("suitableTempEnabled", new TableInfo.Column("suitableTempEnabled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("suitableTempMin", new TableInfo.Column("suitableTempMin", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("suitableTempMax", new TableInfo.Column("suitableTempMax", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("wear_stats_mode", new TableInfo.Column("wear_stats_mode", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // ID is the only column with primary-key position 1, so the table is expected to have a
        // single-column key. Its default text "0" mirrors DEFAULT 0 in the CREATE statement.
        _columnsDBItem.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // DB_Item declares no foreign keys and no indexes, so both expected sets are empty. An
        // index added to the file by other means would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBItem = new HashSet<TableInfo.Index>(0);
        // Bundles the expected columns, foreign keys and indexes under the table name, ready to
        // compare with what is read from the file.
        final TableInfo _infoDBItem = new TableInfo("DB_Item", _columnsDBItem, _foreignKeysDBItem, _indicesDBItem);
        // Reads the live table layout from the open database. If DB_Item is missing, the result
        // has no columns and the comparison below fails.
        final TableInfo _existingDBItem = TableInfo.read(db, "DB_Item");
        // TableInfo.equals compares the expected description with the one read from disk. Any
        // difference sends back a failure instead of continuing to the next table.
        if (!_infoDBItem.equals(_existingDBItem)) {
          // The message names the table and the model class, then prints the expected and found
          // descriptions, so a failed open shows both layouts side by side.
          return new RoomOpenHelper.ValidationResult(false, "DB_Item(com.torlenor.wardrobe.data.model.ItemModel).\n"
                  + " Expected:\n" + _infoDBItem + "\n"
                  + " Found:\n" + _existingDBItem);
        }
        // DB_Wardrobe is expected to have seven columns, the same count as in its CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsDBWardrobe = new HashMap<String, TableInfo.Column>(7);
        // idx is expected to have a null default, because the CREATE statement gives it none.
        // Adding a default there would require changing this null too.
        _columnsDBWardrobe.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // deleted is expected to default to "0", so rows created without it count as not deleted
        // if 0 means false in the model.
        _columnsDBWardrobe.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWardrobe.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWardrobe.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWardrobe.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWardrobe.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWardrobe.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBWardrobe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBWardrobe = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBWardrobe = new TableInfo("DB_Wardrobe", _columnsDBWardrobe, _foreignKeysDBWardrobe, _indicesDBWardrobe);
        final TableInfo _existingDBWardrobe = TableInfo.read(db, "DB_Wardrobe");
        if (!_infoDBWardrobe.equals(_existingDBWardrobe)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Wardrobe(com.torlenor.wardrobe.data.model.WardrobeModel).\n"
                  + " Expected:\n" + _infoDBWardrobe + "\n"
                  + " Found:\n" + _existingDBWardrobe);
        }
        // DB_Class is checked with seven columns and no indexes.
        final HashMap<String, TableInfo.Column> _columnsDBClass = new HashMap<String, TableInfo.Column>(7);
        _columnsDBClass.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBClass.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBClass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBClass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBClass = new TableInfo("DB_Class", _columnsDBClass, _foreignKeysDBClass, _indicesDBClass);
        final TableInfo _existingDBClass = TableInfo.read(db, "DB_Class");
        if (!_infoDBClass.equals(_existingDBClass)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Class(com.torlenor.wardrobe.data.model.ClassModel).\n"
                  + " Expected:\n" + _infoDBClass + "\n"
                  + " Found:\n" + _existingDBClass);
        }
        // DB_SubClass is checked with eight columns, including classID with default "0".
        final HashMap<String, TableInfo.Column> _columnsDBSubClass = new HashMap<String, TableInfo.Column>(8);
        _columnsDBSubClass.put("classID", new TableInfo.Column("classID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Unlike DB_Class, idx here carries a default of "0", matching DEFAULT 0 in the SubClass
        // CREATE statement.
        _columnsDBSubClass.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSubClass.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBSubClass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBSubClass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBSubClass = new TableInfo("DB_SubClass", _columnsDBSubClass, _foreignKeysDBSubClass, _indicesDBSubClass);
        final TableInfo _existingDBSubClass = TableInfo.read(db, "DB_SubClass");
        if (!_infoDBSubClass.equals(_existingDBSubClass)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_SubClass(com.torlenor.wardrobe.data.model.SubClassModel).\n"
                  + " Expected:\n" + _infoDBSubClass + "\n"
                  + " Found:\n" + _existingDBSubClass);
        }
        // DB_Tag has nine expected columns. typeID, type and idx carry no default, matching their
        // bare NOT NULL declarations.
        final HashMap<String, TableInfo.Column> _columnsDBTag = new HashMap<String, TableInfo.Column>(9);
        _columnsDBTag.put("typeID", new TableInfo.Column("typeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTag.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBTag = new TableInfo("DB_Tag", _columnsDBTag, _foreignKeysDBTag, _indicesDBTag);
        final TableInfo _existingDBTag = TableInfo.read(db, "DB_Tag");
        if (!_infoDBTag.equals(_existingDBTag)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Tag(com.torlenor.wardrobe.data.model.TagModel).\n"
                  + " Expected:\n" + _infoDBTag + "\n"
                  + " Found:\n" + _existingDBTag);
        }
        // DB_TagType is checked with eight columns. Its type column, like Tag's, has no default.
        final HashMap<String, TableInfo.Column> _columnsDBTagType = new HashMap<String, TableInfo.Column>(8);
        _columnsDBTagType.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBTagType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBTagType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBTagType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBTagType = new TableInfo("DB_TagType", _columnsDBTagType, _foreignKeysDBTagType, _indicesDBTagType);
        final TableInfo _existingDBTagType = TableInfo.read(db, "DB_TagType");
        if (!_infoDBTagType.equals(_existingDBTagType)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_TagType(com.torlenor.wardrobe.data.model.TagTypeModel).\n"
                  + " Expected:\n" + _infoDBTagType + "\n"
                  + " Found:\n" + _existingDBTagType);
        }
        // DB_Location is checked with eight columns plus two indexes.
        final HashMap<String, TableInfo.Column> _columnsDBLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsDBLocation.put("parentID", new TableInfo.Column("parentID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBLocation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBLocation = new HashSet<TableInfo.ForeignKey>(0);
        // The size hint of 2 matches the two non-unique indexes added below, each over three
        // ascending columns.
        final HashSet<TableInfo.Index> _indicesDBLocation = new HashSet<TableInfo.Index>(2);
        // The expected index name, uniqueness flag, column order and sort orders all have to match
        // the CREATE INDEX statement for DB_Location exactly. Reordering its columns in one place
        // only breaks validation.
        _indicesDBLocation.add(new TableInfo.Index("index_DB_Location_wardrobeID_parentID_idx", false, Arrays.asList("wardrobeID", "parentID", "idx"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesDBLocation.add(new TableInfo.Index("index_DB_Location_wardrobeID_parentID_name", false, Arrays.asList("wardrobeID", "parentID", "name"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoDBLocation = new TableInfo("DB_Location", _columnsDBLocation, _foreignKeysDBLocation, _indicesDBLocation);
        final TableInfo _existingDBLocation = TableInfo.read(db, "DB_Location");
        if (!_infoDBLocation.equals(_existingDBLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Location(com.torlenor.wardrobe.data.model.ItemLocationModel).\n"
                  + " Expected:\n" + _infoDBLocation + "\n"
                  + " Found:\n" + _existingDBLocation);
        }
        // DB_Brand is checked with eight columns. pinyin is nullable TEXT with no default.
        final HashMap<String, TableInfo.Column> _columnsDBBrand = new HashMap<String, TableInfo.Column>(8);
        _columnsDBBrand.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBrand.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBBrand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBBrand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBBrand = new TableInfo("DB_Brand", _columnsDBBrand, _foreignKeysDBBrand, _indicesDBBrand);
        final TableInfo _existingDBBrand = TableInfo.read(db, "DB_Brand");
        if (!_infoDBBrand.equals(_existingDBBrand)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Brand(com.torlenor.wardrobe.data.model.ItemBrandModel).\n"
                  + " Expected:\n" + _infoDBBrand + "\n"
                  + " Found:\n" + _existingDBBrand);
        }
        // DB_Color is checked with eight columns. hex is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsDBColor = new HashMap<String, TableInfo.Column>(8);
        _columnsDBColor.put("hex", new TableInfo.Column("hex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // idx here defaults to "0", matching DEFAULT 0 in the Color CREATE statement, unlike idx
        // in DB_Brand.
        _columnsDBColor.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBColor.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBColor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBColor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBColor = new TableInfo("DB_Color", _columnsDBColor, _foreignKeysDBColor, _indicesDBColor);
        final TableInfo _existingDBColor = TableInfo.read(db, "DB_Color");
        if (!_infoDBColor.equals(_existingDBColor)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Color(com.torlenor.wardrobe.data.model.ColorModel).\n"
                  + " Expected:\n" + _infoDBColor + "\n"
                  + " Found:\n" + _existingDBColor);
        }
        // DB_WearLog has fifteen expected columns, the largest count after DB_Item and
        // DB_MatchItem.
        final HashMap<String, TableInfo.Column> _columnsDBWearLog = new HashMap<String, TableInfo.Column>(15);
        _columnsDBWearLog.put("itemID", new TableInfo.Column("itemID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("diaryID", new TableInfo.Column("diaryID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("matchID", new TableInfo.Column("matchID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("weather", new TableInfo.Column("weather", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // invisible is NOT NULL with no default, so every wear-log insert must set it.
        _columnsDBWearLog.put("invisible", new TableInfo.Column("invisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("relatedMatchID", new TableInfo.Column("relatedMatchID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("imageName", new TableInfo.Column("imageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWearLog.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBWearLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBWearLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBWearLog = new TableInfo("DB_WearLog", _columnsDBWearLog, _foreignKeysDBWearLog, _indicesDBWearLog);
        final TableInfo _existingDBWearLog = TableInfo.read(db, "DB_WearLog");
        if (!_infoDBWearLog.equals(_existingDBWearLog)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_WearLog(com.torlenor.wardrobe.data.model.WearLogModel).\n"
                  + " Expected:\n" + _infoDBWearLog + "\n"
                  + " Found:\n" + _existingDBWearLog);
        }
        // DB_MatchItem has twenty-four expected columns. Its validation line for each default must
        // match the CREATE statement, where most columns have none.
        final HashMap<String, TableInfo.Column> _columnsDBMatchItem = new HashMap<String, TableInfo.Column>(24);
        // ID here has a null expected default, unlike the "0" used for ID in most other tables,
        // because DB_MatchItem declares ID without DEFAULT 0.
        _columnsDBMatchItem.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("globalOrder", new TableInfo.Column("globalOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("occassionIDs", new TableInfo.Column("occassionIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("occassionBitMask", new TableInfo.Column("occassionBitMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("imgName", new TableInfo.Column("imgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("itemsInfo", new TableInfo.Column("itemsInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("contentBgInfo", new TableInfo.Column("contentBgInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("season_int", new TableInfo.Column("season_int", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("remarkImgs", new TableInfo.Column("remarkImgs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("relatedItemIDs", new TableInfo.Column("relatedItemIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("memory", new TableInfo.Column("memory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("trash", new TableInfo.Column("trash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // suitableTempEnabled, suitableTempMin, suitableTempMax and rating are the only
        // DB_MatchItem columns expected to default to "0".
        _columnsDBMatchItem.put("suitableTempEnabled", new TableInfo.Column("suitableTempEnabled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("suitableTempMin", new TableInfo.Column("suitableTempMin", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("suitableTempMax", new TableInfo.Column("suitableTempMax", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchItem.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBMatchItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBMatchItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBMatchItem = new TableInfo("DB_MatchItem", _columnsDBMatchItem, _foreignKeysDBMatchItem, _indicesDBMatchItem);
        final TableInfo _existingDBMatchItem = TableInfo.read(db, "DB_MatchItem");
        if (!_infoDBMatchItem.equals(_existingDBMatchItem)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_MatchItem(com.torlenor.wardrobe.data.model.MatchItemModel).\n"
                  + " Expected:\n" + _infoDBMatchItem + "\n"
                  + " Found:\n" + _existingDBMatchItem);
        }
        // DB_Occassion is checked with eight columns. bitMask has no default.
        final HashMap<String, TableInfo.Column> _columnsDBOccassion = new HashMap<String, TableInfo.Column>(8);
        _columnsDBOccassion.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("bitMask", new TableInfo.Column("bitMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBOccassion.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBOccassion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBOccassion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBOccassion = new TableInfo("DB_Occassion", _columnsDBOccassion, _foreignKeysDBOccassion, _indicesDBOccassion);
        final TableInfo _existingDBOccassion = TableInfo.read(db, "DB_Occassion");
        if (!_infoDBOccassion.equals(_existingDBOccassion)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Occassion(com.torlenor.wardrobe.data.model.OccassionModel).\n"
                  + " Expected:\n" + _infoDBOccassion + "\n"
                  + " Found:\n" + _existingDBOccassion);
        }
        // DB_Settings is checked with five columns and one unique index.
        final HashMap<String, TableInfo.Column> _columnsDBSettings = new HashMap<String, TableInfo.Column>(5);
        _columnsDBSettings.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // key is nullable TEXT. The unique index below applies to it regardless.
        _columnsDBSettings.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSettings.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSettings.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBSettings.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBSettings = new HashSet<TableInfo.Index>(1);
        // The second argument true marks the index as unique. A non-unique index of the same name
        // in the file would not match.
        _indicesDBSettings.add(new TableInfo.Index("index_DB_Settings_key", true, Arrays.asList("key"), Arrays.asList("ASC")));
        final TableInfo _infoDBSettings = new TableInfo("DB_Settings", _columnsDBSettings, _foreignKeysDBSettings, _indicesDBSettings);
        final TableInfo _existingDBSettings = TableInfo.read(db, "DB_Settings");
        if (!_infoDBSettings.equals(_existingDBSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Settings(com.torlenor.wardrobe.data.model.AppSettingsModel).\n"
                  + " Expected:\n" + _infoDBSettings + "\n"
                  + " Found:\n" + _existingDBSettings);
        }
        // DB_Weather is checked with ten columns.
        final HashMap<String, TableInfo.Column> _columnsDBWeather = new HashMap<String, TableInfo.Column>(10);
        _columnsDBWeather.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // highTemp is expected as REAL NOT NULL with a null default, matching its declaration
        // without DEFAULT.
        _columnsDBWeather.put("highTemp", new TableInfo.Column("highTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("lowTemp", new TableInfo.Column("lowTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("symbolName", new TableInfo.Column("symbolName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("condition", new TableInfo.Column("condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBWeather.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBWeather = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBWeather = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBWeather = new TableInfo("DB_Weather", _columnsDBWeather, _foreignKeysDBWeather, _indicesDBWeather);
        final TableInfo _existingDBWeather = TableInfo.read(db, "DB_Weather");
        if (!_infoDBWeather.equals(_existingDBWeather)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Weather(com.torlenor.wardrobe.data.model.WeatherInfoModel).\n"
                  + " Expected:\n" + _infoDBWeather + "\n"
                  + " Found:\n" + _existingDBWeather);
        }
        // DB_MatchRule is checked with eight columns. The three ID-list columns are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsDBMatchRule = new HashMap<String, TableInfo.Column>(8);
        _columnsDBMatchRule.put("itemIDs", new TableInfo.Column("itemIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("classIDs", new TableInfo.Column("classIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("subclassIDs", new TableInfo.Column("subclassIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBMatchRule.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBMatchRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBMatchRule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBMatchRule = new TableInfo("DB_MatchRule", _columnsDBMatchRule, _foreignKeysDBMatchRule, _indicesDBMatchRule);
        final TableInfo _existingDBMatchRule = TableInfo.read(db, "DB_MatchRule");
        if (!_infoDBMatchRule.equals(_existingDBMatchRule)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_MatchRule(com.torlenor.wardrobe.data.model.MatchRuleModel).\n"
                  + " Expected:\n" + _infoDBMatchRule + "\n"
                  + " Found:\n" + _existingDBMatchRule);
        }
        // DB_Currency has thirteen expected columns.
        final HashMap<String, TableInfo.Column> _columnsDBCurrency = new HashMap<String, TableInfo.Column>(13);
        _columnsDBCurrency.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("name_zh_cn", new TableInfo.Column("name_zh_cn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("name_zh_tw", new TableInfo.Column("name_zh_tw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("name_en", new TableInfo.Column("name_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // decimal_places and sort_order carry no default and must be given on insert.
        _columnsDBCurrency.put("decimal_places", new TableInfo.Column("decimal_places", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // count defaults to "0", so a currency row inserted without it starts at 0.
        _columnsDBCurrency.put("count", new TableInfo.Column("count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCurrency.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBCurrency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBCurrency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBCurrency = new TableInfo("DB_Currency", _columnsDBCurrency, _foreignKeysDBCurrency, _indicesDBCurrency);
        final TableInfo _existingDBCurrency = TableInfo.read(db, "DB_Currency");
        if (!_infoDBCurrency.equals(_existingDBCurrency)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Currency(com.torlenor.wardrobe.data.model.CurrencyModel).\n"
                  + " Expected:\n" + _infoDBCurrency + "\n"
                  + " Found:\n" + _existingDBCurrency);
        }
        // DB_BodyData is checked with nine columns. value is nullable TEXT, while idx and type
        // have no default.
        final HashMap<String, TableInfo.Column> _columnsDBBodyData = new HashMap<String, TableInfo.Column>(9);
        _columnsDBBodyData.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("systemKey", new TableInfo.Column("systemKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBBodyData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBBodyData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBBodyData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBBodyData = new TableInfo("DB_BodyData", _columnsDBBodyData, _foreignKeysDBBodyData, _indicesDBBodyData);
        final TableInfo _existingDBBodyData = TableInfo.read(db, "DB_BodyData");
        if (!_infoDBBodyData.equals(_existingDBBodyData)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_BodyData(com.torlenor.wardrobe.data.model.BodyDataModel).\n"
                  + " Expected:\n" + _infoDBBodyData + "\n"
                  + " Found:\n" + _existingDBBodyData);
        }
        // DB_CalendarCover is checked with eight columns and its unique index.
        final HashMap<String, TableInfo.Column> _columnsDBCalendarCover = new HashMap<String, TableInfo.Column>(8);
        _columnsDBCalendarCover.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("wearLogID", new TableInfo.Column("wearLogID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarCover.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBCalendarCover = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBCalendarCover = new HashSet<TableInfo.Index>(1);
        // The expected unique index over wardrobeID then date, both ascending, must mirror its
        // CREATE UNIQUE INDEX statement.
        _indicesDBCalendarCover.add(new TableInfo.Index("index_DB_CalendarCover_wardrobeID_date", true, Arrays.asList("wardrobeID", "date"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoDBCalendarCover = new TableInfo("DB_CalendarCover", _columnsDBCalendarCover, _foreignKeysDBCalendarCover, _indicesDBCalendarCover);
        final TableInfo _existingDBCalendarCover = TableInfo.read(db, "DB_CalendarCover");
        if (!_infoDBCalendarCover.equals(_existingDBCalendarCover)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_CalendarCover(com.torlenor.wardrobe.data.model.CalendarCoverModel).\n"
                  + " Expected:\n" + _infoDBCalendarCover + "\n"
                  + " Found:\n" + _existingDBCalendarCover);
        }
        // DB_CalendarRemark is checked with eight columns. content is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsDBCalendarRemark = new HashMap<String, TableInfo.Column>(8);
        _columnsDBCalendarRemark.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBCalendarRemark.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBCalendarRemark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBCalendarRemark = new HashSet<TableInfo.Index>(1);
        // Same unique index shape as the cover table, named for DB_CalendarRemark.
        _indicesDBCalendarRemark.add(new TableInfo.Index("index_DB_CalendarRemark_wardrobeID_date", true, Arrays.asList("wardrobeID", "date"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoDBCalendarRemark = new TableInfo("DB_CalendarRemark", _columnsDBCalendarRemark, _foreignKeysDBCalendarRemark, _indicesDBCalendarRemark);
        final TableInfo _existingDBCalendarRemark = TableInfo.read(db, "DB_CalendarRemark");
        if (!_infoDBCalendarRemark.equals(_existingDBCalendarRemark)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_CalendarRemark(com.torlenor.wardrobe.data.model.CalendarRemarkModel).\n"
                  + " Expected:\n" + _infoDBCalendarRemark + "\n"
                  + " Found:\n" + _existingDBCalendarRemark);
        }
        // DB_InspirationCollection is checked with six columns, all integers required without
        // defaults.
        final HashMap<String, TableInfo.Column> _columnsDBInspirationCollection = new HashMap<String, TableInfo.Column>(6);
        _columnsDBInspirationCollection.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspirationCollection.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspirationCollection.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspirationCollection.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspirationCollection.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspirationCollection.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBInspirationCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBInspirationCollection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBInspirationCollection = new TableInfo("DB_InspirationCollection", _columnsDBInspirationCollection, _foreignKeysDBInspirationCollection, _indicesDBInspirationCollection);
        final TableInfo _existingDBInspirationCollection = TableInfo.read(db, "DB_InspirationCollection");
        if (!_infoDBInspirationCollection.equals(_existingDBInspirationCollection)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_InspirationCollection(com.torlenor.wardrobe.data.model.InspirationCollectionModel).\n"
                  + " Expected:\n" + _infoDBInspirationCollection + "\n"
                  + " Found:\n" + _existingDBInspirationCollection);
        }
        // DB_Inspiration is checked with fourteen columns. The required integers carry null
        // expected defaults.
        final HashMap<String, TableInfo.Column> _columnsDBInspiration = new HashMap<String, TableInfo.Column>(14);
        _columnsDBInspiration.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("globalOrder", new TableInfo.Column("globalOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("imgName", new TableInfo.Column("imgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("collectionID", new TableInfo.Column("collectionID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("remarkImgs", new TableInfo.Column("remarkImgs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("relatedItemIDs", new TableInfo.Column("relatedItemIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("relatedMatchIDs", new TableInfo.Column("relatedMatchIDs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBInspiration.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBInspiration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBInspiration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDBInspiration = new TableInfo("DB_Inspiration", _columnsDBInspiration, _foreignKeysDBInspiration, _indicesDBInspiration);
        final TableInfo _existingDBInspiration = TableInfo.read(db, "DB_Inspiration");
        if (!_infoDBInspiration.equals(_existingDBInspiration)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_Inspiration(com.torlenor.wardrobe.data.model.InspirationModel).\n"
                  + " Expected:\n" + _infoDBInspiration + "\n"
                  + " Found:\n" + _existingDBInspiration);
        }
        // DB_ItemLongWearPeriod is checked with nine columns and one index.
        final HashMap<String, TableInfo.Column> _columnsDBItemLongWearPeriod = new HashMap<String, TableInfo.Column>(9);
        _columnsDBItemLongWearPeriod.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("itemID", new TableInfo.Column("itemID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // startDate is expected to be TEXT NOT NULL with no default. endDate on the next line has
        // the same layout.
        _columnsDBItemLongWearPeriod.put("startDate", new TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("endDate", new TableInfo.Column("endDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("wardrobeID", new TableInfo.Column("wardrobeID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("userID", new TableInfo.Column("userID", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDBItemLongWearPeriod.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDBItemLongWearPeriod = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDBItemLongWearPeriod = new HashSet<TableInfo.Index>(1);
        _indicesDBItemLongWearPeriod.add(new TableInfo.Index("index_DB_ItemLongWearPeriod_itemID", false, Arrays.asList("itemID"), Arrays.asList("ASC")));
        final TableInfo _infoDBItemLongWearPeriod = new TableInfo("DB_ItemLongWearPeriod", _columnsDBItemLongWearPeriod, _foreignKeysDBItemLongWearPeriod, _indicesDBItemLongWearPeriod);
        final TableInfo _existingDBItemLongWearPeriod = TableInfo.read(db, "DB_ItemLongWearPeriod");
        if (!_infoDBItemLongWearPeriod.equals(_existingDBItemLongWearPeriod)) {
          return new RoomOpenHelper.ValidationResult(false, "DB_ItemLongWearPeriod(com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel).\n"
                  + " Expected:\n" + _infoDBItemLongWearPeriod + "\n"
                  + " Found:\n" + _existingDBItemLongWearPeriod);
        }
        // SizeDetailDefinition is checked with nine columns and its unique key index.
        final HashMap<String, TableInfo.Column> _columnsSizeDetailDefinition = new HashMap<String, TableInfo.Column>(9);
        // The key column here is named id in lower case. The map key and the Column name must both
        // use that spelling.
        _columnsSizeDetailDefinition.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("titleKey", new TableInfo.Column("titleKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("customName", new TableInfo.Column("customName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailDefinition.put("wardrobeId", new TableInfo.Column("wardrobeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSizeDetailDefinition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSizeDetailDefinition = new HashSet<TableInfo.Index>(1);
        // Expects the unique index over wardrobeId and key, matching the CREATE UNIQUE INDEX for
        // this table.
        _indicesSizeDetailDefinition.add(new TableInfo.Index("index_SizeDetailDefinition_wardrobeId_key", true, Arrays.asList("wardrobeId", "key"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSizeDetailDefinition = new TableInfo("SizeDetailDefinition", _columnsSizeDetailDefinition, _foreignKeysSizeDetailDefinition, _indicesSizeDetailDefinition);
        final TableInfo _existingSizeDetailDefinition = TableInfo.read(db, "SizeDetailDefinition");
        if (!_infoSizeDetailDefinition.equals(_existingSizeDetailDefinition)) {
          return new RoomOpenHelper.ValidationResult(false, "SizeDetailDefinition(com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel).\n"
                  + " Expected:\n" + _infoSizeDetailDefinition + "\n"
                  + " Found:\n" + _existingSizeDetailDefinition);
        }
        // SizeDetailCategoryConfig is checked with seven columns, all required without defaults.
        final HashMap<String, TableInfo.Column> _columnsSizeDetailCategoryConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsSizeDetailCategoryConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailCategoryConfig.put("wardrobeId", new TableInfo.Column("wardrobeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailCategoryConfig.put("classId", new TableInfo.Column("classId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailCategoryConfig.put("subClassId", new TableInfo.Column("subClassId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailCategoryConfig.put("inheritParent", new TableInfo.Column("inheritParent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sizeDetailKeys is TEXT NOT NULL, so a config row always carries a key list, even if that
        // list is empty text.
        _columnsSizeDetailCategoryConfig.put("sizeDetailKeys", new TableInfo.Column("sizeDetailKeys", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSizeDetailCategoryConfig.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSizeDetailCategoryConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSizeDetailCategoryConfig = new HashSet<TableInfo.Index>(1);
        // Expects the three-column unique index over wardrobeId, classId and subClassId, in that
        // order.
        _indicesSizeDetailCategoryConfig.add(new TableInfo.Index("index_SizeDetailCategoryConfig_wardrobeId_classId_subClassId", true, Arrays.asList("wardrobeId", "classId", "subClassId"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoSizeDetailCategoryConfig = new TableInfo("SizeDetailCategoryConfig", _columnsSizeDetailCategoryConfig, _foreignKeysSizeDetailCategoryConfig, _indicesSizeDetailCategoryConfig);
        final TableInfo _existingSizeDetailCategoryConfig = TableInfo.read(db, "SizeDetailCategoryConfig");
        if (!_infoSizeDetailCategoryConfig.equals(_existingSizeDetailCategoryConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "SizeDetailCategoryConfig(com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel).\n"
                  + " Expected:\n" + _infoSizeDetailCategoryConfig + "\n"
                  + " Found:\n" + _existingSizeDetailCategoryConfig);
        }
        // Reached only when all twenty-four tables matched. A null message with true lets the open
        // proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b606a94886c91d9c5371f06bdfbd1c19", "7a8635f58ef5a419d7b9cb798f1ade5d");
    // Builds the SQLite open-helper configuration from the Room configuration's context and name,
    // with the RoomOpenHelper above as its callback. A null name gives an in-memory database under
    // the SupportSQLiteOpenHelper contract.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // Whatever factory the Room builder was given creates the actual helper. The callback passed
    // in is what makes that helper run createAllTables, validation and onOpen.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes the tracker watches, so observers of those tables get notified
  // when rows change.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views here.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The twenty-four names must match the tables created in createAllTables. A table missing from
    // this list would never trigger change notifications for its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DB_Item","DB_Wardrobe","DB_Class","DB_SubClass","DB_Tag","DB_TagType","DB_Location","DB_Brand","DB_Color","DB_WearLog","DB_MatchItem","DB_Occassion","DB_Settings","DB_Weather","DB_MatchRule","DB_Currency","DB_BodyData","DB_CalendarCover","DB_CalendarRemark","DB_InspirationCollection","DB_Inspiration","DB_ItemLongWearPeriod","SizeDetailDefinition","SizeDetailCategoryConfig");
  }

  // Deletes every row from all twenty-four tables in one transaction, then checkpoints the WAL and
  // vacuums the file to shrink it. No foreign keys are declared here, so the order of the DELETE
  // statements does not matter.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // Gets the writable connection the deletes run on. The cleanup steps in finally also use it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through RoomDatabase rather than on _db directly, so Room's own
      // transaction bookkeeping and invalidation handling apply.
      super.beginTransaction();
      // A DELETE without WHERE leaves AUTOINCREMENT counters in sqlite_sequence as they were. If
      // the highest ID ever used was 57, the next inserted row still gets 58.
      _db.execSQL("DELETE FROM `DB_Item`");
      _db.execSQL("DELETE FROM `DB_Wardrobe`");
      _db.execSQL("DELETE FROM `DB_Class`");
      _db.execSQL("DELETE FROM `DB_SubClass`");
      _db.execSQL("DELETE FROM `DB_Tag`");
      _db.execSQL("DELETE FROM `DB_TagType`");
      _db.execSQL("DELETE FROM `DB_Location`");
      _db.execSQL("DELETE FROM `DB_Brand`");
      _db.execSQL("DELETE FROM `DB_Color`");
      _db.execSQL("DELETE FROM `DB_WearLog`");
      _db.execSQL("DELETE FROM `DB_MatchItem`");
      _db.execSQL("DELETE FROM `DB_Occassion`");
      _db.execSQL("DELETE FROM `DB_Settings`");
      _db.execSQL("DELETE FROM `DB_Weather`");
      _db.execSQL("DELETE FROM `DB_MatchRule`");
      _db.execSQL("DELETE FROM `DB_Currency`");
      _db.execSQL("DELETE FROM `DB_BodyData`");
      _db.execSQL("DELETE FROM `DB_CalendarCover`");
      _db.execSQL("DELETE FROM `DB_CalendarRemark`");
      _db.execSQL("DELETE FROM `DB_InspirationCollection`");
      _db.execSQL("DELETE FROM `DB_Inspiration`");
      _db.execSQL("DELETE FROM `DB_ItemLongWearPeriod`");
      _db.execSQL("DELETE FROM `SizeDetailDefinition`");
      _db.execSQL("DELETE FROM `SizeDetailCategoryConfig`");
      // Marks the work for commit. If any DELETE throws first, this is skipped and endTransaction
      // rolls all the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, so the transaction opened above is always closed.
      super.endTransaction();
      // Forces a full WAL checkpoint so the deletions reach the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction still open,
      // endTransaction only closed the inner level, so the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells RoomDatabase which type converter classes each DAO implementation needs, keyed by the
  // DAO interface, so the converters can be supplied before the DAOs use them.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each entry asks the DAO implementation for its own converter list. A DAO left out of this
    // map would not get its converters checked or supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WardrobeDao.class, WardrobeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClassDao.class, ClassDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SubClassDao.class, SubClassDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, TagDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TagTypeDao.class, TagTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemLocationDao.class, ItemLocationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemBrandDao.class, ItemBrandDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ColorDao.class, ColorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WearLogDao.class, WearLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatchItemDao.class, MatchItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OccassionDao.class, OccassionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppSettingsDao.class, AppSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WeatherInfoDao.class, WeatherInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MatchRuleDao.class, MatchRuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CurrencyDao.class, CurrencyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BodyDataDao.class, BodyDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarCoverDao.class, CalendarCoverDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarRemarkDao.class, CalendarRemarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InspirationCollectionDao.class, InspirationCollectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InspirationDao.class, InspirationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemLongWearPeriodDao.class, ItemLongWearPeriodDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SizeDetailDefinitionDao.class, SizeDetailDefinitionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SizeDetailCategoryConfigDao.class, SizeDetailCategoryConfigDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared for this schema, so an empty set is returned.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list because this class declares no auto-migrations. The map of specs passed
  // in is not used.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the single ItemDao for this database, creating it on the first call.
  @Override
  public ItemDao itemDao() {
    // Fast path: once the field is set, later calls return it without locking.
    if (_itemDao != null) {
      return _itemDao;
    } else {
      // Suppose threads A and B both call itemDao while the field is null. Both pass the first
      // check, A takes the lock and builds the object, then B takes the lock and finds the field
      // already set. Only one ItemDao_Impl is ever created.
      synchronized(this) {
        // The second check inside the lock is what stops a thread that waited on the lock from
        // building a second instance.
        if(_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        // Returns from inside the lock, so the caller gets the instance written under it.
        return _itemDao;
      }
    }
  }

  // Lazily creates the WardrobeDao on first use. Later calls skip the lock through the volatile
  // read.
  @Override
  public WardrobeDao wardrobeDao() {
    if (_wardrobeDao != null) {
      return _wardrobeDao;
    } else {
      synchronized(this) {
        if(_wardrobeDao == null) {
          // The DAO receives this database instance, so it works through the same open helper as
          // every other DAO here.
          _wardrobeDao = new WardrobeDao_Impl(this);
        }
        return _wardrobeDao;
      }
    }
  }

  // Same check, lock, recheck sequence for ClassDao. The lock is this object, shared with every
  // other DAO getter.
  @Override
  public ClassDao classDao() {
    if (_classDao != null) {
      return _classDao;
    } else {
      // Because all getters lock on this instance, first calls to different DAOs from different
      // threads take turns here, but only while a field is still null.
      synchronized(this) {
        if(_classDao == null) {
          _classDao = new ClassDao_Impl(this);
        }
        return _classDao;
      }
    }
  }

  // Builds the SubClassDao once. Any number of concurrent first calls still yield one shared
  // object.
  @Override
  public SubClassDao subClassDao() {
    if (_subClassDao != null) {
      return _subClassDao;
    } else {
      synchronized(this) {
        if(_subClassDao == null) {
          _subClassDao = new SubClassDao_Impl(this);
        }
        return _subClassDao;
      }
    }
  }

  // Returns the cached TagDao, creating it under the instance lock when the field is still null.
  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }

  // TagTypeDao follows the same one-time creation. After the first call the volatile field alone
  // answers.
  @Override
  public TagTypeDao tagTypeDao() {
    if (_tagTypeDao != null) {
      return _tagTypeDao;
    } else {
      synchronized(this) {
        if(_tagTypeDao == null) {
          _tagTypeDao = new TagTypeDao_Impl(this);
        }
        return _tagTypeDao;
      }
    }
  }

  // Creates ItemLocationDao on demand. The recheck inside the block guards against a second
  // construction by a thread that waited for the lock.
  @Override
  public ItemLocationDao itemLocationDao() {
    if (_itemLocationDao != null) {
      return _itemLocationDao;
    } else {
      synchronized(this) {
        if(_itemLocationDao == null) {
          _itemLocationDao = new ItemLocationDao_Impl(this);
        }
        return _itemLocationDao;
      }
    }
  }

  // The ItemBrandDao getter returns one instance for the life of this database object. No code in
  // this class resets the field.
  @Override
  public ItemBrandDao itemBrandDao() {
    if (_itemBrandDao != null) {
      return _itemBrandDao;
    } else {
      synchronized(this) {
        if(_itemBrandDao == null) {
          _itemBrandDao = new ItemBrandDao_Impl(this);
        }
        return _itemBrandDao;
      }
    }
  }

  // Lazily builds the ColorDao. The unlocked read at the top is only valid because the field is
  // volatile.
  @Override
  public ColorDao colorDao() {
    if (_colorDao != null) {
      return _colorDao;
    } else {
      synchronized(this) {
        if(_colorDao == null) {
          _colorDao = new ColorDao_Impl(this);
        }
        return _colorDao;
      }
    }
  }

  // WearLogDao is constructed on first request and reused afterwards.
  @Override
  public WearLogDao wearLogDao() {
    if (_wearLogDao != null) {
      return _wearLogDao;
    } else {
      synchronized(this) {
        if(_wearLogDao == null) {
          _wearLogDao = new WearLogDao_Impl(this);
        }
        return _wearLogDao;
      }
    }
  }

  // Returns the MatchItemDao, creating it once under the lock on this instance.
  @Override
  public MatchItemDao matchItemDao() {
    if (_matchItemDao != null) {
      return _matchItemDao;
    } else {
      synchronized(this) {
        if(_matchItemDao == null) {
          _matchItemDao = new MatchItemDao_Impl(this);
        }
        return _matchItemDao;
      }
    }
  }

  // OccassionDao uses the spelling of its interface name. It is created on first call and then
  // cached.
  @Override
  public OccassionDao occassionDao() {
    if (_occassionDao != null) {
      return _occassionDao;
    } else {
      synchronized(this) {
        if(_occassionDao == null) {
          _occassionDao = new OccassionDao_Impl(this);
        }
        return _occassionDao;
      }
    }
  }

  // Creates the AppSettingsDao once and returns that same object on later calls.
  @Override
  public AppSettingsDao appSettingsDao() {
    if (_appSettingsDao != null) {
      return _appSettingsDao;
    } else {
      synchronized(this) {
        if(_appSettingsDao == null) {
          _appSettingsDao = new AppSettingsDao_Impl(this);
        }
        return _appSettingsDao;
      }
    }
  }

  // WeatherInfoDao is built lazily. Concurrent first callers all end up with the object stored in
  // the field.
  @Override
  public WeatherInfoDao weatherInfoDao() {
    if (_weatherInfoDao != null) {
      return _weatherInfoDao;
    } else {
      synchronized(this) {
        if(_weatherInfoDao == null) {
          _weatherInfoDao = new WeatherInfoDao_Impl(this);
        }
        return _weatherInfoDao;
      }
    }
  }

  // Returns the cached MatchRuleDao, or builds it inside the synchronized block if none exists
  // yet.
  @Override
  public MatchRuleDao matchRuleDao() {
    if (_matchRuleDao != null) {
      return _matchRuleDao;
    } else {
      synchronized(this) {
        if(_matchRuleDao == null) {
          _matchRuleDao = new MatchRuleDao_Impl(this);
        }
        return _matchRuleDao;
      }
    }
  }

  // CurrencyDao is created at most once, on the first call that finds the field null under the
  // lock.
  @Override
  public CurrencyDao currencyDao() {
    if (_currencyDao != null) {
      return _currencyDao;
    } else {
      synchronized(this) {
        if(_currencyDao == null) {
          _currencyDao = new CurrencyDao_Impl(this);
        }
        return _currencyDao;
      }
    }
  }

  // Lazily creates BodyDataDao. Later calls return the stored object without synchronizing.
  @Override
  public BodyDataDao bodyDataDao() {
    if (_bodyDataDao != null) {
      return _bodyDataDao;
    } else {
      synchronized(this) {
        if(_bodyDataDao == null) {
          _bodyDataDao = new BodyDataDao_Impl(this);
        }
        return _bodyDataDao;
      }
    }
  }

  // Returns the single CalendarCoverDao, constructing it under the instance lock on first use.
  @Override
  public CalendarCoverDao calendarCoverDao() {
    if (_calendarCoverDao != null) {
      return _calendarCoverDao;
    } else {
      synchronized(this) {
        if(_calendarCoverDao == null) {
          _calendarCoverDao = new CalendarCoverDao_Impl(this);
        }
        return _calendarCoverDao;
      }
    }
  }

  // CalendarRemarkDao getter. The field is written only inside the synchronized block, after the
  // null recheck.
  @Override
  public CalendarRemarkDao calendarRemarkDao() {
    if (_calendarRemarkDao != null) {
      return _calendarRemarkDao;
    } else {
      synchronized(this) {
        if(_calendarRemarkDao == null) {
          _calendarRemarkDao = new CalendarRemarkDao_Impl(this);
        }
        return _calendarRemarkDao;
      }
    }
  }

  // Creates InspirationCollectionDao on first request and hands back that instance from then on.
  @Override
  public InspirationCollectionDao inspirationCollectionDao() {
    if (_inspirationCollectionDao != null) {
      return _inspirationCollectionDao;
    } else {
      synchronized(this) {
        if(_inspirationCollectionDao == null) {
          _inspirationCollectionDao = new InspirationCollectionDao_Impl(this);
        }
        return _inspirationCollectionDao;
      }
    }
  }

  // InspirationDao is built once. The second null check keeps a waiting thread from replacing it.
  @Override
  public InspirationDao inspirationDao() {
    if (_inspirationDao != null) {
      return _inspirationDao;
    } else {
      synchronized(this) {
        if(_inspirationDao == null) {
          _inspirationDao = new InspirationDao_Impl(this);
        }
        return _inspirationDao;
      }
    }
  }

  // Returns the cached ItemLongWearPeriodDao, building it under the lock if the field is still
  // empty.
  @Override
  public ItemLongWearPeriodDao itemLongWearPeriodDao() {
    if (_itemLongWearPeriodDao != null) {
      return _itemLongWearPeriodDao;
    } else {
      synchronized(this) {
        if(_itemLongWearPeriodDao == null) {
          _itemLongWearPeriodDao = new ItemLongWearPeriodDao_Impl(this);
        }
        return _itemLongWearPeriodDao;
      }
    }
  }

  // Creates SizeDetailDefinitionDao lazily and caches it in its volatile field.
  @Override
  public SizeDetailDefinitionDao sizeDetailDefinitionDao() {
    if (_sizeDetailDefinitionDao != null) {
      return _sizeDetailDefinitionDao;
    } else {
      synchronized(this) {
        if(_sizeDetailDefinitionDao == null) {
          _sizeDetailDefinitionDao = new SizeDetailDefinitionDao_Impl(this);
        }
        return _sizeDetailDefinitionDao;
      }
    }
  }

  // Last DAO getter, for SizeDetailCategoryConfigDao, using the same one-time creation under the
  // instance lock. A new DAO needs a getter of this shape, a field and a converter entry.
  @Override
  public SizeDetailCategoryConfigDao sizeDetailCategoryConfigDao() {
    if (_sizeDetailCategoryConfigDao != null) {
      return _sizeDetailCategoryConfigDao;
    } else {
      synchronized(this) {
        if(_sizeDetailCategoryConfigDao == null) {
          _sizeDetailCategoryConfigDao = new SizeDetailCategoryConfigDao_Impl(this);
        }
        return _sizeDetailCategoryConfigDao;
      }
    }
  }
}
