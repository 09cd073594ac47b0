/*
 * Shows the devices of a connected bicast session as a vertical list, using a RecyclerView built
 * in code and placed inside this FrameLayout. On attach it reads the session manager's current
 * status once and then subscribes for updates; on detach it unsubscribes. Both paths pass only
 * BicastConnectedStatus device lists to populateDevices, which posts them to the adapter, so other
 * status types leave the shown list unchanged. Styled attributes set the gap below each row and an
 * optional theme for every row view.
 */
package tv.belsario.screen.api.session.bicast.status.ui.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.belsario.screen.R
import tv.belsario.screen.api.Belsario
import tv.belsario.screen.api.session.bicast.status.BicastConnectedStatus
import tv.belsario.screen.api.session.model.device.BelsarioDevice
import tv.belsario.screen.status.api.BelsarioContinuityStatus
import tv.belsario.utils.Logger

/**
 * Reusable device list view for Android TV.
 * Automatically manages device connection status and renders device items.
 */
class DeviceListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_tv_deviceListViewStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "DeviceListView"
    }

    private val recyclerView: RecyclerView
    private val adapter = DeviceAdapter()
    private var itemSpacing = 0
    private var itemViewStyle = 0

    /**
     * Kept as one field so that subscribe and unsubscribe receive the same function object. Any
     * status other than BicastConnectedStatus is ignored, so a disconnect does not clear rows
     * already shown.
     */
    private val statusListener: (BelsarioContinuityStatus) -> Unit = { status ->
        Logger.d(TAG, "Status update received: $status")
        when (status) {
            is BicastConnectedStatus -> {
                Logger.d(TAG, "Connected status with devices: ${status.connectedDevices}")
                populateDevices(status.connectedDevices)
            }
            else -> { }
        }
    }

    /**
     * Attributes are read before the RecyclerView is built because itemSpacing decides whether the
     * spacing decoration is added; a missing attribute leaves both values at 0.
     */
    init {
        // Load styled attributes
        context.obtainStyledAttributes(
            attrs,
            R.styleable.VZBTVDeviceListView,
            defStyleAttr,
            0
        ).apply {
            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                itemSpacing = getDimensionPixelSize(
                    R.styleable.VZBTVDeviceListView_vzb_tv_deviceItemSpacing,
                    0
                )
                itemViewStyle = getResourceId(
                    R.styleable.VZBTVDeviceListView_vzb_tv_deviceItemViewStyle,
                    0
                )
            } finally {
                recycle()
            }
        }

        // Setup RecyclerView
        recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified reference is needed because inside apply, a bare `adapter` would name
            // the RecyclerView's own property.
            adapter = this@DeviceListView.adapter

            // Add item spacing if configured
            if (itemSpacing > 0) {
                // itemSpacing is read only here, so changing it after construction has no effect
                // on the list.
                addItemDecoration(ItemSpacingDecoration(itemSpacing))
            }
        }

        // Add RecyclerView to this FrameLayout
        addView(recyclerView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ))
    }

    /**
     * Subscribe to status updates
     */
    private fun subscribeToStatus() {
        // When getBicastSessionManager yields null, the safe calls skip subscribing and nothing
        // retries later.
        val sessionManager = Belsario.getInstance().getBicastSessionManager()
        val statusProvider = sessionManager?.connectionStatusProvider

        statusProvider?.subscribe(statusListener)
    }

    /**
     * Unsubscribe from status updates
     */
    private fun unsubscribeFromStatus() {
        val sessionManager = Belsario.getInstance().getBicastSessionManager()
        val statusProvider = sessionManager?.connectionStatusProvider
        statusProvider?.unsubscribe(statusListener)
    }

    /**
     * Load connected devices from session manager
     */
    private fun loadConnectedDevices() {
        // Any exception from the status lookup is logged and swallowed, so attaching the view
        // still completes.
        try {
            val sessionManager = Belsario.getInstance().getBicastSessionManager()
            val statusProvider = sessionManager?.connectionStatusProvider
            val currentStatus = statusProvider?.getCurrentStatus()

            Logger.d(TAG, "Current status: $currentStatus")

            // Use the current status to load devices
            when (currentStatus) {
                is BicastConnectedStatus -> {
                    populateDevices(currentStatus.connectedDevices)
                }
                else -> { /* no-op */ }
            }

        } catch (e: Exception) {
            Logger.e(TAG, "Error loading connected devices", e)
        }
    }

    /**
     * Populate the list with devices
     */
    private fun populateDevices(devices: List<BelsarioDevice>) {
        Log.d(TAG, "Populating devices: ${devices.size} devices found")

        // Ensure update happens on main thread
        post {
            // Posting to the view's queue keeps adapter changes off the thread that delivered the
            // status.
            adapter.setDevices(devices)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.d(TAG, "DeviceListView onAttachedToWindow called")

        // The current status is loaded before subscribing, so the list is filled even if no
        // further update arrives after attach.
        loadConnectedDevices()
        subscribeToStatus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.d(TAG, "DeviceListView onDetachedFromWindow called")
        // This pairs with the subscribe in onAttachedToWindow. The adapter keeps the last list,
        // which shows again on reattach until fresh data arrives.
        unsubscribeFromStatus()
    }

    /**
     * View holder for device items
     */
    private class DeviceViewHolder(
        private val deviceView: DeviceItemView
    ) : RecyclerView.ViewHolder(deviceView) {
        fun bindDevice(device: BelsarioDevice) {
            deviceView.setDevice(device)
        }
    }

    /**
     * RecyclerView adapter for device items only
     */
    private inner class DeviceAdapter : RecyclerView.Adapter<DeviceViewHolder>() {
        private val devices = mutableListOf<BelsarioDevice>()

        /**
         * Replaces the whole list and rebinds every row through notifyDataSetChanged. An empty
         * list clears all rows.
         */
        fun setDevices(newDevices: List<BelsarioDevice>) {
            devices.clear()
            devices.addAll(newDevices)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            // A nonzero itemViewStyle wraps the context in a ContextThemeWrapper, so that theme
            // applies to each DeviceItemView; 0 uses the list's own context.
            val context = if (itemViewStyle != 0) {
                ContextThemeWrapper(this@DeviceListView.context, itemViewStyle)
            } else {
                this@DeviceListView.context
            }
            val deviceView = DeviceItemView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            return DeviceViewHolder(deviceView)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            holder.bindDevice(devices[position])
        }

        override fun getItemCount(): Int = devices.size
    }

    /**
     * Item decoration for spacing between items
     */
    private class ItemSpacingDecoration(
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as ones being removed, get no offset. Every
            // other row, the last included, gets the gap below it: with 3 rows and 8px spacing,
            // the list grows by 24px.
            if (position != RecyclerView.NO_POSITION) {
                // Add spacing after each item
                outRect.bottom = spacing
            }
        }
    }
}
