/*
 * Runs one booking's chat screen. It looks up the booking through the presenter, fills the message
 * list, and lets the user send typed text, preset template messages, photos from the camera or
 * gallery, and recorded voice clips. Camera and gallery results (codes 3 and 5) go to a crop
 * screen (code 4), and the cropped file is then uploaded; codes 103 and 104 re-enter the photo or
 * recording path after the permission dialog. Upload results come back on presenter LiveData, and
 * their first string is sent as a chat text through sendText. The lateinit pop-ups and adapter
 * exist only after onViewCreated has found the booking, so every send, pop-up and list path
 * depends on that setup having run.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
import com.ralvalix.pegasus.util.CropActivity
import com.qupworld.coastcab.R
import com.squareup.otto.Subscribe

import java.io.File
import java.io.RandomAccessFile
import java.util.Date

import javax.inject.Inject

/**
 * Receives the booking id by injection. onSaveInstanceState stores it and onViewCreated reads it
 * back, so a recreated fragment reopens the same chat.
 */
class ChatFragment @Inject constructor() :
    BaseMvpFragment<ChatPresenter>() {

    companion object {
        /**
         * Bundle key under which onSaveInstanceState writes bookId and onViewCreated restores it.
         */
        private const val ARG_BOOK_ID = "bookId"
    }

    // Booking id
    @Inject
    lateinit var bookId: String

    // Book = null if not found
    private var book: Book? = null

    // Listview
    lateinit var adapter: MessageAdapter


    // Voice record & message template pop-ups
    private lateinit var popupWindowRecord: RecordPopupWindow
    /**
     * Template pop-up. It is assigned only in setupTemplatePopup, which runs only when the booking
     * was found, so reading it before then throws for an uninitialized lateinit.
     */
    private lateinit var popupWindow: TemplatePopupWindow
    /**
     * Built in onViewCreated and anchored on the camera icon. The template listener shows it when
     * the presenter's shouldShowToolTip allows.
     */
    private var tooltip: Tooltip? = null

    // Take photo
    private var permissionsNeeded: ArrayList<String>? = null
    /**
     * Output target for the camera intent, set by openImageSource for code 3 and read by
     * onActivityResult to start cropping. If createCameraUri throws, the error is swallowed and
     * the previous value stays.
     */
    private var photoUri: Uri? = null

    // Recorder Voice
    private var mediaRecorder: MediaRecorder? = null
    /**
     * File the current voice clip is written to. The record pop-up's start callback sets it;
     * hideRecordPopup and every audioLiveData result clear it. The send callback uploads only
     * while it is non-null.
     */
    private var audioFile: File? = null
    /**
     * Read-write handle whose descriptor the MediaRecorder writes into. stopRecording closes it
     * and sets it to null.
     */
    private var audioOutput: RandomAccessFile? = null

    // Pre-set messages
    private val templates = ArrayList<String>()

    /**
     * Holds the image request code (3 or 5) while the permission dialog for code 103 is open, and
     * -1 otherwise. The 103 result handler copies it, resets it to -1, then calls openImageSource
     * with the copy.
     */
    private var pendingRequest: Int = -1

    /**
     * Stops any recording, forgets the clip file and resets the record pop-up. Because audioFile
     * becomes null, a later send from the pop-up uploads nothing until a new recording starts.
     */
    private fun hideRecordPopup() {
        stopRecording()
        audioFile = null
        popupWindowRecord.reset()
    }

    /**
     * Sends a camera or gallery image to CropActivity under code 4. onActivityResult then reads
     * the cropped file's path and uploads it. Any exception while building or starting the intent
     * is printed and no crop happens.
     */
    fun startCrop(uri: Uri) {
        try {
            val intent = CropActivity.createIntent(
                requireActivity(),
                uri,
                true
            )
            // 4: crop result
            startActivityForResult(intent, 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds a MessageAdapter to the list and asks the presenter to load this booking's messages;
     * the load result arrives through the messagesLiveData observer in onViewCreated. Tapping a
     * message opens NoteActivity in view mode with its text, or with an empty string when the text
     * is null.
     */
    fun setupAdapter() {
        adapter = MessageAdapter(
            requireActivity(),
            this,
            presenter!!
        ) { message ->
            startActivity(
                NoteActivity.newIntent(
                    requireActivity(),
                    BookInstructions(null, null, message.message ?: ""),
                    "view"
                )
            )
        }
        val view = requireView()
        val lvMessages = view.findViewById<ListView>(ViewIds.lvMessages)
        lvMessages.adapter = adapter
        presenter!!.loadMessages(bookId)
    }

    /**
     * Builds the voice pop-up with three callbacks. Start creates a new file through
     * CropActivity.createImageFile and records into it. Send uploads only when a file is set.
     * Cancel drops the clip through hideRecordPopup. The mic icon switches to the available
     * drawable on dismiss and to the unavailable one on any mic state change.
     */
    fun setupRecordPopup() {
        val anchor = requireView().findViewById<View>(ViewIds.lvMessages)

        popupWindowRecord = RecordPopupWindow(
            anchor,
            {
                val context = requireContext()
                audioFile = CropActivity.createImageFile(context)
                startRecording()
            },
            {
                if (audioFile != null) {
                    uploadRecordedAudio()
                }
            },
            {
                hideRecordPopup()
            }
        )
        popupWindowRecord.setOnDismissListener {
            requireView().findViewById<ImageView>(ViewIds.imv_voice)
                .setImageResource(
                    R.drawable.ic_action_record_available
                )
        }
        
        popupWindowRecord.setupView()
        popupWindowRecord.setListener(object : RecordPopupWindow.Listener {
            override fun onMicStateChanged(state: Int) {
                requireView().findViewById<ImageView>(ViewIds.imv_voice)
                    .setImageResource(
                        R.drawable.ic_action_record_unavailable
                    )
            }

            override fun onDismissRequested() {
                if (popupWindowRecord.isShowing) popupWindowRecord.dismiss()
            }
        })
    }

    /**
     * Appends the four preset strings from resources, then builds a pop-up whose selection is sent
     * straight through sendText. Each call appends the strings to the same field list again.
     */
    fun setupTemplatePopup() {

        // Setup default templates
        templates.add(getString(R.string.messages_hello))
        templates.add(getString(R.string.messages_ready))
        templates.add(getString(R.string.messages_comming_over))
        templates.add(getString(R.string.messages_wating))

        // Init pop-up
        val anchor = requireView().findViewById<View>(ViewIds.lvMessages)

        popupWindow = TemplatePopupWindow(anchor, templates) { message ->
            sendText(message)
        }

        popupWindow.setOnDismissListener {
            requireView().findViewById<ImageView>(ViewIds.imvTemplate)
                .setImageResource(
                    R.drawable.ic_chat_template
                )
        }
        
        popupWindow.setupView()
        popupWindow.setListener(object : TemplatePopupWindow.Listener {
            override fun onItemSelected(position: Int) {
                val presenter = presenter!!
                val tooltip = tooltip
                // Shows the send-photo tooltip once (again after another user signs in), when the
                // tooltip exists.
                if (presenter.shouldShowToolTip() &&
                    tooltip != null
                ) {
                    tooltip.show()
                    presenter.resetToolTip()
                }
            }

            // Opening closes the template pop-up and the tooltip if either is showing.
            override fun onOpen() {
                if (popupWindow.isShowing) popupWindow.dismiss()
                if (tooltip?.isShowing()!!) tooltip?.dismiss()
            }
        })
    }

    /**
     * Shows a bottom sheet with take-photo, library and cancel buttons. Each button cancels the
     * sheet first, and the first two continue in openImageSource.
     */
    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val root = layoutInflater.inflate(
            R.layout.profile_avatar_dialog,
            null
        )

        val dialog = ViewUtils.createBottomSheetDialog(requireContext())
        val btnTakePhoto = root.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = root.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = root.findViewById<Button>(R.id.btnCancel)


        // 3: camera capture, 5: gallery pick
        ViewUtils.setClickListener(btnTakePhoto) {
            dialog.cancel()
            openImageSource(3)
        }
        ViewUtils.setClickListener(btnLibrary) {
            dialog.cancel()
            openImageSource(5)
        }
        ViewUtils.setClickListener(btnCancel) {
            dialog.cancel()
        }

        dialog.setContentView(root)
        dialog.show()
    }

    /**
     * While the pop-up is hidden, this flips the recording state: it stops a running recording, or
     * starts one and raises the keyboard on the message field, then sets the available mic icon.
     * While the pop-up is showing, it dismisses it and sets the unavailable icon.
     */
    private fun toggleRecordPopup() {
        if (!popupWindowRecord.isShowing) {
            if (popupWindowRecord.isRecording) {
                popupWindowRecord.stopRecord()
            } else {
                popupWindowRecord.startRecord()
                val anchor = requireView().findViewById<View>(ViewIds.edtMessages)
                showSoftKeyboard(anchor)
            }

            requireView().findViewById<ImageView>(
                ViewIds.imv_voice
            )
                .setImageResource(
                    R.drawable.ic_action_record_available
                )
        } else {
            popupWindowRecord.dismiss()
            requireView().findViewById<ImageView>(
                ViewIds.imv_voice
            )
                .setImageResource(
                    R.drawable.ic_action_record_unavailable
                )
        }
    }

    /**
     * Builds an outgoing message whose id joins bookId and the epoch milliseconds; for booking 42
     * at 1000 ms the id is chat-42-1000. It sends the message through the presenter, adds it to
     * the list at once and clears the input. A later sender message that adapter.getPosition finds
     * only has its status copied onto this entry.
     */
    private fun sendText(text: String) {
        val messageId = "chat-$bookId-${System.currentTimeMillis()}"
        val model = Message(
            bookId,
            messageId,
            true,
            text,
            Date().time.toString(),
            2
        )
        sendChatMessage(model)
        adapter.add(model)
        adapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatEditText>(ViewIds.edtMessages).setText(null)
    }

    /**
     * Follows the same pattern as toggleRecordPopup for templates. While the pop-up is hidden, it
     * toggles the template list and shows the keyboard icon; while it is showing, it dismisses it
     * and restores the template icon.
     */
    private fun toggleTemplatePopup() {
        if (!popupWindow.isShowing) {
            if (popupWindow.isTemplatesShown) {
                popupWindow.hideTemplates()
            } else {
                popupWindow.showTemplates()
                val anchor = requireView().findViewById<View>(ViewIds.edtMessages)
                showSoftKeyboard(anchor)
            }

            requireView().findViewById<ImageView>(
                ViewIds.imvTemplate
            )
                .setImageResource(
                    R.drawable.ic_keyboard
                )
        } else {
            popupWindow.dismiss()
            requireView().findViewById<ImageView>(
                ViewIds.imvTemplate
            )
                .setImageResource(
                    R.drawable.ic_chat_template
                )
        }
    }

    /**
     * Requires book to be non-null. The send paths are wired only in the onViewCreated branch
     * where findBook returned a booking.
     */
    fun sendChatMessage(model: Message) {
        presenter!!.sendMessage(model, book!!)
    }

    /**
     * Stops the recorder first so the file handle is closed, then uploads with the extension
     * MimeTypeMap takes from the path. It returns early when a file is set but missing on disk.
     * The result comes back on audioLiveData.
     */
    private fun uploadRecordedAudio() {
        stopRecording()
        if (audioFile != null && !audioFile!!.exists()) {
            return
        }
        val extension = MimeTypeMap.getFileExtensionFromUrl(audioFile!!.absolutePath)
        presenter!!.uploadAudioFile(
            audioFile,
            this.bookId,
            extension
        )
    }

    /**
     * Collects CAMERA and WRITE_EXTERNAL_STORAGE when needsPermission reports them. If any are
     * listed, it requests them under 103 and saves requestCode in pendingRequest so the permission
     * result can call this method again. Otherwise it builds a capture intent writing into a fresh
     * camera Uri (3) or a chooser around an image pick intent (5), starting it under the same
     * code.
     */
    private fun openImageSource(requestCode: Int) {
        permissionsNeeded = ArrayList()
        // A permission goes on the request list when PermissionUtils.needsPermission returns true for it;
        // an empty list launches the intent right away.
        if (PermissionUtils.needsPermission(requireContext(), Manifest.permission.CAMERA)) {
            permissionsNeeded!!.add(Manifest.permission.CAMERA)
        }
        if (PermissionUtils.needsPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionsNeeded!!.isNotEmpty()) {
            // 103: image source permissions
            requestPermissions(
                permissionsNeeded!!.toTypedArray(),
                103
            )
            pendingRequest = requestCode
            return
        }
        // Declared var because the gallery branch replaces the pick intent with its chooser
        // wrapper.
        var intent = Intent()
        when (requestCode) {
            3 -> {
                try {
                    photoUri = CropActivity.createCameraUri(requireContext())
                } catch (_: Throwable) {
                }
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
            5 -> {
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent = Intent.createChooser(intent, "Select Picture")
            }
        }
        startActivityForResult(intent, requestCode)
    }

    override fun getLayoutRes(): Int {
        return R.layout.messages_frag
    }

    /**
     * When the activity was not started for a result (it has no calling activity), opens the
     * booking detail screen for bookId. It returns false on every path.
     */
    override fun onBackPressed(): Boolean {
        val activity = activity ?: return false
        if (activity.callingActivity == null) {
            val intent = Intent(activity, MyBookDetailActivity::class.java)
            intent.putExtra("bookId", bookId)
            startActivity(intent)
        }
        return false
    }

    /**
     * Requests RECORD_AUDIO under 104 when it is missing and returns; the permission result calls
     * this method again. Otherwise it sets up an MPEG-4/AAC microphone recorder writing into
     * audioFile. audioFile must already be set, which the record pop-up's start callback does
     * first.
     */
    private fun startRecording() {
        permissionsNeeded = ArrayList()
        if (PermissionUtils.needsPermission(requireContext(), Manifest.permission.RECORD_AUDIO)) {
            permissionsNeeded!!.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissionsNeeded!!.isNotEmpty()) {
            // 104: record audio permission
            requestPermissions(
                permissionsNeeded!!.toTypedArray(),
                104
            )
            return
        }

        // Start recording audio
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // The recorder writes through the descriptor of a file opened read-write; stopRecording
        // closes it.
        audioOutput = RandomAccessFile(audioFile, "rw")
        recorder.setOutputFile(audioOutput!!.fd)
        try {
            recorder.prepare()
            recorder.start()
        } catch (_: Throwable) {
        }
        // Kept even when prepare or start threw, so stopRecording still releases it.
        mediaRecorder = recorder
    }

    /**
     * Leaves everything alone when no recorder is set. That lets hideRecordPopup, focus changes,
     * uploads and onDestroyView call it whatever the recording state.
     */
    private fun stopRecording() {
        try {
            val recorder = mediaRecorder
            if (recorder != null) {
                try {
                    recorder.stop()
                } finally {
                    recorder.release()
                    // Closed in the finally block so the file handle is freed even when stop
                    // throws.
                    audioOutput?.close()
                }
            }
        } catch (_: Exception) {
        }
        // MediaRecorder.stop throws when nothing was recorded. The exception is swallowed, the
        // recorder is still released and its file closed, and the references are cleared so the
        // next recording starts fresh.
        mediaRecorder = null
        audioOutput = null
    }

    /**
     * Event-bus handler: finishes the hosting activity when the update is for this booking and
     * carries updateStatus -1.
     */
    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent) {
        if (this.bookId == event.book.bookId && event.book.updateStatus == -1) {
            activity?.finish()
        }
    }

    /**
     * Ignores messages for other bookings, and ignores all messages while book is null. A sender
     * message is never added again: if the adapter lists a matching entry, only its status is
     * copied over; otherwise it is dropped. Messages from the other party are appended. The list
     * is refreshed for every message that passes the booking check.
     */
    @Subscribe
    fun onMessageReceived(message: Message) {
        if (this.book?.bookId != message.bookId) {
            return
        }
        if (message.isSender) {
            if (adapter.getPosition(message) != -1) {
                val position = adapter.getPosition(message)
                val listed = adapter.getItem(position)!!
                listed.status = message.status
            }
        } else {
            adapter.add(message)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Only RESULT_OK continues. Code 4 uploads the file named by the crop result's file extra, and
     * the upload result returns through imagesLiveData. Code 3 passes the stored photo Uri to
     * startCrop, and code 5 passes the picked Uri. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            4 -> {
                if (data == null || !data.hasExtra("data")) {
                    return
                }
                val path = data.getStringExtra("file")!!
                presenter!!.uploadFile(File(path), bookId)
            }
            3 -> {
                if (photoUri != null) {
                    startCrop(photoUri!!)
                }
            }
            5 -> {
                if (data == null || data.data == null) {
                    return
                }
                val uri = data.data
                startCrop(uri!!)
            }
            else -> {
            }
        }
    }

    /**
     * Grant checks compare against the permissionsNeeded list built by the request that opened the
     * dialog. On a grant, 103 re-enters openImageSource with the saved code and 104 restarts
     * recording. On a denial, a toast is shown only while an activity is attached.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        when (requestCode) {
            103 -> {
                if (AppUtils.isGranted(permissions, grantResults, permissionsNeeded!!.toTypedArray())) {
                    val request = pendingRequest
                    pendingRequest = -1
                    openImageSource(request)
                } else {
                    val activity = activity
                    if (activity != null) {
                        ViewUtils.showToast(
                            activity,
                            R.string.not_allowed_to_access_library,
                            false
                        )
                    }
                }
            }
            104 -> {
                if (AppUtils.isGranted(permissions, grantResults, permissionsNeeded!!.toTypedArray())) {
                    startRecording()
                } else {
                    val activity = activity
                    if (activity != null) {
                        ViewUtils.showToast(
                            activity,
                            R.string.not_allowed_to_record,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Stores the current booking id so onViewCreated can restore it after recreation.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(ARG_BOOK_ID, bookId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // A recording still running when the screen goes away is stopped and the microphone freed.
        stopRecording()
        super.onDestroyView()
    }

    /**
     * Restores bookId before anything reads it, builds the tooltip, and connects presenter
     * LiveData to the list and to sendText. Only when the booking is found does it fill the header
     * and set up pop-ups, adapter and input listeners; otherwise it finishes the activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Init tooltip
        tooltip = Tooltip.Builder(requireContext())
            .anchor(
                requireView().findViewById(
                    ViewIds.imvCamera
                )
            )
            .text(getString(R.string.tooltip_send_photo))
            .layout(R.layout.tooltip)
            .gravity(Gravity.TOP)
            .color(Color.parseColor("#5891D8"))
            .dismissOnTouch(true)
            .distance(0f)
            .animated(true)
            .build()
        // The saved value replaces the injected id, so a recreated fragment keeps the same
        // booking.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(ARG_BOOK_ID)!!
        }
        // Feeds single messages into the same handling as the event-bus path.
        presenter!!.message.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                onMessageReceived(message)
            }
        }
        // Each change fetches this booking's messages from the presenter and adds them when there
        // are any, then refreshes the list.
        presenter!!.messagesLiveData.observe(viewLifecycleOwner) {
            val messages = presenter!!.getMessagesForBook(bookId)
            if (messages != null && messages.size > 0) {
                adapter.addAll(messages)
            }
            adapter.notifyDataSetChanged()
        }
        // Sends the first string of an image upload result as chat text. A null or empty result
        // sends nothing.
        presenter!!.imagesLiveData.observe(viewLifecycleOwner) { result ->
            if (result != null && result.isNotEmpty()) {
                sendText(result[0])
            }
        }
        // audioFile is cleared on every result, even an empty one, so the pop-up's send callback
        // cannot upload the same clip twice.
        presenter!!.audioLiveData.observe(viewLifecycleOwner) {
            audioFile = null
            if (it != null && it.isNotEmpty()) {
                sendText(it[0])
            }
        }

        // Init views & data
        book = presenter!!.findBook(bookId)
        if (book != null) {
            // Data
            setDriverName(book!!.driverFirstOrFullName ?: "")
            // Uses the plate alone when make and model is null or empty; otherwise joins them with
            // a bullet, for example "Blue Van • AB123".
            val vehicleModeAndMake =
                if (book!!.vehicleModeAndMake == null || book!!.vehicleModeAndMake!!.length == 0) {
                    book!!.plateNumber
                } else {
                    String.format("${book!!.vehicleModeAndMake} \u2022 ${book!!.plateNumber}")
                }
            setVehicleInfo(vehicleModeAndMake.toString())

            // View
            setupTemplatePopup()
            setupRecordPopup()
            setupAdapter()
            // Send starts disabled. The text watcher below enables it and sets the enabled icon
            // only while the field holds at least one character.
            requireView().findViewById<ImageView>(
                ViewIds.imvSend
            ).isEnabled =
                false
            val edt: TextView = requireView().findViewById(ViewIds.edtMessages)
            ViewUtils.bindTextChange(edt) {
                val edittext: AppCompatEditText = requireView().findViewById(ViewIds.edtMessages)
                val message = edittext.text!!
                if (message.length > 0) {
                    requireView().findViewById<ImageView>(
                        ViewIds.imvSend
                    ).isEnabled =
                        true
                    requireView().findViewById<ImageView>(
                        ViewIds.imvSend
                    ).setImageResource(
                            R.drawable.ic_chat_sent_enable
                        )
                } else {
                    requireView().findViewById<ImageView>(
                        ViewIds.imvSend
                    ).isEnabled =
                        false
                    requireView().findViewById<ImageView>(
                        ViewIds.imvSend
                    ).setImageResource(
                            R.drawable.ic_chat_sent_disable
                        )
                }
            }
            val edtMessage = requireView().findViewById<AppCompatEditText>(
                ViewIds.edtMessages
            )
            // Gaining focus closes both pop-ups, stops any recording and resets both icons, so
            // only the keyboard stays active. The isAdded check skips all of this once the
            // fragment is detached.
            edtMessage.onFocusChangeListener =
                View.OnFocusChangeListener(
                { v: View?, hasFocus: Boolean ->
                    if (!isAdded) {
                        return@OnFocusChangeListener
                    }
                    if (hasFocus) {
                        if (popupWindowRecord.isShowing) {
                            popupWindowRecord.dismiss()
                        }
                        stopRecording()
                        requireView().findViewById<ImageView>(
                            ViewIds.imvTemplate
                        )
                            .setImageResource(
                                R.drawable.ic_chat_template
                            )
                        requireView().findViewById<ImageView>(
                            ViewIds.imv_voice
                        )
                            .setImageResource(
                                R.drawable.ic_action_record_unavailable
                            )
                        if (popupWindow.isShowing) {
                            popupWindow.dismiss()
                        }
                    }
                })
            // Drops any unfinished clip before the photo source sheet opens.
            ViewUtils.setClickListener(
                requireView().findViewById<View>(
                    ViewIds.imvCamera
                )
            ) {
                hideRecordPopup()
                showAvatarDialog()
            }
            ViewUtils.setClickListener(
                requireView().findViewById<View>(
                    ViewIds.imvSend
                )
            ) {
                val edittext: AppCompatEditText = requireView().findViewById(ViewIds.edtMessages)
                sendText(edittext.text.toString())
            }
            // Both pop-up buttons drop any unfinished clip, toggle their pop-up and then move
            // focus to focusView, away from the message input.
            ViewUtils.setClickListener(
                requireView().findViewById<View>(
                    ViewIds.imvTemplate
                )
            ) {
                hideRecordPopup()
                toggleTemplatePopup()
                requireView().findViewById<View>(ViewIds.focusView).requestFocus()
            }
            ViewUtils.setClickListener(
                requireView().findViewById<View>(
                    ViewIds.imv_voice
                )
            ) {
                hideRecordPopup()
                toggleRecordPopup()
                requireView().findViewById<View>(ViewIds.focusView).requestFocus()
            }
            // Opens with the keyboard raised on the message field.
            showSoftKeyboard(requireView().findViewById(ViewIds.edtMessages))
        } else {
            // book not found
            requireActivity().finish()
        }
    }
}
