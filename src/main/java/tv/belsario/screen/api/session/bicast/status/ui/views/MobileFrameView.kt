/*
 * Builds a fixed-size phone mockup by stacking a frame image with an optional top-centered app
 * icon and an optional cast badge inside a circular colored container at the top end. Everything
 * is read from styled attributes once in init, with resource defaults for any attribute left out.
 * onMeasure then forces the width and height read there, whatever the parent asks for. The public
 * setters only swap drawables or toggle the badge afterward, and they do nothing for any overlay
 * the attributes did not enable.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import tv.belsario.screen.R

/**
 * A complete mobile device representation for Android TV.
 * Contains a main frame image view, an optional app icon view and an optional cast icon view.
 */
class MobileFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_tv_mobileFrameViewStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Always created in init and added as the first child, so every overlay is drawn on top of it.
     */
    private val mobileFrameImageView: AppCompatImageView
    /**
     * Stays null unless the showMobileIcon attribute is true, and in that case setMobileAppIcon
     * has no effect.
     */
    private var mobileAppIconImageView: AppCompatImageView? = null
    /**
     * Stays null unless the showCastIcon attribute is true. When it exists, its parent is the
     * circular container built in init, which setCastIcon and hideCastIcon show and hide along
     * with it.
     */
    private var castIconImageView: AppCompatImageView? = null

    // Store dimensions as instance variables
    private var frameWidth: Int = 0
    /**
     * Both sizes are assigned only in init and are reused as exact sizes by onMeasure on every
     * pass. A value of 0 would therefore measure the whole view as empty.
     */
    private var frameHeight: Int = 0

    init {
        // Load styled attributes
        context.obtainStyledAttributes(
            attrs,
            R.styleable.VZBTVMobileFrameView,
            defStyleAttr,
            0
        ).apply {
            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                // Create main frame image view
                mobileFrameImageView = AppCompatImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    contentDescription = context.getString(R.string.vzb_tv_cast_mobile_frame)
                }

                // Set the mobile frame image
                val frameResId = getResourceId(
                    R.styleable.VZBTVMobileFrameView_vzb_tv_mobileFrameSrc,
                    R.drawable.vzb_mobile_frame_not_connected
                )
                // Without a mobileFrameSrc attribute, the frame falls back to the not-connected
                // drawable.
                mobileFrameImageView.setImageResource(frameResId)

                // Get frame dimensions
                frameWidth = getDimensionPixelSize(
                    R.styleable.VZBTVMobileFrameView_vzb_tv_mobileFrameWidth,
                    this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_mobile_frame_width)
                )
                // An attribute value wins over the dimension resource. getDimensionPixelSize
                // converts either one to whole pixels.
                frameHeight = getDimensionPixelSize(
                    R.styleable.VZBTVMobileFrameView_vzb_tv_mobileFrameHeight,
                    this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_mobile_frame_height)
                )

                // Set the frame dimensions by updating layout params
                val frameLayoutParams = layoutParams ?: LayoutParams(frameWidth, frameHeight)
                // Any existing params are overwritten with the attribute sizes. A parent that
                // later adds this view with its own params replaces them, which is why onMeasure
                // enforces the size again.
                frameLayoutParams.width = frameWidth
                frameLayoutParams.height = frameHeight
                layoutParams = frameLayoutParams

                // Add the main frame image view to fill the entire frame
                addView(mobileFrameImageView, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ))

                // Create and configure the app icon overlay (optional)
                val showMobileIcon = getBoolean(R.styleable.VZBTVMobileFrameView_vzb_tv_showMobileIcon, false)
                // Defaults to false, so the app icon only exists when a layout or style turns it
                // on.
                if (showMobileIcon) {
                    mobileAppIconImageView = AppCompatImageView(context).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    val appIconResId = getResourceId(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_mobileAppIconSrc,
                        R.drawable.vzb_app_logo
                    )
                    mobileAppIconImageView?.setImageResource(appIconResId)

                    val appIconSize = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_mobileAppIconSize,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_mobile_app_icon_size)
                    )
                    val appIconMarginTop = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_mobileAppIconMarginTop,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_mobile_app_icon_margin_top)
                    )
                    val iconParams = LayoutParams(appIconSize, appIconSize)
                    // The icon is pinned to the top center. For example, a 24px top margin places
                    // its top edge 24px below the frame's top.
                    iconParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    iconParams.topMargin = appIconMarginTop
                    addView(mobileAppIconImageView, iconParams)
                }

                // Create and configure the cast icon overlay (optional, hidden by default)
                val showCastIcon = getBoolean(R.styleable.VZBTVMobileFrameView_vzb_tv_showCastIcon, false)
                // Defaults to false. Without it, no container is built and every cast icon method
                // is a no-op.
                if (showCastIcon) {
                    castIconImageView = AppCompatImageView(context).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        // Starts hidden and becomes visible only if a castIconSrc is supplied, or
                        // when setCastIcon is called later.
                        visibility = View.GONE // Hidden by default
                    }
                    val castIconResId = getResourceId(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconSrc,
                        0
                    )
                    // The default passed above is 0, so 0 here means no castIconSrc attribute was
                    // set.
                    if (castIconResId != 0) {
                        castIconImageView?.setImageResource(castIconResId)
                        castIconImageView?.visibility = View.VISIBLE
                    }

                    val castIconSize = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconSize,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_cast_icon_size)
                    )
                    val castIconBgSize = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconBackgroundSize,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_cast_icon_bg_size)
                    )
                    val castIconBgColor = getColor(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconBackgroundColor,
                        ContextCompat.getColor(context, R.color.vzb_tv_cast_icon_background_color)
                    )
                    val castIconMarginTop = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconMarginTop,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_cast_icon_margin_top)
                    )
                    val castIconMarginRight = getDimensionPixelSize(
                        R.styleable.VZBTVMobileFrameView_vzb_tv_castIconMarginRight,
                        this@MobileFrameView.resources.getDimensionPixelSize(R.dimen.vzb_tv_cast_icon_margin_right)
                    )

                    // Create circular background
                    val bgDrawable = GradientDrawable().apply {
                        // The oval fills the container's equal width and height, so the background
                        // is drawn as a circle.
                        shape = GradientDrawable.OVAL
                        setColor(castIconBgColor)
                    }

                    val castIconContainer = FrameLayout(context).apply {
                        background = bgDrawable
                        // Copies the icon's visibility so that an empty colored circle is not
                        // shown when no cast source was given.
                        visibility = castIconImageView?.visibility ?: View.GONE
                    }

                    val containerParams = LayoutParams(castIconBgSize, castIconBgSize)
                    containerParams.gravity = Gravity.TOP or Gravity.END
                    // Offsets the badge inward from the frame's top and right edges.
                    containerParams.setMargins(0, castIconMarginTop, castIconMarginRight, 0)
                    castIconContainer.layoutParams = containerParams

                    // The icon is centered inside the circle. For example, a 24px icon in a 40px
                    // background leaves an 8px colored ring on each side.
                    val iconParams = FrameLayout.LayoutParams(castIconSize, castIconSize)
                    iconParams.gravity = Gravity.CENTER
                    castIconContainer.addView(castIconImageView, iconParams)

                    // Added last, so the badge draws above both the frame and the app icon.
                    addView(castIconContainer)
                }
            } finally {
                // Returns the TypedArray for reuse. It must not be read after this point.
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Force the exact dimensions
        val width = MeasureSpec.makeMeasureSpec(frameWidth, MeasureSpec.EXACTLY)
        // Using EXACTLY specs makes the MATCH_PARENT frame image resolve to exactly frameWidth by
        // frameHeight, even when the layout asks for wrap_content or a different size.
        val height = MeasureSpec.makeMeasureSpec(frameHeight, MeasureSpec.EXACTLY)
        super.onMeasure(width, height)
    }

    /**
     * Get the main mobile frame image view.
     */
    fun getMobileFrameImageView(): AppCompatImageView = mobileFrameImageView

    /**
     * Get the mobile app icon overlay view, if configured.
     */
    fun getMobileAppIconImageView(): AppCompatImageView? = mobileAppIconImageView

    /**
     * Set the mobile app icon overlay dynamically (for branding).
     */
    fun setMobileAppIcon(resId: Int) {
        // Does nothing when the app icon was not enabled through showMobileIcon.
        mobileAppIconImageView?.setImageResource(resId)
    }

    /**
     * Set the cast icon overlay dynamically and make it visible.
     */
    fun setCastIcon(resId: Int) {
        castIconImageView?.setImageResource(resId)
        // The container is shown as well, because init may have created it GONE when no cast
        // source was given. Showing only the icon would leave it invisible.
        castIconImageView?.visibility = View.VISIBLE
        (castIconImageView?.parent as? View)?.visibility = View.VISIBLE
    }

    /**
     * Hide the cast icon overlay.
     */
    fun hideCastIcon() {
        // Hides the circular container too, so no empty background remains. The drawable is kept,
        // so a later setCastIcon call simply replaces it.
        castIconImageView?.visibility = View.GONE
        (castIconImageView?.parent as? View)?.visibility = View.GONE
    }

    /**
     * Get the cast icon overlay view, if configured.
     */
    fun getCastIconImageView(): AppCompatImageView? = castIconImageView

    /**
     * Set the main mobile frame image dynamically.
     */
    fun setMobileFrameImage(resId: Int) {
        // Unlike the overlays, the frame view always exists, so this call always applies.
        mobileFrameImageView.setImageResource(resId)
    }
}
