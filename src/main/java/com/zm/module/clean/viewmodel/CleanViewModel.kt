/*
 * Holds LiveData for the clean module's backend results. Tasks load in an IO coroutine and are
 * posted back. The widget check reruns through switchMap each time checkWidget pushes a value.
 * Coin amounts turn every failure into 0. markCleaned posts and ignores the answer, and
 * fetchAdStrategy passes straight through to CleanRepository.
 */
package com.zm.module.clean.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.zm.common.Kue
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import com.zm.module.clean.repository.CleanRepository
import configs.http
import configs.parseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The clean module's model: newcomer tasks, the widget check and the result page's ad strategy, from the backend. */
class CleanViewModel : ViewModel() {
    /** The newcomer tasks; null when the request failed. */
    val taskData = MutableLiveData<List<TaskEntity>?>()

    /**
     * Only a trigger: each Unit set here makes switchMap call getWidgetCheck again and follow the
     * new source.
     */
    private val widgetCheck = MutableLiveData<Unit>()

    /** The latest widget check; null when it failed. */
    val widgetCheckData: LiveData<WidgetCheckEntity?> =
        Transformations.switchMap(widgetCheck) { CleanRepository.getWidgetCheck() }

    /** Asks for the tasks off the main thread; a body that does not parse counts as a failed request. */
    fun loadNewcomerTasks() {
        // getTasks runs inside this coroutine off the main thread, so the result goes back with
        // postValue rather than by setting value.
        viewModelScope.launch(Dispatchers.IO) {
            taskData.postValue(runCatching { CleanRepository.getTasks() }.getOrNull())
        }
    }

    fun checkWidget() {
        // This sets value directly, so it must be called on the main thread.
        widgetCheck.value = Unit
    }

    private val gold = MutableLiveData<Int>()

    /** The coins the last function's result page earned (0: none). */
    fun goldNumber(): LiveData<Int> = gold

    /** Asks the backend for the coins that finishing the function of [type] earns. */
    fun requestGold(type: Int) {
        http(Kue.getKue()).post {
            url = "/coin/clean_reward"
            data = mapOf("type" to type)
            // A body without a readable gold value gives 0, the same as an error response.
            success { gold.value = runCatching { parseData(it, JsonObject::class.java).get("gold").asInt }.getOrDefault(0) }
            error { gold.value = 0 }
        }
    }

    /** Tells the backend that the item of [id] (a widget's or a message's) was dealt with. */
    fun markCleaned(id: Int) {
        http(Kue.getKue()).post {
            url = "/task/cleaned"
            data = mapOf("id" to id)
        }
    }

    /** Fetches the strategy of [scene] for its [times]th visit; it is kept in the preferences under the scene. */
    fun fetchAdStrategy(scene: String, times: Int) = CleanRepository.getAdSceneStrategy(scene, times)
}
