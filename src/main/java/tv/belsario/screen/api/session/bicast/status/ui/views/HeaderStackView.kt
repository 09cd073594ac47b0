/*
 * Builds a vertical, horizontally centered pair of TextViews in code, with the title above the
 * description. Each view's text appearance is resolved through AttributeResolver from the same
 * attrs, styleable and default style. The gap between the two lines is applied as the title's
 * bottom margin. Callers set text with setTitle and setDescription, or work on the public TextView
 * fields directly.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import tv.belsario.screen.R
import ui.resource.AttributeResolver

/**
 * A consistent two-line header stack composed of Title and Description.
 */
class HeaderStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_tv_headerStackViewStyle
) : LinearLayout(context, attrs, defStyleAttr) {

    val titleTextView: TextView
    val descriptionTextView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        // This TypedArray is used only for the spacing value; both appearances are resolved
        // separately by AttributeResolver.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTVHeaderStackView, defStyleAttr, 0)
        try {
            val titleAppearance = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVHeaderStackView_vzb_tv_titleTextStyle,
                context, attrs, R.styleable.VZBTVHeaderStackView, defStyleAttr
            )
            val descriptionAppearance = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVHeaderStackView_vzb_tv_descriptionTextStyle,
                context, attrs, R.styleable.VZBTVHeaderStackView, defStyleAttr
            )

            titleTextView = TextView(context).apply {
                // Before API 23 only the deprecated two-argument setTextAppearance exists, hence
                // the version branch; the description repeats it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(titleAppearance)
                } else {
                    @Suppress("DEPRECATION")
                    setTextAppearance(context, titleAppearance)
                }
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

            descriptionTextView = TextView(context).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(descriptionAppearance)
                } else {
                    @Suppress("DEPRECATION")
                    setTextAppearance(context, descriptionAppearance)
                }
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(descriptionTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

            // Default spacing between title and description
            val spacing = ta.getDimensionPixelSize(
                R.styleable.VZBTVHeaderStackView_vzb_tv_titleDescriptionSpacing,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_text_margin_bottom_small)
            )
            (titleTextView.layoutParams as LayoutParams).apply {
                // When the attribute is unset, the gap falls back to the small text-margin
                // dimension. Assigning the params back through also makes the title request a new
                // layout with the new margin.
                bottomMargin = spacing
            }.also { titleTextView.layoutParams = it }
        } finally {
            // The finally block recycles the TypedArray even if resolving an appearance or
            // building a view throws.
            ta.recycle()
        }
    }

    /**
     * Set the title text.
     */
    fun setTitle(title: String) {
        // Same effect as setting titleTextView.text directly; the public fields also allow further
        // styling by callers.
        titleTextView.text = title
    }

    /**
     * Set the description text.
     */
    fun setDescription(description: String) {
        descriptionTextView.text = description
    }
}
