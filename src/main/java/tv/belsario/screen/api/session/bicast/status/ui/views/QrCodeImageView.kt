/*
 * Shows a QR code image in a square view whose side is fixed in pixels by styled attributes. The
 * init block applies an optional nested image style for the scale type, loads the source drawable
 * (a placeholder by default) and stores the size in layout params. onMeasure then forces that size
 * on both axes. setQRCodeImage replaces the drawable later.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import tv.belsario.screen.R
import ui.resource.AttributeResolver

class QrCodeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.vzb_tv_qrCodeViewStyle)
    : AppCompatImageView(context, attrs, defStyle) {


    private var qrCodeSize = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBTVQRCodeView, defStyle, 0)
        try {
            val qrCodeImageStyle = AttributeResolver.resolveResourceId(
                R.styleable.VZBTVQRCodeView_vzb_tv_qrCodeImageStyle,
                context, attrs, R.styleable.VZBTVQRCodeView, defStyle)
            // A zero id means no nested style was resolved, so the scale type is left unchanged.
            if (qrCodeImageStyle != 0) {
                val ctw = ContextThemeWrapper(context, qrCodeImageStyle)
                val styleAttributes = ctw.obtainStyledAttributes(qrCodeImageStyle,
                    intArrayOf(android.R.attr.scaleType, android.R.attr.contentDescription))
                try {
                    // retrieve scaleType for the image view
                    val scaleType = styleAttributes.getInt(0, -1)
                    // getInt returns -1 when the style lacks scaleType. A non-negative value is
                    // used as an index into ScaleType.values(), so this relies on the attribute's
                    // integers following the enum's declaration order.
                    if (scaleType >= 0) {
                        this.scaleType = ImageView.ScaleType.values()[scaleType]
                    }
                } finally {
                    styleAttributes.recycle()
                }
            }

            val qrCodeImageSrc = typedArray.getResourceId(R.styleable.VZBTVQRCodeView_vzb_tv_qrCodeImageSrc,
                R.drawable.vzb_qr_placeholder)
            setImageResource(qrCodeImageSrc)

            // Falls back to the dimen resource when the attribute is unset. onMeasure reads this
            // value on every pass.
            qrCodeSize = typedArray.getDimensionPixelSize(R.styleable.VZBTVQRCodeView_vzb_tv_qrCodeImageSize,
                resources.getDimensionPixelSize(R.dimen.vzb_tv_mobile_app_install_qr))

            Log.d("QRCodeView", "QR Code Image Size: $qrCodeSize")

            (layoutParams ?: ViewGroup.LayoutParams(qrCodeSize, qrCodeSize)).apply {
                width = qrCodeSize
                height = qrCodeSize
            }.let {
                layoutParams = it
            }
            contentDescription = context.getString(R.string.vzb_tv_cast_not_connected_qr)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both specs are EXACTLY qrCodeSize, so a size of 300 measures 300x300 even if the parent
        // offers less.
        super.onMeasure(MeasureSpec.makeMeasureSpec(qrCodeSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(qrCodeSize, MeasureSpec.EXACTLY))
    }

    /**
     * Only the drawable changes. The size and content description set in init stay as they are.
     */
    fun setQRCodeImage(res: Int) {
        setImageResource(res)
    }
}
