package com.zm.module.clean.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import com.zm.module.clean.repository.CleanRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The clean module's model: newcomer tasks, the widget check and the result page's ad strategy, from the backend. */
class CleanViewModel : ViewModel() {
    /** The newcomer tasks; null when the request failed. */
    val taskData = MutableLiveData<List<TaskEntity>?>()

    private val widgetCheck = MutableLiveData<Unit>()

    /** The latest widget check; null when it failed. */
    val widgetCheckData: LiveData<WidgetCheckEntity?> =
        Transformations.switchMap(widgetCheck) { CleanRepository.getWidgetCheck() }

    /** Asks for the tasks off the main thread; a body that does not parse counts as a failed request. */
    fun loadNewcomerTasks() {
        viewModelScope.launch(Dispatchers.IO) {
            taskData.postValue(runCatching { CleanRepository.getTasks() }.getOrNull())
        }
    }

    fun checkWidget() {
        widgetCheck.value = Unit
    }

    /** Fetches the strategy of [scene] for its [times]th visit; it is kept in the preferences under the scene. */
    fun fetchAdStrategy(scene: String, times: Int) = CleanRepository.getAdSceneStrategy(scene, times)
}
