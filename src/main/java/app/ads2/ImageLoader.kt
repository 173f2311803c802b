/*
 * Declares an image loader that holds default request options, an optional memory cache and a
 * component helper, and runs an AdUnit request through the suspending execute. The nested Builder
 * takes a context and, in build, fills each unset setting with a default before creating
 * RealImageLoader. The memory cache, components registry and OkHttpClient are wrapped in lazy, so
 * each is created on first access rather than when build runs.
 */
package app.ads2

import android.content.Context

import coil.memory.MemoryCache

import okhttp3.OkHttpClient

import registry.ComponentsRegistry

import request.AdUnit
import request.DefaultRequestOptions

import util.ComponentsProvider
import util.DefaultOptionsProvider
import util.OptionsConfig

interface ImageLoader {
    
    val defaults: DefaultRequestOptions // Request options

    val memoryCache: MemoryCache?

    val components: BaseAdHelper

    
    suspend fun execute(request: AdUnit): Any

    class Builder(context: Context) {

        /**
         * Keeps the application context instead of the passed one, so the builder and the loader
         * it creates do not hold on to an Activity.
         */
        private val context = context.applicationContext
        private var defaults = DefaultOptionsProvider.defaultRequestOptions()
        private var memoryCacheLazy: Lazy<MemoryCache>? = null
        private var callFactoryLazy: Lazy<ComponentsRegistry>? = null
        private var okHttpClientLazy: Lazy<OkHttpClient>? = null
        private var policies: ListenerFactory? = null
        private var componentRegistry: BaseAdHelper? = null
        private var options = OptionsConfig()

        /**
         * Any field still null falls back to a default here, for example a plain OkHttpClient().
         */
        fun build(): ImageLoader = RealImageLoader(
            context = context,
            defaults = defaults,
            memoryCacheLazy = memoryCacheLazy ?: lazy { MemoryCache.Builder(context).build() },
            callFactoryLazy = callFactoryLazy ?: lazy { ComponentsProvider.create(context) },
            okHttpClientLazy = okHttpClientLazy ?: lazy { OkHttpClient() },
            listenerFactory = policies ?: ListenerFactory.defaultFactory,
            componentRegistry = componentRegistry ?: BaseAdHelper(),
            options = options,
            null,
        )

        
    }
}
