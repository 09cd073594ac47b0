/*
 * Builds a horizontal row that shows one device as an icon followed by a single-line name over a
 * rounded, filled background. The constructor reads each look-and-feel value from styled
 * attributes, falling back to library dimensions, colors and drawables. It then creates both child
 * views in code and adds them icon first, then name. The two icon resource IDs are resolved once
 * at construction and kept as fields, so setDevice only picks between them and sets the text, and
 * can be called again to rebind the row.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import tv.belsario.screen.R
import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.api.session.model.device.BelsarioDeviceType

/**
 * JvmOverloads generates the one-, two- and three-argument constructors used by inflation and
 * code; the default style attribute lets a theme supply the styling when no attributes are given.
 */
class DeviceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_tv_deviceItemViewStyle
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: AppCompatImageView
    private val nameView: AppCompatTextView
    /**
     * Resolved once in init from the attributes, defaulting to bundled phone drawables, and only
     * read afterwards by setDevice.
     */
    @DrawableRes private val appleIconRes: Int
    @DrawableRes private val androidIconRes: Int

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Read custom attributes (resource ID based styling)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.VZBTVDeviceItemView,
            defStyleAttr,
            0
        )

        // The finally block recycles the TypedArray even if a lookup throws; every val field is
        // assigned inside this try, which Kotlin requires before init completes.
        try {
            // Read padding from resource
            val padding = typedArray.getDimensionPixelSize(
                R.styleable.VZBTVDeviceItemView_vzb_tv_deviceItemPadding,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_component_spacing_small)
            )
            setPadding(padding, padding, padding, padding)

            // Wrap the context with the icon style if provided
            val iconStyleRes = typedArray.getResourceId(R.styleable.VZBTVDeviceItemView_vzb_tv_deviceIconStyle, 0)
            // A resource ID of 0 means the style attribute was not set, so the plain context is
            // used; otherwise the icon view takes its defaults from the wrapped theme.
            val iconContext = if (iconStyleRes != 0) {
                ContextThemeWrapper(context, iconStyleRes)
            } else context

            // Create icon programmatically
            iconView = AppCompatImageView(iconContext).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

            // Read icon dimensions
            val iconWidth = typedArray.getDimensionPixelSize(
                R.styleable.VZBTVDeviceItemView_vzb_tv_deviceIconWidth,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_device_icon_width)
            )
            val iconHeight = typedArray.getDimensionPixelSize(
                R.styleable.VZBTVDeviceItemView_vzb_tv_deviceIconHeight,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_device_icon_height)
            )
            val iconMarginEnd = typedArray.getDimensionPixelSize(
                R.styleable.VZBTVDeviceItemView_vzb_tv_deviceIconMarginEnd,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_component_spacing_small)
            )

            // Add icon to layout
            val iconParams = LayoutParams(iconWidth, iconHeight).apply {
                marginEnd = iconMarginEnd
            }
            // The icon gets a fixed width and height from attributes, and its end margin spaces
            // the name away from it.
            addView(iconView, iconParams)

            // Read device icon attributes
            appleIconRes = typedArray.getResourceId(
                R.styleable.VZBTVDeviceItemView_vzb_tv_appleDeviceIcon,
                R.drawable.vzb_ic_apple_phone
            )
            androidIconRes = typedArray.getResourceId(
                R.styleable.VZBTVDeviceItemView_vzb_tv_androidDeviceIcon,
                R.drawable.vzb_ic_android_phone
            )

            // Create text view programmatically with app style
            nameView = AppCompatTextView(context).apply {
                // One line with an end ellipsis keeps long device names from growing the row's
                // height.
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
            }

            // Resolve and apply text style if provided
            val nameStyleRes = typedArray.getResourceId(R.styleable.VZBTVDeviceItemView_vzb_tv_deviceNameStyle, 0)
            if (nameStyleRes != 0) {
                // The single-argument setTextAppearance exists only from API 23 (M); older devices
                // need the overload that takes a context.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    nameView.setTextAppearance(nameStyleRes)
                } else {
                    @Suppress("DEPRECATION")
                    nameView.setTextAppearance(context, nameStyleRes)
                }
            } else {
                // Fall back to default status text appearance
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Without a name style attribute, the library's status text appearance is
                    // applied so the name is never left unstyled.
                    nameView.setTextAppearance(R.style.TextAppearance_BelsarioTV_Status)
                } else {
                    @Suppress("DEPRECATION")
                    nameView.setTextAppearance(context, R.style.TextAppearance_BelsarioTV_Status)
                }
            }

            // Add text view to layout
            val nameParams = LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1f
            )
            // Width 0 with weight 1 gives the name all horizontal space left after the icon and
            // its margin, so truncation happens at the row's edge.
            addView(nameView, nameParams)

            // Apply background drawable with configurable color
            val backgroundColor = typedArray.getColor(
                R.styleable.VZBTVDeviceItemView_vzb_tv_deviceItemBackgroundColor,
                ContextCompat.getColor(context, R.color.vzb_tv_device_list_item_background_color)
            )

            // Each view builds its own drawable, so the color read from the attribute or the
            // library default is not shared between rows.
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = resources.getDimension(R.dimen.vzb_tv_device_list_item_corner_radius)
                setColor(backgroundColor)
            }
            background = drawable
        } finally {
            typedArray.recycle()
        }
    }

    fun setDevice(device: BelsarioDevice) {
        nameView.text = device.friendlyName
        // Only IOS maps to the apple icon; any other device type value gets the android icon.
        val iconRes = when (device.deviceType) {
            BelsarioDeviceType.IOS -> appleIconRes
            else -> androidIconRes
        }
        iconView.setImageResource(iconRes)
    }
}
