/* Stand-in for Jetpack Compose foundation's lazy lists (see README, "Stand-ins"): the real name. */
package androidx.compose.foundation.lazy

typealias LazyItemScope = s.c_2
