package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ralvalix.pegasus.App
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app the way README says: the backend stand-in (demo fleet "coastcab"), the device's
 * settings pointing at it, then the MAIN/LAUNCHER activity under Robolectric; follows the screens it
 * opens until one stays, prints that screen's texts and writes target/app-start.png.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        // Host cannot run as a plain method; JUnitCore runs it under the RobolectricTestRunner its
        // @RunWith names.
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    class Host {
        @Test
        fun run() {
            val backend = BackendStandIn.start(0)
            backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null)
            backend.setAppConfig("coastcab_p", backend.url, false)
            val context = ApplicationProvider.getApplicationContext<Context>()
            // commit writes synchronously, so the server address is stored before the launcher
            // activity reads it.
            context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
            App.get(context).component.repository().saveServerConfig(backend.url, "local", "coastcab", "US",
                QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)

            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            // The first activity in this package answering MAIN/LAUNCHER; first() throws if there
            // is none.
            val info = context.packageManager.queryIntentActivities(launch, 0).first().activityInfo
            var top = start(launch.setClassName(info.packageName, info.name))
            while (true) {
                // settle returns the intent the screen started, or null after its window passes
                // without one, which ends the walk.
                val next = settle(top) ?: break
                top = start(next)
            }
            println("Screen on top: ${top.javaClass.name}")
            texts(top.window.decorView).forEach { println("  $it") }
            val root = top.window.decorView
            // The bitmap takes the decor view's size as laid out by setup under the configured
            // qualifiers.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/app-start.png")
            backend.stop()
        }

        @Suppress("UNCHECKED_CAST")
        private fun start(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

        /** Runs the main looper for a few seconds; the screen this one started, if any. */
        private fun settle(activity: Activity): Intent? {
            // A wall-clock window because the screens wait on work that runs in real time; the
            // main looper is drained on every turn.
            val end = System.currentTimeMillis() + 3_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                // nextStartedActivity also removes the intent, so each started screen is handed
                // back only once.
                shadowOf(activity).nextStartedActivity?.let { return it }
                // The short sleep lets time pass for background work to post its results before
                // the looper is drained again.
                Thread.sleep(50)
            }
            return null
        }

        private fun texts(view: View): List<String> = when {
            // A hidden view contributes nothing, and neither does anything inside it.
            view.visibility != View.VISIBLE -> emptyList()
            // Buttons and edit fields match here too, being TextViews; blank texts are dropped.
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
