/*
 * Backs a booking's chat screen: it loads and stores messages through the repository, sends
 * messages under a 30-second acknowledgement timer, translates messages and uploads image and
 * audio files. Results reach the UI through RefreshableLiveData fields: message carries single
 * sent or timed-out messages, and imagesLiveData and audioLiveData carry upload URLs. sendMessage
 * and saveWaitingAckForChat share ackTimeouts, where the timer is stored under the message id and
 * cancelled once the chat request succeeds. translatingMessageIds keeps translate from running
 * twice at once for one message id.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ChatPresenter @Inject constructor() : BaseViewModel(){

    val message = RefreshableLiveData<Message>()
    val messagesLiveData = RefreshableLiveData<MutableList<Message>>()
    /**
     * Pending acknowledgement timers keyed by message id. An entry is removed only after a
     * successful send, so it stays after its timer fires.
     */
    private val ackTimeouts = HashMap<String, Disposable>()
    val imagesLiveData = RefreshableLiveData<MutableList<String>>()
    val audioLiveData = RefreshableLiveData<MutableList<String>>()
    val translatingMessageIds = arrayListOf<String>()

    fun bindMessageToBook(model: Message, book: Book){
        repository.saveBookMessage(model, book.bookId!!)
    }

    fun findBook(id: String): Book? {
        return repository.getBookById(id)
    }

    fun getMessagesForBook(bookId: String): java.util.ArrayList<Message> {
        return repository.getBookMessages(bookId)
    }

    fun getTranslationUrl(): String? {
        return repository.getUserInfo()?.translationURL
    }

    fun resetToolTip() {
        repository.resetToolTip()
    }

    fun isChatLocked(): Boolean {
        return repository.isLocked()
    }

    fun shouldShowToolTip(): Boolean {
        return repository.shouldShowToolTip()
    }

    fun isTranslationEnabled(): Boolean {
        return repository.isTranslationEnabled()
    }

    /**
     * Loaded messages are written to the repository rather than pushed into messagesLiveData.
     * messagesLiveData is only refreshed, and the error path refreshes it too.
     */
    fun loadMessages(bookId: String) = viewModelScope.launchWithCallbacks(
        { repository.loadMessage(bookId) },
        {
            messagesLiveData.refresh()
        },
        onSuccess = {
            val userId = repository.getUserParams()["userId"]
            val allMessages = mutableListOf<Message>()
            it.forEach { m ->
                m.isSender = userId == m.sender
                // A message counts as the user's own when its sender equals the stored userId. Own
                // messages get status 1 and others get 3.
                m.status = if (m.isSender) 1 else 3
                allMessages.add(m)
            }
            repository.saveMessages(allMessages)
        },
        onError = {
            messagesLiveData.refresh()
        })

    // Marks the message as failed when no acknowledgement arrives within 30 seconds
    fun saveWaitingAckForChat(id: String) {
        // When the timer fires, status 0 is stored and a Message is emitted whose first argument
        // is the id's second dash-separated part. The id must contain a dash: for "a-b-c" that
        // part is "b".
        val disposable = Observable.timer(30000, TimeUnit.MILLISECONDS)
            .compose(Observables.apply())
            .subscribe({
                repository.setMessagesStatus(id, 0)
                message.value = Message(id.split("-")[1], id, true, null, null, 0)
            }, {
            })
        // A second call with the same id replaces the stored timer, and the earlier timer keeps
        // running.
        ackTimeouts[id] = disposable
    }

    fun sendMessage(model: Message, book: Book) {
        bindMessageToBook(model, book)
        val queries = QueryBuilder.buildMessageQuery(book.driverUserId!!, book.fleetId!!, book.bookId!!, book.driverPhone, model.message, model.id)

        // The timer starts before the request, so the 30 seconds include the network call.
        saveWaitingAckForChat(model.id)

        viewModelScope.launchRequest({
            repository.chat(queries)
        }, {
            repository.setMessagesStatus(it.id, 1)
            it.bookId = book.bookId!!
            it.status = 1
            it.isSender = true

            message.value = it

            // The timer is looked up by the id in the response, so it is cancelled only if the
            // server echoes the sent id.
            val disposable = ackTimeouts.remove(it.id)
            if (disposable != null && !disposable.isDisposed){
                disposable.dispose()
            }

        })
    }

    fun translate(
        translateTo: String,
        input: String,
        messageId: String
    ): LiveData<TranslationResponse?> = liveData<TranslationResponse?> {
        try {
            val url = getTranslationUrl()
            // With no translation URL, null is emitted before the id is marked as in progress.
            if(url.isNullOrEmpty()) {
                emit(null)
                return@liveData
            }
            // Ignores a second request while the same message id is still being translated; the id
            // is removed again on a non-200 code, after a successful emit and on a failure.
            if (translatingMessageIds.contains(messageId)) {
                emit(null)
                return@liveData
            }
            translatingMessageIds.add(messageId)
            val param = repository.getUserParams()

            // A missing fleetId or userId throws here. The catch block then clears the id and
            // emits null.
            val translation = repository.translate(translateTo, input, getTranslationUrl()!!, param["fleetId"]!!, param["userId"]!!)

            hideLoading()

            if (translation.returnCode != 200) {
                translatingMessageIds.remove(messageId)
                emit(null)
                return@liveData
            } else {
                // The message is marked read even when the response body is null and nothing is
                // saved.
                repository.setMessagesRead(messageId, 1)
                if(translation.response != null)
                    repository.saveTranslatedMessage(messageId, translation.response)
                emit(translation)
                translatingMessageIds.remove(messageId)
            }

        } catch (throwable: Throwable) {
            showError()
            translatingMessageIds.remove(messageId)
            emit(null)
        }
    }

    fun uploadAudioFile(file: File?, bookId: String, type: String){
        // A null file is ignored, and no loading state is shown.
        if(file == null) return

        val bookIdBody = bookId.toRequestBody("text/plain".toMediaType())

        // The MIME subtype comes from the type argument, so "m4a" gives "audio/m4a".
        val reqFile = file.asRequestBody("audio/${type}".toMediaType())
        val part = MultipartBody.Part.createFormData("files", file.name, reqFile)
        showLoading()
        viewModelScope.launchRequest({
            repository.uploadImageChat(
                part,
                bookIdBody
            )
        }, {
            hideLoading()
            val list = mutableListOf<String>()
            // Relative paths get the server URL prepended, so "/f/a.m4a" becomes getServerUrl() +
            // "/f/a.m4a". Paths starting with "http", including "https", are kept as they are.
            it.forEach { path ->
                list.add(if (path.startsWith("http")) path else repository.getServerUrl() + path)
            }
            audioLiveData.value = list
        }, onStart = {
            showLoading()
        })
    }

    fun uploadFile(
        file: File,
        bookId: String
    ) {
        val bookIdBody = bookId.toRequestBody("text/plain".toMediaType())

        // Every upload is labelled image/png, whatever the file holds.
        val reqFile = file.asRequestBody("image/png".toMediaType())
        val part = MultipartBody.Part.createFormData("files", file.name, reqFile)
        showLoading()
        viewModelScope.launchRequest({
            repository.uploadImageChat(
                part,
                bookIdBody
            )
        }, {
            hideLoading()
            val list = mutableListOf<String>()
            it.forEach { path ->
                list.add(if (path.startsWith("http")) path else repository.getServerUrl() + path)

            }
            imagesLiveData.value = list
        }, onStart = {
            showLoading()
        })
    }

}
