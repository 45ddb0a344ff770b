/*
 * Fetches tasks, activity lists, ad scene strategies, a news menu and widget check data through
 * the shared http helper bound to Kue.getKue(). getTasks and getActivityList set synch and read
 * the response straight from the call, returning null when there is none. getAdSceneStrategy posts
 * without synch and writes a JSON strategy into kuePreferences under the scene name from its
 * success callback, using createAdStrategy when the server answer is unusable. getNewsNavi and
 * getWidgetCheck return a MutableLiveData at once and post the parsed value, or null, later.
 */
package com.zm.module.clean.repository

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue
import com.zm.module.clean.data.NewsNaviBarEntity
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import configs.getCode
import configs.http
import configs.parseData
import configs.parseList
import configs.kuePreferences
import data.ActivityEntity
import data.AdStrategyEntity
import data.Strategy
import helpers.EventTracker
import utils.ReportParams

object CleanRepository {
    // Local fallback strategy used when the server strategy cannot be loaded
    private fun createAdStrategy(times:Int):AdStrategyEntity{
        // The count picks a fixed list: 1 gives one strategy, 2 gives two and 3 gives three. Any
        // other value, including 0 or a negative, gives an empty list, and every case uses version
        // "1.0.0".
        return when(times){
            1 -> {
                AdStrategyEntity(arrayListOf(Strategy("ql_sjss_video",6,100)),"1.0.0")
            }
            2 -> {
                AdStrategyEntity(arrayListOf(Strategy("ql_sjss_chaping",3,100),
                    Strategy("ql_sjss_dialog",1,100)),"1.0.0")
            }
            3 -> {
                AdStrategyEntity(arrayListOf(Strategy("ql_sjss_qp_video",2,100),
                    Strategy("ql_sjss_dialog",1,100),
                    Strategy("ql_sjss_chaping",3,100)),"1.0.0")
            }
            else ->{
                AdStrategyEntity(arrayListOf(),"1.0.0")
            }
        }
    }
    /**
     * Returns null when the post yields no result; there is no try here, so any exception from
     * parseList reaches the caller.
     */
    fun getTasks():List<TaskEntity>?{
        val result = http(Kue.getKue()).post {
            url = "/bddTask/getTasks"
            synch = true
        }
        return if (result != null){
            parseList(result, TaskEntity::class.java)
        }else{
            null
        }
    }
    fun getActivityList():List<ActivityEntity>?{
        val result = http(Kue.getKue()).get {
            url = "/homePage/getActivityList"
            synch = true
        }
        // An exception while parsing is swallowed and returned as null, the same value used for a
        // missing response.
        return try {
            if (result != null){
                parseList(result, ActivityEntity::class.java)
            }else{
                null
            }
        }catch (e:Exception){
            null
        }
    }
    /**
     * Reports the request event before sending; the outcome is stored only in preferences under
     * the scene key, since the function returns nothing.
     */
    fun getAdSceneStrategy(scene:String,times:Int){
        EventTracker.track("user_action",
            listOf(ReportParams.getEventName(scene), "request", "null", "null"))
        BigDataReportV2.report(ReportParams.getReportName(scene),"rq")
        http(Kue.getKue()).post {
            url = "/ad_action/strategy"
            // The count is sent as cnt and also selects the local fallback if the server answer is
            // rejected.
            data = mapOf("sence" to scene , "cnt" to times)
            synch = false
            success {
                try {
                    val code = getCode(it)
                    // A missing code is treated like any non-zero code, so the fallback for times
                    // is stored; for example, times 2 stores the two-entry strategy.
                    if (code==null || code != 0){
                        EventTracker.track(
                            "user_action",
                            listOf(ReportParams.getEventName(scene), "request_fail", "null", "null")
                        )
                        BigDataReportV2.report(ReportParams.getReportName(scene),"rq_f")

                        kuePreferences(Kue.getKue())
                            .edit {
                                putString(scene, Gson().toJson(createAdStrategy(times)))
                            }
                    }else{
                        val entity = parseData(it, AdStrategyEntity::class.java)
                        // 将广告策略设置SP中
                        kuePreferences(Kue.getKue())
                            .edit {
                                // Overwrites any earlier strategy saved for this scene.
                                putString(scene, Gson().toJson(entity))
                            }
                        EventTracker.track(
                            "user_action",
                            listOf(
                                ReportParams.getEventName(scene),
                                "request_success",
                                "null",
                                "null"
                            )
                        )
                        BigDataReportV2.report(ReportParams.getReportName(scene),"rq_s")
                    }
                }catch (e:Exception){
                    EventTracker.track(
                        "user_action",
                        listOf(ReportParams.getEventName(scene), "request_fail", "null", "null")
                    )
                    BigDataReportV2.report(ReportParams.getReportName(scene),"rq_f")
                    e.printStackTrace()
                    kuePreferences(Kue.getKue())
                        .edit {
                            putString(scene, Gson().toJson(createAdStrategy(times)))
                        }
                }
            }

        }

    }
    /**
     * The returned LiveData starts empty and is filled later by postValue with the parsed menu
     * list, or with null on a request or parse failure.
     */
    fun getNewsNavi(qid:String): LiveData<List<NewsNaviBarEntity>?> {
        val data = MutableLiveData<List<NewsNaviBarEntity>?>()
        http(Kue.getKue()).post {
            url = "/news/getMenu"
            success {
                try {
                    data.postValue(parseList(it, NewsNaviBarEntity::class.java))
                }catch (e:Exception){
                    data.postValue(null)
                }
            }
            error { data.postValue(null) }
        }
        return data
    }
    /**
     * Follows the same pattern as getNewsNavi but parses a single WidgetCheckEntity; postValue is
     * used so the callbacks may run off the main thread.
     */
    fun getWidgetCheck(): LiveData<WidgetCheckEntity?> {
        val data = MutableLiveData<WidgetCheckEntity?>()
        http(Kue.getKue()).post {
            url = "/appwidgt"
            success {
                try {
                    data.postValue(parseData(it, WidgetCheckEntity::class.java))
                }catch (e:Exception){
                    data.postValue(null)
                }
            }
            error { data.postValue(null) }
        }
        return data
    }
}
