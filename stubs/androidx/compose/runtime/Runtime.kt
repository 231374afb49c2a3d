/*
 * Stand-in for the Jetpack Compose runtime (see README, "Stand-ins"): the real names that the
 * files call, handed on to the generated-name stand-in in package I.
 */
package androidx.compose.runtime

typealias MutableState<T> = I.q0_2<T>

/** What a DisposableEffect gives back: run when the effect leaves the composition. */
interface DisposableEffectResult {
    fun dispose()
}

fun <T> mutableStateOf(value: T): MutableState<T> = I.StateValue(value)

/** Runs [effect] when this place of the composition first holds [key]; disposes it when it leaves or the key changes. */
fun DisposableEffect(key: Any?, effect: () -> DisposableEffectResult, composer: Composer, changed: Int) {
    val keyChanged = composer.changed(key)
    if (keyChanged || composer.rememberedValue() === Composer.Empty) {
        val result = effect()
        composer.updateRememberedValue(I.Forgettable { result.dispose() })
    }
}
