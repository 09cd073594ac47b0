package ui.resource

import android.content.Context
import android.util.AttributeSet

/**
 * An object to resolve resources from a given set of attributes and a style.
 */
internal object AttributeResolver {
    internal fun resolveResourceId(
        index: Int,
        context: Context,
        attrs: AttributeSet?,
        styleable: IntArray,
        defStyleAttr: Int,
    ): Int {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            styleable,
            defStyleAttr,
            0
        )
        try {
            return typedArray.getResourceId(index, 0)
        } finally {
            typedArray.recycle()
        }
    }
}
