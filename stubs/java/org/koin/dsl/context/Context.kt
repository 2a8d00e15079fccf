// Stand-in for Koin 0.9's module DSL (org.koin.dsl.context), written for this app's calls only:
// provide { } and viewModel { } register definitions by type, get() resolves them by type.
package org.koin.dsl.context

import kotlin.reflect.KClass

class Context {
    internal val singles = mutableMapOf<KClass<*>, () -> Any>()
    internal val factories = mutableMapOf<KClass<*>, () -> Any>()

    inline fun <reified T : Any> provide(noinline definition: () -> T) = register(T::class, definition, false)

    inline fun <reified T : Any> get(): T = resolve(T::class)

    fun register(type: KClass<*>, definition: () -> Any, factory: Boolean) {
        (if (factory) factories else singles)[type] = definition
    }

    fun <T : Any> resolve(type: KClass<T>): T = Koin.resolve(type)
}

/** The started modules, with the instances that provide { } made once. */
object Koin {
    private val contexts = mutableListOf<Context>()
    private val instances = mutableMapOf<KClass<*>, Any>()

    /** Forgets what an earlier start made, registers the app's Context, then the modules. */
    @Synchronized
    fun start(appContext: android.content.Context, modules: List<Context>) {
        instances.clear()
        instances[android.content.Context::class] = appContext
        contexts.clear()
        contexts.addAll(modules)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> resolve(type: KClass<T>): T {
        instances[type]?.let { return it as T }
        for (context in contexts) {
            context.factories[type]?.let { return it() as T }
            context.singles[type]?.let { definition ->
                return (definition() as T).also { instances[type] = it }
            }
        }
        throw IllegalStateException("No definition for ${type.qualifiedName}")
    }
}
