/*
 * Builds the bi-cast connected modal in code as a ConstraintLayout with three children: a header
 * stack pinned to the top, a device list stacked under it, and a mobile frame pinned to the bottom
 * and centered horizontally. The constructor reads padding, spacing and one style per child from
 * the VZBTVConnectedModalView styleable. It wraps each child's context in that style before
 * creating the child. The public setters forward to the header or the mobile frame, so they only
 * work after construction has finished.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import ui.resource.AttributeResolver
import tv.belsario.screen.R

/**
 * Composite view for the bi-cast connected modal.
 * Contains header stack (title/description), device list, and mobile frame.
 */
class ConnectedModalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only inside the init try block, so if building the children throws, the exception
     * escapes and no instance exists with these unset.
     */
    val headerStackView: HeaderStackView
    val deviceListView: DeviceListView
    val mobileFrameView: MobileFrameView

    init {
        setBackgroundResource(R.color.vzb_tv_modal_background)

        // Read composite view attributes
        val compositeAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.VZBTVConnectedModalView,
            defStyleAttr,
            R.style.Widget_BelsarioTV_Continuity_ConnectedModal
        )

        // The finally block recycles the TypedArray even when resolving a style or building a
        // child throws.
        try {
            // Read padding attribute
            val padding = compositeAttributes.getDimensionPixelSize(
                R.styleable.VZBTVConnectedModalView_vzb_tv_modalPadding,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_modal_padding)
            )
            // One dimension is applied to all four sides; if the attribute is absent, the
            // vzb_tv_modal_padding resource is used.
            setPadding(padding, padding, padding, padding)

            // Resolve custom style attributes with theme overlay support
            val headerStackViewStyle = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVConnectedModalView_vzb_tv_headerStackViewStyle,
                context, attrs, R.styleable.VZBTVConnectedModalView, defStyleAttr
            )
            val deviceListViewStyle = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVConnectedModalView_vzb_tv_deviceListViewStyle,
                context, attrs, R.styleable.VZBTVConnectedModalView, defStyleAttr
            )
            val mobileFrameViewStyle = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVConnectedModalView_vzb_tv_mobileFrameViewStyle,
                context, attrs, R.styleable.VZBTVConnectedModalView, defStyleAttr
            )

            // Create header stack view
            val headerContext = if (headerStackViewStyle != 0)
                // A resolved value of 0 means no style was found, so the child uses the modal's
                // own context; otherwise the style acts as a theme overlay that the child reads
                // its attributes from.
                ContextThemeWrapper(context, headerStackViewStyle)
            else
                context
            headerStackView = HeaderStackView(headerContext).apply {
                // A generated id is needed because the device list's constraint refers to the
                // header by id.
                id = View.generateViewId()
            }
            // Initialize with text from string resources
            headerStackView.setTitle(context.getString(R.string.vzb_tv_cast_connected_title))
            // These defaults are visible until setTitleAndDescription replaces them; the strings
            // come from the modal's context, not the themed header context.
            headerStackView.setDescription(context.getString(R.string.vzb_tv_cast_connected_message))
            val headerParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            addView(headerStackView, headerParams)

            // Create device list view
            val deviceListContext = if (deviceListViewStyle != 0)
                ContextThemeWrapper(context, deviceListViewStyle)
            else
                context
            deviceListView = DeviceListView(deviceListContext).apply {
                id = View.generateViewId()
            }

            // Read header to device list spacing
            val headerToDeviceListSpacing = compositeAttributes.getDimensionPixelSize(
                R.styleable.VZBTVConnectedModalView_vzb_tv_headerToDeviceListSpacing,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_text_margin_bottom_large)
            )

            val deviceListParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // This places the device list's top at the header's bottom, and topMargin adds the
                // resolved spacing, so a header that grows pushes the list down.
                topToBottom = headerStackView.id
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
                topMargin = headerToDeviceListSpacing
            }
            addView(deviceListView, deviceListParams)

            // Create mobile frame view
            val mobileFrameContext = if (mobileFrameViewStyle != 0)
                ContextThemeWrapper(context, mobileFrameViewStyle)
            else
                context
            mobileFrameView = MobileFrameView(mobileFrameContext).apply {
                id = View.generateViewId()
            }
            // Wrap-content on both axes with start and end both constrained centers the frame
            // horizontally instead of stretching it.
            val mobileFrameParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            }
            addView(mobileFrameView, mobileFrameParams)
        } finally {
            // The TypedArray cannot be used after recycling, so every attribute read must happen
            // before this line.
            compositeAttributes.recycle()
        }
    }

    /**
     * Set the mobile app icon (center icon).
     */
    fun setMobileAppIcon(@DrawableRes resId: Int) {
        // The mobile frame handles the icon change; this only forwards the resource id.
        mobileFrameView.setMobileAppIcon(resId)
    }

    /**
     * Set the cast overlay icon (small icon on mobile).
     */
    fun setCastIcon(@DrawableRes resId: Int) {
        mobileFrameView.setCastIcon(resId)
    }


    /**
     * Set both title and description at once.
     *
     * @param title The title text to display
     * @param description The description text to display
     */
    fun setTitleAndDescription(title: String, description: String) {
        // Both texts go to the same header, replacing the defaults set during construction.
        headerStackView.setTitle(title)
        headerStackView.setDescription(description)
    }
}
