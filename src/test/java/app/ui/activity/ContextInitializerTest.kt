package app.ui.activity

import android.content.Context
import android.content.ContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ContextInitializerTest {
    @Test
    fun runsTheInitialisationWithTheContextItIsGiven() {
        val context = ContextWrapper(null)
        val steps = mutableListOf<String>()
        val initializer = ContextInitializer({ given: Context -> steps.add("load"); given }, Config(), Cache(), Store(),
            { steps.add("scope") })
        // The given context comes back as is.
        assertSame(context, initializer.invoke(context))
        // The scope step runs before load, although load is the first argument.
        assertEquals(listOf("scope", "load"), steps)
    }
}
