/* Stand-in for Jetpack Compose UI resources (see README, "Stand-ins"), under the generated names that the files use. */
package w0

import androidx.compose.runtime.Composer
import android.graphics.drawable.Drawable

/** StringResources_androidKt. */
object g_2 {
    /** stringResource. */
    @JvmStatic
    fun a(id: Int, composer: Composer, changed: Int): String = composer.context.getString(id)
}

/** PainterResources_androidKt. */
object c_2 {
    /** painterResource: the drawable, shown as it is. */
    @JvmStatic
    fun c(id: Int, composer: Composer, changed: Int): Drawable = composer.context.getDrawable(id)!!
}
