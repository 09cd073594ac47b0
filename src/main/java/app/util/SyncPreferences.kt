package app.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Basically the only functionality this class provides is to persist
 * the sdkId into the shared preferences
 *
 */
object SyncPreferences {

    private const val PREFERENCES_FILE = "clasp_local_preferences"
    private const val SDK_ID_KEY = "key_screen_sdk_id"

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * Static initializer to initialize the preference props
     *
     * Has to be called before using the object for other actions
     *
     * @param context android context
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
        preferences?.let { editor = it.edit() }
    }

    fun saveSdkId(sdkId: String) {
        editor?.putString(SDK_ID_KEY, sdkId)?.commit()
    }

    fun loadSdkId(): String? {
        return preferences?.getString(SDK_ID_KEY, null)
    }
}
