/*
 * Pairs a brush value with an alpha, serves both through the o_2 accessors, and compares styles by
 * those two fields.
 */
package app.ui.brush

import app.ui.brush.o_2
import q0.l_2
import q0.m_2
import q0.p_2

internal class BrushStyle(val brushValue: m_2, val alpha: Float) : o_2 {
    /** Alpha applied to the brush. */
    override fun a(): Float = alpha

    /** No colour is set; the brush is used instead. */
    override fun b(): Long = p_2.g

    /** The brush itself. */
    override fun c(): l_2 = brushValue

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushStyle) return false

        if (this.brushValue != other.brushValue) return false
        // compareTo, unlike ==, counts NaN as equal to NaN and 0.0f as different from -0.0f, which
        // keeps equals consistent with hashCode.
        if (this.alpha.compareTo(other.alpha) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = this.brushValue.hashCode()
        result = 31 * result + this.alpha.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrushStyle(value=" + this.brushValue + ", alpha=" + this.alpha + ')'
    }
}
