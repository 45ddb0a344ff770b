package livedata

import androidx.lifecycle.MutableLiveData
import data.UserInfoEntity

/** The user as the backend gives it after a WeChat binding (the binding screens belong to the larger program). */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity?>()
