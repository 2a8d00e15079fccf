// Stand-in for Koin 0.9's applicationContext { } (org.koin.dsl.module), see org.koin.dsl.context.
package org.koin.dsl.module

import org.koin.dsl.context.Context

typealias Module = () -> Context

fun applicationContext(init: Context.() -> Unit): Module = { Context().apply(init) }
