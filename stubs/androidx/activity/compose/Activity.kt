/* Stand-in for Jetpack Compose's activity integration (see README, "Stand-ins"): setContent. */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Shows [content] as this Activity's screen until the Activity is destroyed. */
fun ComponentActivity.setContent(content: Function2<Any?, Any?, Any?>) {
    val host = I.Host(this, content)
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = host.dispose()
    })
}
