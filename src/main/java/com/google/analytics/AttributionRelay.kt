/*
 * Passes Adjust attribution changes to one downstream listener and holds the latest change that
 * arrives while no listener is set. Both paths lock on the instance, so a change cannot slip
 * between setting a listener and storing it as pending.
 */
package com.google.analytics

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener

class AttributionRelay : OnAttributionChangedListener {

    private var listener: OnAttributionChangedListener? = null

    // Holds the latest attribution until a listener is attached
    private var pendingAttribution: AdjustAttribution? = null

    fun setListener(l: OnAttributionChangedListener?) {
        synchronized(this) {
            listener = l
            if (l != null) {
                val pending = pendingAttribution
                if (pending != null) {
                    // The buffered attribution is replayed once and then cleared. This runs while
                    // the lock is held.
                    l.onAttributionChanged(pending)
                    pendingAttribution = null
                }
            }
        }
    }

    override fun onAttributionChanged(event: AdjustAttribution) {
        // Every change starts an adid fetch, whether or not a listener is attached, and the fetch
        // runs outside the lock.
        AdjustTracker.fetchAdid()
        synchronized(this) {
            val current = listener
            if (current != null) {
                current.onAttributionChanged(event)
            } else {
                pendingAttribution = event
            }
        }
    }
}
