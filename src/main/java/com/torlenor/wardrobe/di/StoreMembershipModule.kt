package com.torlenor.wardrobe.di

import com.torlenor.wardrobe.data.repository.membership.StoreMembershipService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The China channel has no store billing; membership comes from the backend.
 */
@Module
@InstallIn(SingletonComponent::class)
internal object StoreMembershipModule {

    /**
     * Every injection point gets the same ChinaStoreMembershipService reference, and no store
     * billing client is created.
     */
    @Provides
    fun provideStoreMembershipService(): StoreMembershipService = ChinaStoreMembershipService
}
