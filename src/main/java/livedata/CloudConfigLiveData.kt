package livedata

import androidx.lifecycle.MutableLiveData

/** Emits each time the backend's settings (the cloud config, MainViewModel.fetchSettings) have been taken in. */
object CloudConfigLiveData : MutableLiveData<Boolean>()
