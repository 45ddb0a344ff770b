/*
 * Drives the software manager page in Robolectric, from the app's start to the list and the
 * uninstall flow. softManager() grants the permissions, marks the user agreement as shown,
 * launches the app, finds the clean tab inside MainFragment and clicks the list item whose texts
 * include the manager's entry. It then waits until the page's adapter holds package names. The
 * tests read the page through its RecyclerView: names() gives the adapter's package order, rows()
 * the list view and row() the item view of one package. Packages are installed before
 * softManager() runs, so the scan made when the page opens sees them.
 */
package com.zm.module.clean

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.zm.clean.StartApp
import com.zm.clean.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.adapter.SoftManagerAdapter
import com.zm.module.clean.component.SoftManagerFragment
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import receiver.UninstallReceiver
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/** The software manager's jobs, from the clean tab's list. */
@RunWith(RobolectricTestRunner::class)
class SoftManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Bytes in a mebibyte, so 150 * mb is the size the row labels as 150MB.
     */
    private val mb = 1024 * 1024L

    private fun softManager(): SoftManagerFragment {
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        // commit() writes synchronously, so the flag is stored before StartApp.launch() runs.
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch()
        // The !! fails the test if no tab fragment is registered at this route.
        val clean = (RouteNavigator.currentFragment() as MainFragment).findTabFragment("/module_clean/main")!!
        // Every adapter position is looked up as a bound holder, so the entry list must be fully
        // laid out for the !! to hold.
        val list = clean.requireView().findViewById<RecyclerView>(R.id.recyclerView_item3)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { StartApp.texts(it).contains("软件管理") }.performClick()
        // Polls for up to three seconds. Before the fragment has a view, orEmpty() yields an empty
        // list and the wait goes on.
        StartApp.run(Duration.ofSeconds(3)) { (RouteNavigator.currentFragment() as SoftManagerFragment).view?.let { names(it) }.orEmpty().isNotEmpty() }
        return RouteNavigator.currentFragment() as SoftManagerFragment
    }

    private fun rows(page: SoftManagerFragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads the adapter's data rather than the bound views, so it lists every package in list
     * order, including rows off screen.
     */
    private fun names(view: View) = (view.findViewById<RecyclerView>(R.id.recyclerView).adapter as SoftManagerAdapter).data.map { it.packageInfo.packageName }

    private fun names(page: SoftManagerFragment) = names(page.requireView())

    /**
     * Maps a package to its row through its index in the adapter data, so data order and holder
     * positions must agree.
     */
    private fun row(page: SoftManagerFragment, pkg: String) = rows(page).findViewHolderForAdapterPosition(names(page).indexOf(pkg))!!.itemView

    @Test
    fun installedAppsAreListedLargestFirstWithoutThisAppNorSystemAppsAndARowOpensItsApp() {
        StartApp.install("com.example.video", 80 * mb)
        StartApp.install("com.example.game", 150 * mb)
        // setLength sizes a 100 MB file without writing its bytes; this package's only size source
        // is that apk as sourceDir, and it is expected as 100MB.
        val apk = File(app.cacheDir, "notes.apk").apply { RandomAccessFile(this, "rw").use { it.setLength(100 * mb) } }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.example.notes"; applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; sourceDir = apk.path } })
        // Flagged FLAG_SYSTEM, so it must be left out of the expected list.
        pm.installPackage(PackageInfo().apply { packageName = "android.system"; applicationInfo = ApplicationInfo().apply { packageName = "android.system"; flags = ApplicationInfo.FLAG_SYSTEM } })
        val page = softManager()
        assertEquals(listOf("com.example.game", "com.example.notes", "com.example.video"), names(page))
        // Each row yields its name and then its size, in the same largest-first order.
        assertEquals(listOf("com.example.game", "150MB", "com.example.notes", "100MB", "com.example.video", "80MB"), StartApp.texts(rows(page)))
        row(page, "com.example.video").performClick()
        assertEquals("com.example.video/.Main", shadowOf(app).nextStartedActivity.component!!.flattenToShortString())
    }

    @Test
    fun theSelectedAppsAreUninstalledAndEachLeavesTheListWhenItIsGone() {
        // Sizes 30, 20 and 10 MB; selecting a and c below gives 30 + 10 = 40, which the delete
        // button's label must end in.
        listOf("com.example.a" to 30 * mb, "com.example.b" to 20 * mb, "com.example.c" to 10 * mb).forEach { StartApp.install(it.first, it.second) }
        val page = softManager()
        val button = page.requireView().findViewById<TextView>(R.id.delete_btn)
        listOf("com.example.a", "com.example.c").forEach { row(page, it).findViewById<View>(R.id.app_select).performClick() }
        assertEquals("卸载40MB", button.text.toString())
        button.performClick()
        // Drains every started activity until none is left, one prompt per selected package; they
        // are compared as a set, so their order is not checked.
        val prompts = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(setOf(Intent.ACTION_DELETE to Uri.parse("package:com.example.a"), Intent.ACTION_DELETE to Uri.parse("package:com.example.c")),
            prompts.map { it.action to it.data }.toSet())
        // the prompt covers the page, which scans the apps again when it shows; then the system tells of the uninstall
        shadowOf(app.packageManager).removePackage("com.example.a")
        // Pausing and resuming the activity stands for the prompt closing. The rescan then sees a
        // removed from the package manager, and the list falls to two.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(page.requireActivity()); callActivityOnResume(page.requireActivity()) }
        StartApp.run(Duration.ofSeconds(3)) { names(page).size == 2 }
        // a has already left the list, so its broadcast must not remove anything else.
        StartApp.uninstall("com.example.a")
        StartApp.run(Duration.ofSeconds(1))
        assertEquals(listOf("com.example.b", "com.example.c"), names(page))
        // c is still in the package manager, so only the broadcast itself can take it off the
        // list.
        StartApp.uninstall("com.example.c")
        StartApp.run(Duration.ofSeconds(1))
        assertEquals(listOf("com.example.b"), names(page))
        assertEquals(listOf("com.example.b", "20MB"), StartApp.texts(rows(page)))
        // One UninstallReceiver remains after the pause, resume and two broadcasts, so resuming
        // must not register another.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is UninstallReceiver })
    }
}
