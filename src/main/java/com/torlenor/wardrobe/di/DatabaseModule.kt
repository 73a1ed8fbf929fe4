/*
 * Hilt module that exposes the database and its DAOs to the singleton graph. The database comes
 * from WardrobeDatabase.getInstance with the application context and is scoped @Singleton, so one
 * instance is shared. Every DAO provider takes that database and returns the matching accessor's
 * result. Injecting any DAO therefore resolves the shared database first.
 */
package com.torlenor.wardrobe.di

import android.content.Context

import com.torlenor.wardrobe.data.database.WardrobeDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * 数据库依赖注入模块
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    
    /**
     * Passing the application context keeps the database from holding a shorter-lived Activity or
     * Service context.
     */
    @Provides
    @Singleton
    fun provideWardrobeDatabase(
        @ApplicationContext context: Context
    ): WardrobeDatabase {
        return WardrobeDatabase.getInstance(context)
    }
    
    /**
     * DAO providers are unscoped, so Hilt calls the accessor again on each injection. Whether that
     * yields the same object depends on the database class.
     */
    @Provides
    fun provideItemDao(database: WardrobeDatabase) = database.itemDao()
    
    @Provides
    fun provideWardrobeDao(database: WardrobeDatabase) = database.wardrobeDao()
    
    @Provides
    fun provideClassDao(database: WardrobeDatabase) = database.classDao()
    
    @Provides
    fun provideSubClassDao(database: WardrobeDatabase) = database.subClassDao()
    
    @Provides
    fun provideTagDao(database: WardrobeDatabase) = database.tagDao()
    
    @Provides
    fun provideTagTypeDao(database: WardrobeDatabase) = database.tagTypeDao()
    
    @Provides
    fun provideItemLocationDao(database: WardrobeDatabase) = database.itemLocationDao()
    
    @Provides
    fun provideItemBrandDao(database: WardrobeDatabase) = database.itemBrandDao()
    
    @Provides
    fun provideColorDao(database: WardrobeDatabase) = database.colorDao()
    
    @Provides
    fun provideWearLogDao(database: WardrobeDatabase) = database.wearLogDao()
    
    @Provides
    fun provideMatchItemDao(database: WardrobeDatabase) = database.matchItemDao()
    
    @Provides
    fun provideCalendarCoverDao(database: WardrobeDatabase) = database.calendarCoverDao()
    
    @Provides
    fun provideOccassionDao(database: WardrobeDatabase) = database.occassionDao()
    
    @Provides
    fun provideAppSettingsDao(database: WardrobeDatabase) = database.appSettingsDao()
    
    @Provides
    fun provideWeatherInfoDao(database: WardrobeDatabase) = database.weatherInfoDao()
    
    @Provides
    fun provideMatchRuleDao(database: WardrobeDatabase) = database.matchRuleDao()
    
    @Provides
    fun provideCurrencyDao(database: WardrobeDatabase) = database.currencyDao()
    
    @Provides
    fun provideBodyDataDao(database: WardrobeDatabase) = database.bodyDataDao()
    
    @Provides
    fun provideInspirationCollectionDao(database: WardrobeDatabase) = database.inspirationCollectionDao()
    
    @Provides
    fun provideInspirationDao(database: WardrobeDatabase) = database.inspirationDao()
    
    @Provides
    fun provideItemLongWearPeriodDao(database: WardrobeDatabase) = database.itemLongWearPeriodDao()
    
    @Provides
    fun provideSizeDetailDefinitionDao(database: WardrobeDatabase) = database.sizeDetailDefinitionDao()
    
    /**
     * These providers add no logic. A DAO added to the database can only be injected once a
     * matching provider is added here.
     */
    @Provides
    fun provideSizeDetailCategoryConfigDao(database: WardrobeDatabase) = database.sizeDetailCategoryConfigDao()
}
