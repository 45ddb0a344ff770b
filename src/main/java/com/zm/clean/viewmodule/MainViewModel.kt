/*
 * Holds the main screen's LiveData and fills it from the backend. loadNavTabs posts the tab list.
 * fetchConfig, fetchSwitches and fetchSettings store their answers in the app's preferences
 * through the shared fetch helper, which acts only on code 0. The switches also set wakeEnable,
 * and the settings end by setting CloudConfigLiveData. initDeviceInfo reads ANDROID_ID into
 * Constants and reports through status whether one was found.
 */
package com.zm.clean.viewmodule

import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zm.clean.data.NavTabEntity
import com.zm.common.Kue
import configs.Constants
import configs.getCode
import configs.http
import configs.kuePreferences
import configs.parseData
import configs.parseList
import livedata.CloudConfigLiveData

/** The main screen's model: the device, the bottom tabs, and the backend's config, switches and settings. */
class MainViewModel : ViewModel() {
    /**
     * null until the switches arrive, and null again when their answer has no wakeEnable.
     */
    private val wakeEnable = MutableLiveData<Boolean?>()
    private val navTabs = MutableLiveData<List<NavTabEntity>>()
    private val status = MutableLiveData<Boolean>()

    fun getWakeEnable(): LiveData<Boolean?> = wakeEnable

    fun navTabs(): LiveData<List<NavTabEntity>> = navTabs

    /** Whether the device's id was found (initDeviceInfo). */
    fun statusData(): LiveData<Boolean> = status

    /** Takes this device's id. */
    fun initDeviceInfo() {
        val context = Kue.getKue().context
        // A missing ANDROID_ID is stored as an empty string, so status turns false.
        Constants.setDeviceId(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        status.value = Constants.deviceId().isNotEmpty()
    }

    /** The bottom tabs as the backend gives them; the app's own four when it gives none. */
    fun loadNavTabs() {
        http(Kue.getKue()).post {
            url = "/config/navTabs"
            success {
                val tabs = runCatching { parseList(it, NavTabEntity::class.java) }.getOrNull()
                // Example: code 0 with an empty or unparsable list, or any non-zero code, still
                // gives DEFAULT_TABS.
                navTabs.value = if (getCode(it) == 0 && !tabs.isNullOrEmpty()) tabs else DEFAULT_TABS
            }
            // Success and error both set a value, so the bar is built either way.
            error { navTabs.value = DEFAULT_TABS }
        }
    }

    /** The app's config: review (audit) mode, and no ads. */
    fun fetchConfig() {
        // A missing key is stored as false, so an answer without auditMode turns audit mode off.
        fetch("/config/app") { config ->
            kuePreferences(Kue.getKue()).edit()
                .putBoolean("audit_mode", config.get("auditMode")?.asBoolean ?: false)
                .putBoolean("no_ad", config.get("noAd")?.asBoolean ?: false).apply()
        }
    }

    /** The switches: whether the push service may wake the app, and the Huawei store switch. */
    fun fetchSwitches() {
        fetch("/config/switches") { switches ->
            kuePreferences(Kue.getKue()).edit()
                .putBoolean("huawei_switch", switches.get("huaweiSwitch")?.asBoolean ?: false).apply()
            wakeEnable.value = switches.get("wakeEnable")?.asBoolean
        }
    }

    /** The settings: preference values that the backend sets, kept in the app's preferences. */
    fun fetchSettings() {
        fetch("/config/settings") { settings ->
            val edit = kuePreferences(Kue.getKue()).edit()
            settings.entrySet().forEach { (key, value) ->
                val v = value.asJsonPrimitive
                when {
                    v.isBoolean -> edit.putBoolean(key, v.asBoolean)
                    // Numbers are kept as longs, so 2.7 is stored as 2. A quoted "true" is not a
                    // boolean and stays a string.
                    v.isNumber -> edit.putLong(key, v.asLong)
                    else -> edit.putString(key, v.asString)
                }
            }
            edit.apply()
            // apply updates the preferences in memory at once, so observers of CloudConfigLiveData
            // read the new values.
            CloudConfigLiveData.value = true
        }
    }

    /** The switches are fetched again each time the activity comes back to the front. */
    fun bindActivity(activity: FragmentActivity) {
        // A newly added observer is brought up to the lifecycle's current state, so binding an
        // activity that is already resumed fetches at once.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) fetchSwitches()
        })
    }

    /** Tells the backend the app's functions; waits for the answer (called off the main thread). */
    fun reportFunctions(names: List<String>) {
        http(Kue.getKue()).post {
            url = "/report/functions"
            data = mapOf("functions" to names)
            synch = true
        }
    }

    companion object {
        /**
         * This order is the order of the bar, and MainFragment first selects the first entry.
         */
        val DEFAULT_TABS = listOf(
            NavTabEntity("/module_clean/main", "清理"),
            NavTabEntity("/module_clean/slimming", "瘦身"),
            NavTabEntity("/module_security/main", "安全"),
            NavTabEntity("/module_mine/index", "我的"),
        )
    }

    private fun fetch(path: String, use: (JsonObject) -> Unit) {
        http(Kue.getKue()).post {
            url = path
            success {
                // A non-zero code or a failed request leaves the stored values unchanged.
                if (getCode(it) == 0) use(parseData(it, JsonObject::class.java))
            }
        }
    }
}
