/*
 * Stand-in for FairLevel of the maker's native beauty SDK (com.braviro), which can't be had:
 * the smoothing levels, 0 to 10 each.
 */
package com.braviro

import java.io.Serializable

class FairLevel : Serializable, Cloneable {
    var smooth: Int = 0
    var white: Int = 0

    public override fun clone(): FairLevel = super.clone() as FairLevel

    override fun toString(): String = "FairLevel(smooth=$smooth, white=$white)"
}
