package livedata

import androidx.lifecycle.MutableLiveData

/** Emits each time the user's info has come from the backend (UserInfoViewModel): the answer's errorCode. */
object UserLiveData : MutableLiveData<Int?>()
