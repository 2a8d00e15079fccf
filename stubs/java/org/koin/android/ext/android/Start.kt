// Stand-in for Koin 0.9's Android start (org.koin.android.ext.android): registers the app's
// Context, then the modules' definitions.
package org.koin.android.ext.android

import android.app.Application
import org.koin.dsl.context.Koin
import org.koin.dsl.module.Module

fun Application.startKoin(application: Application, modules: List<Module>) =
        Koin.start(application, modules.map { it() })
