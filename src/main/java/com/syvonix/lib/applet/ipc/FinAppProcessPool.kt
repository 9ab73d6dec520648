/*
 * Keeps a singleton registry from applet id to the process id, task id and activity name recorded
 * for it, along with the id of the applet most recently marked active. getFinAppProcess returns an
 * entry only while its process is still alive and drops entries whose process has died. finishApp
 * and killAllApps finish the matching app tasks on API 21 and above, kill the processes, and then
 * remove the entries. Activity names come from five numbered Home and Splash slots chosen by a
 * counter, which refreshProcessCount seeds from the running processes. The map and the active id
 * are plain fields with no locking.
 */
package com.syvonix.lib.applet.ipc

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log

import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppSplashActivity
import com.syvonix.lib.applet.utils.ProcessUtils

/**
 * 管理小程序进程和task
 *
 * 小程序进程跟小程序对象一一映射对应，即一个小程序对应一个小程序进程；
 */
internal object FinAppProcessPool {
    /**
     * Counts slot allocations; nextProcessIndex reads it modulo 5, so the slots cycle through 0 to
     * 4.
     */
    @Volatile
    private var processCounter: Int = 0
    //小程序进程缓存
    private val processMap = HashMap<String, FinAppProcess>(5)

    //当前活动小程序id
    private var activeAppId: String? = null

    fun getCurrentAppId(): String? {
        return activeAppId
    }

    fun setCurrentAppId(currentAppId: String) {
        activeAppId = currentAppId
        Log.d("FinAppProcessPool", "setCurrentAppId : $currentAppId")
    }

    fun getFinAppProcess(appId: String): FinAppProcess? {
        val process = processMap[appId] ?: return null
        // If the application is not set, the entry stays in the map but null is still returned; if
        // the recorded process is dead, the stale entry is removed.
        FinAppClient.application?.apply {
            if (ProcessUtils.isProcessAlive(this, process.processId)) {
                return process
            } else {
                Log.d("FinAppProcessPool", "getFinAppProcess :$process is not exist")
                processMap.remove(appId)
            }
        }
        return null
    }

    fun removeApp(processId: Int, taskId: Int, activityName: String, appId: String) {
        processMap[appId]?.apply {
            // All four fields must match, so a removal reported for an earlier registration of the
            // same appId leaves a newer registration in place.
            if (this.processId == processId && this.taskId == taskId && this.activityName == activityName && this.appId == appId) {
                processMap.remove(appId)
                Log.d("FinAppProcessPool", "removeApp : $processId & $taskId & $activityName & $appId")
            }
        }
    }

    fun addApp(processId: Int, taskId: Int, activityName: String, appId: String) {
        // Registering an applet also makes it the active one and replaces any earlier entry for
        // that id.
        activeAppId = appId
        processMap[appId] = FinAppProcess(processId, taskId, activityName, appId)
        Log.d("FinAppProcessPool", "addApp : $processId & $taskId & $activityName & $appId")
    }

    fun finishApp(appId: String) {
        // Goes through getFinAppProcess, so an applet whose process has already died is only
        // dropped from the map and nothing is killed.
        val finAppProcess = getFinAppProcess(appId) ?: return
        val context = FinAppClient.application ?: return
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The appTasks lookup runs only on API 21 and above; on older versions only the process is
        // killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val item = am.appTasks.find {
                finAppProcess.taskId == it.taskInfo.id
            }
            item?.finishAndRemoveTask()
        }
        Process.killProcess(finAppProcess.processId)
        processMap.remove(finAppProcess.appId)
    }

    fun refreshProcessCount(context: Application) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Seeds the counter with the number of running applet processes; for example, 7 running
        // gives 7 % 5 = 2 as the next slot.
        val ret = am.runningAppProcesses.filter { FinAppProcess.CREATOR.isFinAppProcessName(it.processName) }
        processCounter = ret.size
    }

    private fun nextProcessIndex(): Int {
        // For example, a counter of 6 yields slot 1 and leaves the counter at 7.
        val index = processCounter % 5
        processCounter++
        return index
    }

    fun getAppHomeActivityName(index: Int): String {
        // Indexes below 5 map to a nested class name such as FinAppHomeActivity$AppHome3; any
        // other index takes the next slot from the counter.
        return if (index < 5) {
            "${FinAppHomeActivity::class.java.name}\$AppHome$index"
        } else {
            nextAppHomeActivityName()
        }
    }

    fun getAppSplashActivityName(index: Int): String {
        return if (index < 5) {
            "${FinAppSplashActivity::class.java.name}\$AppSplash$index"
        } else {
            nextAppSplashActivityName()
        }
    }

    fun getAppProcesses(): List<FinAppProcess> {
        // Returns a new list of the current entries, so later map changes do not alter it.
        return processMap.map { it.value }
    }

    fun nextAppHomeActivityName(): String {
        return getAppHomeActivityName(nextProcessIndex())
    }

    fun nextAppSplashActivityName(): String {
        return getAppSplashActivityName(nextProcessIndex())
    }

    fun killAllApps() {
        val context = FinAppClient.application ?: return

        val taskIds = ArrayList<Int>()
        processMap.forEach {
            taskIds.add(it.value.taskId)
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val filterTasks = am.appTasks.filter {
                taskIds.contains(it.taskInfo.id)
            }

            filterTasks.forEach {
                it.finishAndRemoveTask()
            }
        }
        // Kills every running process whose name isFinAppProcessName accepts, including ones with
        // no entry in processMap.
        am.runningAppProcesses
            .filter { FinAppProcess.CREATOR.isFinAppProcessName(it.processName) }
            .forEach {
                Process.killProcess(it.pid)
            }
        processMap.clear()
    }
}
