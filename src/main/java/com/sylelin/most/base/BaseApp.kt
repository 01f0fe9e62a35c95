package com.sylelin.most.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Application whose ViewModels live as long as the app: getAppViewModelProvider() hands out one
 * instance of each ViewModel class.
 */
open class BaseApp : Application(), ViewModelStoreOwner {
    private val appViewModelStore = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    fun getAppViewModelProvider(): ViewModelProvider =
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
}
