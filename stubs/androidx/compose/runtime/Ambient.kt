/*
 * Stand-in for the old Compose ambients (no served version has them): an ambient only holds its
 * default factory, and defaultValue gives the factory's value.
 */
package androidx.compose.runtime

class ProvidableAmbient<T>(private val defaultFactory: () -> T) {
    val defaultValue: T
        get() = defaultFactory()
}

fun <T> ambientOf(defaultFactory: () -> T): ProvidableAmbient<T> = ProvidableAmbient(defaultFactory)
