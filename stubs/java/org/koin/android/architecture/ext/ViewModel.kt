// Stand-in for Koin 0.9's view model support (org.koin.android.architecture.ext): viewModel { }
// declares a view model in a module; viewModel() gives it to activities and fragments
// through android.arch's ViewModelProviders, so it lives as ViewModels do.
package org.koin.android.architecture.ext

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import org.koin.dsl.context.Context
import org.koin.dsl.context.Koin

inline fun <reified T : ViewModel> Context.viewModel(noinline definition: () -> T) =
        register(T::class, definition, true)

object KoinFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = Koin.resolve(modelClass.kotlin)
}

inline fun <reified T : ViewModel> FragmentActivity.viewModel(): Lazy<T> =
        lazy { ViewModelProviders.of(this, KoinFactory).get(T::class.java) }

inline fun <reified T : ViewModel> Fragment.viewModel(): Lazy<T> =
        lazy { ViewModelProviders.of(this, KoinFactory).get(T::class.java) }
