// Stand-in for Koin 0.9's view model support (org.koin.android.architecture.ext): viewModel { }
// declares a view model in a module; viewModel() and viewModelByClass() give it to activities and
// fragments through android.arch's ViewModelProviders, so it lives as ViewModels do.
package org.koin.android.architecture.ext

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import org.koin.dsl.context.Context
import org.koin.dsl.context.Koin
import org.koin.dsl.context.ParameterProvider
import org.koin.dsl.context.emptyParameters
import kotlin.reflect.KClass

inline fun <reified T : ViewModel> Context.viewModel(noinline definition: () -> T) =
        register(T::class, definition, true)

private object KoinFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = Koin.resolve(modelClass.kotlin)
}

fun <T : ViewModel> FragmentActivity.viewModelByClass(fromActivity: Boolean, clazz: KClass<T>, key: String?,
        name: String?, parameters: ParameterProvider): Lazy<T> = lazy {
    val provider = ViewModelProviders.of(this, KoinFactory)
    if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
}

fun <T : ViewModel> Fragment.viewModelByClass(fromActivity: Boolean, clazz: KClass<T>, key: String?,
        name: String?, parameters: ParameterProvider): Lazy<T> = lazy {
    val provider = if (fromActivity) ViewModelProviders.of(activity!!, KoinFactory)
                   else ViewModelProviders.of(this, KoinFactory)
    if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
}

inline fun <reified T : ViewModel> FragmentActivity.viewModel() =
        viewModelByClass(true, T::class, null, null, emptyParameters())

inline fun <reified T : ViewModel> Fragment.viewModel(fromActivity: Boolean = false) =
        viewModelByClass(fromActivity, T::class, null, null, emptyParameters())
