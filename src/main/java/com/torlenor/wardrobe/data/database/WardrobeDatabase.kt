/*
 * Defines the Room database over 24 entity tables at schema version 28 and hands out one shared
 * instance. getInstance builds it once through buildDatabase, which ties it to the application
 * context, applies every migration in DatabaseMigrations.allMigrations and adds an open callback.
 * Room opens the file lazily on first access, so migrations and the callback run then rather than
 * during build(). Room's generated subclass implements each DAO accessor.
 */
package com.torlenor.wardrobe.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.BodyDataDao
import com.torlenor.wardrobe.data.dao.CalendarCoverDao
import com.torlenor.wardrobe.data.dao.CalendarRemarkDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.CurrencyDao
import com.torlenor.wardrobe.data.dao.InspirationCollectionDao
import com.torlenor.wardrobe.data.dao.InspirationDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.dao.ItemLocationDao
import com.torlenor.wardrobe.data.dao.ItemLongWearPeriodDao
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.MatchRuleDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao
import com.torlenor.wardrobe.data.dao.SizeDetailDefinitionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.dao.TagDao
import com.torlenor.wardrobe.data.dao.TagTypeDao
import com.torlenor.wardrobe.data.dao.WardrobeDao
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.dao.WeatherInfoDao
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.CalendarRemarkModel
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.utils.Logger

/**
 * Raising version makes Room look for a migration path from the version on disk. No destructive
 * fallback is set, so a missing step makes opening throw. exportSchema has Room's processor write
 * each version's schema as JSON where a schema location is configured.
 */
@Database(
    entities = [
        ItemModel::class,
        WardrobeModel::class,
        ClassModel::class,
        SubClassModel::class,
        TagModel::class,
        TagTypeModel::class,
        ItemLocationModel::class,
        ItemBrandModel::class,
        ColorModel::class,
        WearLogModel::class,
        MatchItemModel::class,
        OccassionModel::class,
        AppSettingsModel::class,
        WeatherInfoModel::class,
        MatchRuleModel::class,
        CurrencyModel::class,
        BodyDataModel::class,
        CalendarCoverModel::class,
        CalendarRemarkModel::class,
        InspirationCollectionModel::class,
        InspirationModel::class,
        ItemLongWearPeriodModel::class,
        SizeDetailDefinitionModel::class,
        SizeDetailCategoryConfigModel::class
    ],
    version = 28,
    exportSchema = true
)
/**
 * Abstract because Room generates the concrete subclass at build time; obtain it through
 * getInstance so all callers share one instance.
 */
abstract class WardrobeDatabase : RoomDatabase() {

    abstract fun itemDao(): ItemDao
    abstract fun wardrobeDao(): WardrobeDao
    abstract fun classDao(): ClassDao
    abstract fun subClassDao(): SubClassDao
    abstract fun tagDao(): TagDao
    abstract fun tagTypeDao(): TagTypeDao
    abstract fun itemLocationDao(): ItemLocationDao
    abstract fun itemBrandDao(): ItemBrandDao
    abstract fun colorDao(): ColorDao
    abstract fun wearLogDao(): WearLogDao
    abstract fun matchItemDao(): MatchItemDao
    abstract fun occassionDao(): OccassionDao
    abstract fun appSettingsDao(): AppSettingsDao
    abstract fun weatherInfoDao(): WeatherInfoDao
    abstract fun matchRuleDao(): MatchRuleDao
    abstract fun currencyDao(): CurrencyDao
    abstract fun bodyDataDao(): BodyDataDao
    abstract fun calendarCoverDao(): CalendarCoverDao
    abstract fun calendarRemarkDao(): CalendarRemarkDao
    abstract fun inspirationCollectionDao(): InspirationCollectionDao
    abstract fun inspirationDao(): InspirationDao
    abstract fun itemLongWearPeriodDao(): ItemLongWearPeriodDao
    abstract fun sizeDetailDefinitionDao(): SizeDetailDefinitionDao
    abstract fun sizeDetailCategoryConfigDao(): SizeDetailCategoryConfigDao

    companion object {
        @Volatile
        private var INSTANCE: WardrobeDatabase? = null

        fun getInstance(context: Context): WardrobeDatabase {
            // The unlocked read serves the common case. The second check inside synchronized stops
            // two threads that both saw null from building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * applicationContext keeps the singleton from holding on to an Activity or other
         * short-lived context.
         */
        private fun buildDatabase(context: Context): WardrobeDatabase {
            // TRUNCATE journal mode uses a rollback journal cut to zero length at each commit
            // instead of the write-ahead log, so no -wal file sits beside the database. The spread
            // operator passes the migration array as Room's vararg.
            return Room.databaseBuilder(
                context.applicationContext,
                WardrobeDatabase::class.java,
                "wardrobe_.db"
            )
                .setJournalMode(JournalMode.TRUNCATE)
                .addMigrations(*DatabaseMigrations.allMigrations)
                .addCallback(object : Callback() {
                    // Repairs leftover global storage locations each time the database is opened
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // onOpen runs on every open, after any migrations. The log line appears
                        // only when the repair call returns true.
                        if (DatabaseMigrations.repairLocationScopeIfNeeded(db)) {
                            Logger.i("WardrobeDatabase", "已修复遗留的全局收纳位置")
                        }
                    }
                })
                .build()
        }
    }
}
