/*
 * Tests the chat screen of one booking against a test backend the app signs into by phone. setUp
 * swaps RxJava's computation scheduler for a TestScheduler before anything else, so the 30-second
 * acknowledgement timers advance only when a test moves the clock. It then points the app's config
 * and load balancer at the backend, saves the server config, saves a pending user, signs in, and
 * stores a local booking with its driver details. Each test opens ChatActivity through newIntent
 * and reads messages straight from the list adapter. waitFor polls with the main looper idled,
 * since sends, uploads and translations finish on other threads. Message status is checked
 * throughout: 3 on the driver's messages, 2 while a sent one waits, 1 once acknowledged, 0 when it
 * failed.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.chat.ChatActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.util.CropActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn

/** The chat screen of a booking against the backend stand-in, signed in over its socket. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val bookId = "B100"
    private val driver = "drv-7"
    /**
     * Set as the computation scheduler in setUp and reset in tearDown, so the timers never wait in
     * real time.
     */
    private val clock = TestScheduler()      // the 30 s acknowledgement timers run on it

    @Before
    fun setUp() = runBlocking {
        // Must come before anything schedules a timer, or that timer would run on the real
        // computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        backend = BackendStandIn.start(0)
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        // The app reads its config server from these preferences, so the backend's url is written
        // here first.
        context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
        repo = App.get(context).component.repository()
        repo.initServer(backend.url)
        val lb = repo.getLoadBalancer(JSONObject().put("fleetId", "coastcab"))
        // The load balancer's answer for the fleet becomes the app's server config; sign-in needs
        // it.
        repo.saveServerConfig(lb.server, lb.serverName, lb.fleetId, lb.location, lb.clientId, lb.clientSecret, lb.report, lb.menu)
        saveUser("pending")
        userId = signInByPhone(repo, backend, "5550100").getString("userId")
        // The chat looks up its booking locally; this one supplies the driver whose messages and
        // details appear.
        repo.saveBook(Book().apply {
            bookId = this@ChatTest.bookId; fleetId = "coastcab"; driverUserId = driver; driverPhone = "5550199"
            driverFirstName = "Ana"; vehicleModeAndMake = "Camry"; plateNumber = "51A-123"
        })
    }

    @After
    fun tearDown() {
        // Leaves the computation scheduler as it was for other test classes.
        RxJavaPlugins.reset()
        repo.clearRemoteSession()
        // The unacknowledged-message test stops the backend itself, so a second stop may fail
        // here.
        runCatching { backend.stop() }
    }

    @Test
    fun opensTheChatWithItsHistorySendsTextsAndTemplatesAndClosesWhenTheBookingEnds() {
        backend.postInChat(bookId, driver, "Hola")
        backend.postInChat(bookId, userId, "On my way down")
        val chat = open(bookId)
        val activity = chat.get()
        assertEquals("Ana", activity.title)
        assertEquals("Camry \u2022 51A-123", activity.supportActionBar!!.subtitle)
        waitFor { messages(activity).size == 2 }
        // History from the driver arrives with status 3; the user's own earlier message has status
        // 1.
        assertEquals(listOf(false to 3, true to 1), messages(activity).map { it.isSender to it.status })

        activity.findViewById<EditText>(R.id.edtMessages).setText("I am at the door")
        activity.findViewById<android.view.View>(R.id.imvSend).performClick()
        // A message just sent waits at status 2 until the server acknowledges it.
        assertEquals(2, messages(activity).last().status)
        activity.findViewById<android.view.View>(R.id.imvTemplate).performClick()
        val templates = shadowOf(context as android.app.Application).latestPopupWindow.contentView.findViewById<ListView>(R.id.lvTemplates)
        templates.performItemClick(null, 1, 1)
        // Three acknowledged messages: the earlier one from history plus the two just sent.
        waitFor { messages(activity).count { it.status == 1 } == 3 }
        // The backend logs each line as sender id, colon and text; drop(1) skips the driver's
        // opening message.
        assertEquals(listOf("$userId: On my way down", "$userId: I am at the door", "$userId: I am ready."), backend.chatOf(bookId).drop(1))

        // The driver's reply comes through the bus; a message of another booking does not show.
        val bus = App.get(context).component.bus()
        bus.post(Message("B999", "drv-2", false, "Elsewhere", null, 3))
        bus.post(Message(bookId, "drv-1", false, "Llego ahora", null, 3))
        assertEquals("Llego ahora", messages(activity).last().message)
        assertEquals(5, messages(activity).size)

        // Leaving the chat opens the booking's detail screen with its bookId.
        activity.onBackPressed()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(MyBookDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(bookId, detail.getStringExtra("bookId"))

        val again = open(bookId).get()
        // An update of status −1 for another booking leaves this chat open.
        bus.post(BookUpdateEvent(Book().apply { bookId = "B999"; updateStatus = -1 }))
        assertTrue(!again.isFinishing)
        bus.post(BookUpdateEvent(Book().apply { bookId = this@ChatTest.bookId; updateStatus = -1 }))
        // The same update for this booking closes the chat.
        assertTrue(again.isFinishing)
    }

    @Test
    fun aMessageTheServerPushesShowsInTheOpenChat() {
        // The backend is given the booking as the rider's, at status 1, before the chat opens.
        backend.riderBookings.addBooking(userId, com.google.gson.JsonParser.parseString("""{"bookId":"$bookId","status":1}""").asJsonObject)
        val activity = open(bookId).get()
        backend.postInChat(bookId, driver, "Estoy aquí")
        // The driver's message is posted after the screen opened and must show without reopening
        // it.
        waitFor { messages(activity).lastOrNull()?.message == "Estoy aquí" }
    }

    @Test
    fun aMissingBookingClosesTheScreen() {
        // B404 was never saved locally, so the screen finishes as soon as it opens.
        assertTrue(open("B404").get().isFinishing)
    }

    @Test
    fun aMessageNeverAcknowledgedIsMarkedFailedAfter30Seconds() {
        val activity = open(bookId).get()
        // With the backend gone, no acknowledgement can arrive for the message sent next.
        backend.stop()
        activity.findViewById<EditText>(R.id.edtMessages).setText("Are you there?")
        activity.findViewById<android.view.View>(R.id.imvSend).performClick()
        clock.advanceTimeBy(29, TimeUnit.SECONDS)
        idle()
        // At 29 seconds the message is still waiting.
        assertEquals(2, messages(activity).last().status)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        // At 30 seconds it is marked failed, both on screen and in the stored messages.
        assertEquals(0, messages(activity).last().status)
        assertEquals(0, repo.getBookMessages(bookId).last().status)
    }

    /** The camera button's choice (library or camera), with the permissions it asks for; the picture request it starts. */
    private fun photoFrom(activity: ChatActivity, choice: Int): Intent {
        // With permissions already granted, the chosen button starts the picture request straight
        // away.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<android.view.View>(R.id.imvCamera).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(choice).performClick()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** The crop screen the chat started is confirmed and its result handed back; the cropped picture's intent. */
    private fun crop(activity: Activity): Intent {
        // The chat's pending request is the crop screen, started once a picture came back.
        val cropIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropActivity::class.java, cropIntent).setup().get()
        crop.findViewById<android.view.View>(R.id.btnCropDone).performClick()
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Its "file" extra holds the path of the cropped picture.
        return shadowOf(crop).resultIntent
    }

    @Test
    fun aPhotoFromTheLibraryIsCroppedUploadedAndSentAsItsLink() {
        val activity = open(bookId).get()
        val pick = photoFrom(activity, R.id.btnLibrary)
        val picture = File(context.cacheDir, "picked.png")
        // Writes a 40×20 PNG into the cache directory to serve as the library's pick.
        picture.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val cropped = crop(activity)

        waitFor { messages(activity).any { it.status == 1 } }
        val link = messages(activity).last().message!!
        assertTrue(link, link.startsWith(backend.url + "/uploads/"))
        assertEquals("$userId: $link", backend.chatOf(bookId).last())
        // The bytes served at the link equal the cropped file's bytes, so the crop was uploaded,
        // not the original pick.
        assertArrayEquals(File(cropped.getStringExtra("file")!!).readBytes(), URL(link).readBytes())
    }

    @Test
    fun aPhotoFromTheCameraIsCroppedAndUploaded() {
        val activity = open(bookId).get()
        val camera = photoFrom(activity, R.id.btnTakePhoto)
        // The camera app writes the photo where the chat asked it to.
        context.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A camera result carries no data intent; the chat must read the photo from that uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)

        crop(activity)
        waitFor { messages(activity).any { it.status == 1 } }
        assertTrue(messages(activity).last().message!!.startsWith(backend.url + "/uploads/"))
    }

    @Test
    fun aVoiceNoteIsRecordedUploadedAndSentAsItsLinkAndOneLeftRecordingStopsWithTheScreen() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = open(bookId).get()
        activity.findViewById<android.view.View>(R.id.imv_voice).performClick()
        val panel = shadowOf(context as android.app.Application).latestPopupWindow
        // Recording and sending from the panel uploads the note and closes the panel.
        panel.contentView.findViewById<android.view.View>(R.id.btnRecordSend).performClick()
        waitFor { messages(activity).any { it.status == 1 } }
        assertTrue(messages(activity).last().message!!.startsWith(backend.url + "/uploads/"))
        assertTrue(!panel.isShowing)

        // Back in the chat later, a new note is started and the user leaves while it records: the microphone is let go.
        val chat = open(bookId)
        chat.get().findViewById<android.view.View>(R.id.imv_voice).performClick()
        // The recorder is read from ChatFragment's private field by reflection, to check its state
        // after the screen goes.
        val recorder = ChatFragment::class.java.getDeclaredField("mediaRecorder").apply { isAccessible = true }
            .get(chat.get().supportFragmentManager.findFragmentById(R.id.chatContainer)) as MediaRecorder
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).state)
        chat.pause().stop().destroy()
        // Pausing, stopping and destroying the screen releases the recorder while it is still
        // recording.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
    }

    @Test
    fun refusedPermissionsShowWhyNothingHappens() {
        val activity = open(bookId).get()
        activity.findViewById<android.view.View>(R.id.imvCamera).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnTakePhoto).performClick()
        // No permission was granted in this test, so the tap asks for it; refusing it yields a
        // toast.
        refuseLastPermissionRequest(activity)
        assertEquals(context.getString(R.string.not_allowed_to_access_library), ShadowToast.getTextOfLatestToast())

        activity.findViewById<android.view.View>(R.id.imv_voice).performClick()
        refuseLastPermissionRequest(activity)
        assertEquals(context.getString(R.string.not_allowed_to_record), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDriversMessageIsTranslatedOnceAtATimeRetriedAfterAFailureAndReadInFull() {
        val long = "Hola " + "x".repeat(200)
        backend.postInChat(bookId, driver, "Hola, gracias")
        backend.postInChat(bookId, driver, long)
        val activity = open(bookId).get()
        waitFor { messages(activity).size == 2 }
        val list = activity.findViewById<ListView>(R.id.lvMessages)

        // The translator the sign-in named has no German: refused, and the message can be translated again.
        Locale.setDefault(Locale.GERMAN)
        row(list, 0).findViewById<android.view.View>(R.id.btnTranslate).performClick()
        // One translate call is answered, and no message is left marked as translating, so it can
        // be tried again.
        waitFor { backend.hits("POST /api/translate 200") == 1 && activity.viewModel!!.translatingMessageIds.isEmpty() }
        // A translator whose request fails outright (a 404 at another address): the message can be translated again.
        val user = repo.getUserInfo()!!
        // Points the translator at a path the backend answers with 404.
        repo.saveUserInfo(user.apply { translationURL = backend.url + "/api/gone" })
        row(list, 0).findViewById<android.view.View>(R.id.btnTranslate).performClick()
        // The failed request also clears the translating mark.
        waitFor { backend.hits("POST /api/gone 404") == 1 && activity.viewModel!!.translatingMessageIds.isEmpty() }
        repo.saveUserInfo(user.apply { translationURL = backend.url + "/api/translate" })
        Locale.setDefault(Locale.US)
        row(list, 0).findViewById<android.view.View>(R.id.btnTranslate).performClick()
        row(list, 0).findViewById<android.view.View>(R.id.btnTranslate).performClick()
        waitFor { messages(activity)[0].translated != null }
        assertEquals("hello, thanks", row(list, 0).findViewById<TextView>(R.id.tvTranslated).text.toString())
        assertEquals(2, backend.hits("POST /api/translate 200"))

        // The long message's "more" link opens NoteActivity holding the full text.
        row(list, 1).findViewById<android.view.View>(R.id.tvMore).performClick()
        val note = Robolectric.buildActivity(NoteActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(long, note.findViewById<TextView>(R.id.edtNote).text.toString())
    }

    private fun open(id: String): ActivityController<ChatActivity> =
        Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.newIntent(context, id)).setup().also { idle() }

    private fun messages(activity: ChatActivity): List<Message> {
        val adapter = activity.findViewById<ListView>(R.id.lvMessages).adapter
        return (0 until adapter.count).map { adapter.getItem(it) as Message }
    }

    /**
     * getView with no recycled view builds a fresh row, so it always reflects the message's
     * current state.
     */
    private fun row(list: ListView, position: Int) = list.adapter.getView(position, null, list)

    private fun refuseLastPermissionRequest(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // Wall-clock limit of 30 seconds; the TestScheduler is not used here.
        val end = System.currentTimeMillis() + 30_000   // a loaded machine is slow
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Sleeps 20 ms between checks so background threads can progress.
            Thread.sleep(20)
        }
    }

    private fun saveUser(id: String) = repo.saveUserInfo(User().apply {
        // A user record with a device id and phone format is saved before sign-in, which then
        // provides the real userId.
        userId = id; fleetId = "coastcab"; imei = "device-1"; phoneFormat = User.PhoneFormat("5550100", "US")
    })

}
