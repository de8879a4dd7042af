// Stand-in for the Koin 1.x Android ViewModel extension (org.koin.android.viewmodel.ext.android),
// written for this project: a ViewModel made by the module's definition for its class and kept in
// the owner's ViewModelStore.
package org.koin.android.viewmodel.ext.android

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext
import kotlin.reflect.KClass

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(
    name: String = "",
    noinline parameters: ParametersDefinition = emptyParameterDefinition()
): Lazy<T> = lazy { getViewModel(this, T::class, name, parameters) }

@PublishedApi
internal fun <T : ViewModel> getViewModel(
    owner: LifecycleOwner,
    clazz: KClass<T>,
    name: String,
    parameters: ParametersDefinition
): T {
    val storeOwner = owner as? ViewModelStoreOwner
        ?: error("${owner.javaClass.name} has no ViewModelStore")
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            StandAloneContext.koinContext.instanceRegistry
                .resolve(InstanceRequest(name, modelClass.kotlin, null, parameters))
    }
    val provider = ViewModelProvider(storeOwner, factory)
    return if (name.isEmpty()) provider.get(clazz.java) else provider.get(name, clazz.java)
}
