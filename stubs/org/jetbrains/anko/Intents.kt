// Stand-in for Anko (org.jetbrains.anko:anko-commons), which no registry serves: startActivity of
// its Intents.kt, the only member this SDK calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity [T] with [params] as its intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
