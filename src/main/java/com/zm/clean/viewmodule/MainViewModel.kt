package com.zm.clean.viewmodule

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zm.common.Kue
import configs.getCode
import configs.http
import configs.kuePreferences
import configs.parseData

/** The main screen's model: the backend's config, switches and settings. */
class MainViewModel : ViewModel() {
    private val wakeEnable = MutableLiveData<Boolean?>()

    fun getWakeEnable(): LiveData<Boolean?> = wakeEnable

    /** The app's config: review (audit) mode. */
    fun fetchConfig() {
        fetch("/config/app") { config ->
            kuePreferences(Kue.getKue()).edit()
                .putBoolean("audit_mode", config.get("auditMode")?.asBoolean ?: false).apply()
        }
    }

    /** The switches: whether the push service may wake the app. */
    fun fetchSwitches() {
        fetch("/config/switches") { switches ->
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
                    v.isNumber -> edit.putLong(key, v.asLong)
                    else -> edit.putString(key, v.asString)
                }
            }
            edit.apply()
        }
    }

    /** The switches are fetched again each time the activity comes back to the front. */
    fun bindActivity(activity: FragmentActivity) {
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

    private fun fetch(path: String, use: (JsonObject) -> Unit) {
        http(Kue.getKue()).post {
            url = path
            success {
                if (getCode(it) == 0) use(parseData(it, JsonObject::class.java))
            }
        }
    }
}
