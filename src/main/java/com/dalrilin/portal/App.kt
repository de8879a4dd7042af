/*
 * Sets up app-wide services when the process starts. A Koin module declares how view models, the
 * TensorFlow model interface, providers, ads, analytics and preferences are built, and onCreate
 * starts Koin with that module before reading any injected property. Entries declared with single
 * are shared for the whole process, while view models are built anew on each request.
 */
package com.dalrilin.portal

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.dalrilin.portal.background.BackgroundProvider
import com.dalrilin.portal.filter.FiltersProvider
import com.dalrilin.portal.main.MainViewModel
import com.dalrilin.portal.result.EffectsProvider
import com.dalrilin.portal.result.SaveViewModel
import com.dalrilin.portal.util.AnalyticTracker
import com.squareup.leakcanary.LeakCanary
import io.alterac.blurkit.BlurKit
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module
import org.tensorflow.contrib.android.TensorFlowInferenceInterface

class App : Application() {
    val appModule = module {
        // The bind also registers this factory under the ViewModel type.
        factory { MainViewModel(get(), get()) } bind ViewModel::class
        factory { SaveViewModel() } bind ViewModel::class
        single { TensorFlowInferenceInterface(androidContext().assets, MODEL_FILE) }
        single { FiltersProvider() }
        single { Ads(androidContext()) }
        single { EffectsProvider() }
        single { BackgroundProvider() }
        single { ResultHolder() }
        single { AnalyticTracker() }
        // Prefs is built once, from the SharedPreferences that the factory below supplies.
        single { Prefs(get()) }
        factory { androidContext().getSharedPreferences("prefs", Context.MODE_PRIVATE) }
    }
    val ads: Ads by inject()
    val tracker: AnalyticTracker by inject()

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this line throws, because it is lateinit.
        instance = this
        // Must run before ads or tracker is read, since inject() resolves lazily from the started
        // container.
        startKoin(this, listOf(appModule))
        initLeakCanary()
        BlurKit.init(this)
        // Reading the lazy property creates Ads right at startup
        ads
        tracker.init(this)
    }

    private fun initLeakCanary() {
        // In LeakCanary's analyzer process, the app skips installing LeakCanary.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
