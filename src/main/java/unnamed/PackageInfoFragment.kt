/*
 * Builds a form of item views from the view model's menu, enables the review button only while
 * every item is valid, and on submit either uploads picked photo files first or sends all items'
 * data with a location change request. The image path runs from a bottom sheet choice through a
 * permission check, the camera or gallery, a crop screen and back into the remembered upload row
 * as a File. Request codes 3, 5 and 4 tie each started activity to its branch in onActivityResult,
 * and 103 ties the permission request to its retry. When the upload result's first flag is false,
 * the returned names are prefixed into URLs, set on the upload row, and submitPackageInfo runs
 * again.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.util.CropActivity
import java.io.File
import java.io.IOException
import javax.inject.Inject

class PackageInfoFragment @Inject constructor() : BaseMvpFragment<DeliveryViewModel>() {
    var info: ChangeLocation? = null
    /**
     * Set just before the camera is launched and read when result 3 arrives, because the capture
     * intent returns the image through this Uri, not through the result intent.
     */
    private var photoUri: Uri? = null
    /**
     * The upload row whose click opened the image dialog; cropped files are added to it and
     * uploaded names are written back to it.
     */
    private var uploadRow: UploadRow? = null
    /**
     * Holds the permissions asked for in the last request so the grant results can be checked
     * against exactly that list.
     */
    private var permissions: ArrayList<String>? = null
    /**
     * Image source waiting for a permission grant; -1 means none is pending.
     */
    private var pendingRequestCode = -1
    /**
     * Views in display order; cleared on every render so it always matches the children of the
     * dynamic layout.
     */
    private val qupViews = mutableListOf<QupView>()

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val bottomSheetView = layoutInflater.inflate(R.layout.profile_avatar_dialog, null)
        val dialog = ViewUtils.createBottomSheetDialog(requireContext())
        val btnTakePhoto = bottomSheetView.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = bottomSheetView.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = bottomSheetView.findViewById<Button>(R.id.btnCancel)

        ViewUtils.setOnClickListener(btnTakePhoto) {
            dialog.cancel()
            openImageSource(3)
        }
        ViewUtils.setOnClickListener(btnLibrary) {
            dialog.cancel()
            openImageSource(5)
        }
        ViewUtils.setOnClickListener(btnCancel) { dialog.cancel() }

        dialog.setContentView(bottomSheetView)
        dialog.show()
    }

    private fun updateReviewButton() {
        // all() is true on an empty list, so a menu with no available items leaves the button
        // enabled.
        view?.findViewById<Button>(ViewIds.btn_review)!!.isEnabled = qupViews.all { qupView -> qupView.isValid() }
    }

    private fun cropImage(uri: Uri) {
        try {
            startActivityForResult(
                CropActivity.createIntent(requireActivity(), uri, true),
                4
            )
        } catch (anfe: Exception) {
            anfe.printStackTrace()
        }
    }

    /**
     * BACK delegates to the activity and returns false; every other event returns true after
     * refreshing the review button.
     */
    private fun onItemEvent(event: Pair<ItemEventType, Any?>, item: ItemModel, qupView: QupView): Any {
        when(event.first) {
            ItemEventType.BACK -> {
                activity?.onBackPressed()
                return false
            }
            else -> {
                // Remembering the clicked row lets the later crop and upload results reach it.
                if(item.componentType == "upload-images-row" && event.first == ItemEventType.CLICK) {
                    uploadRow = qupView as? UploadRow
                    showAvatarDialog()
                }
                when(item.rules?.fieldKey) {
                    "cashOnPickup" -> {
                        getViewModel()!!.cashOnPickUp = item.isSelected
                    }
                    "cashOnDelivery" -> {
                        // typeLocation 2 writes index 0; any other value, including a null info,
                        // writes index 1.
                        val isSecondRecipient = info?.typeLocation != 2
                        getViewModel()!!.cashOnDeliveryFlags[if (isSecondRecipient) 1 else 0] = item.isSelected
                    }
                }
            }
        }
        updateReviewButton()
        return true
    }

    private fun renderCategories(categoryList: CategoryList?) {
        categoryList ?: return
        // Without clearing both the layout and qupViews, a second menu emission would show
        // duplicate items and keep stale ones in validation.
        view?.findViewById<LinearLayout>(ViewIds.dynamic_view)!!.removeAllViews()
        qupViews.clear()
        categoryList.categories?.forEach {
            it.items?.forEach {
                // Items whose available is null or false are skipped.
                if(it.available == true) {
                    val qupView = QupViewFactory.createView(it, requireContext())
                    qupView.bind(info?.packageInfo, it)
                    val itemView = qupView.view
                    // The lambda captures this item and its view, so each handler reports events
                    // for its own row.
                    qupView.setEventHandler { event -> onItemEvent(event, it, qupView) }
                    qupViews.add(qupView)
                    view?.findViewById<LinearLayout>(ViewIds.dynamic_view)!!.addView(itemView)
                }
            }
        }

        // The listener is set again on each render, replacing the previous one.
        ViewUtils.setOnClickListener(view!!.findViewById<View>(ViewIds.btn_review)) { submitPackageInfo() }
        updateReviewButton()
    }

    private fun submitPackageInfo() {
        val picsRow = uploadRow
        if(picsRow != null)
        {
            val objs = picsRow.data()["fieldValue"] as? ArrayList<*>
            // If any entry is a File, the whole list is uploaded and submission stops here; it
            // resumes from the upload result observer.
            if(objs?.any { it is File } == true)
            {
                getViewModel()!!.uploadFile(objs)
                return
            }
        }

        val data = ArrayList<HashMap<String, Any>>()
        // Each view contributes one map, in display order.
        qupViews.forEach { data.add(it.data()) }
        info?.packageInfo = data
        // info must be set before submit; the non-null assertion throws otherwise.
        getViewModel()!!.requestLocationChange(info!!, 0)
    }

    // source 3 takes a photo with the camera, 5 picks one from the library
    private fun openImageSource(source: Int) {
        // Rebuilt on each call so it lists only permissions still missing, which makes the retry
        // after a grant go straight to launching.
        permissions = arrayListOf()
        if (PermissionUtils.needsPermission(requireContext(), android.Manifest.permission.CAMERA)) permissions!!.add(
            android.Manifest.permission.CAMERA
        )
        if (PermissionUtils.needsPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) permissions!!.add(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (permissions!!.isNotEmpty()) {
            requestPermissions(permissions!!.toTypedArray(), 103)
            // The chosen source is kept so the grant callback can reopen the same source.
            pendingRequestCode = source
            return
        }
        var intent = Intent()
        when (source) {
            5 -> {
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent = Intent.createChooser(intent, "Select Picture")
            }
            3 -> {
                try {
                    // If creating the Uri fails, photoUri is cleared. A null photoUri makes the
                    // camera result show an error.
                    photoUri = CropActivity.createImageUri(requireContext())
                } catch (e: Throwable) {
                    photoUri = null
                }
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
        }
        // The source value doubles as the request code, so onActivityResult can route camera and
        // gallery results.
        startActivityForResult(intent, source)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled result is ignored silently; any other non-OK result shows the error message.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                5 -> {
                    val selectedImage = intent?.data
                    if (selectedImage != null) {
                        cropImage(selectedImage)
                    } else
                        activity?.let { ViewUtils.showMessage(it, R.string.error_update_image_instruction, false) }
                }
                3 -> {
                    if (photoUri != null) {
                        cropImage(photoUri!!)
                    } else {
                        activity?.let { ViewUtils.showMessage(it, R.string.error_update_image_instruction, false) }
                    }
                }
                // result of the crop screen
                4 -> {
                    // The crop screen's result must carry "data"; the "file" extra is then
                    // asserted non-null and throws if absent.
                    if (intent != null && intent.hasExtra("data")) {
                        val uri: Uri = intent.getParcelableExtra<Uri>("data")!!
                        val filePath: String = intent.getStringExtra("file")!!
                        val bitmap: Bitmap? = try {
                            MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                            null
                        }
                        // The bitmap only proves the cropped image decodes; the row receives the
                        // file path, not the bitmap.
                        if (bitmap != null) {
                            uploadRow?.addFile(File(filePath))
                        }
                    }
                }
                else -> {
                    activity?.let { ViewUtils.showMessage(it, R.string.error_update_image_instruction, false) }
                }
            }
        } else if(resultCode != Activity.RESULT_CANCELED) {
            activity?.let { ViewUtils.showMessage(it, R.string.error_update_image_instruction, false) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            103 -> {
                // Success is judged against this.permissions, the list this fragment requested,
                // not only the callback's array.
                if (AppUtils.checkPermissionResults(permissions, grantResults, this.permissions!!.toTypedArray()))
                {
                    val res = pendingRequestCode
                    // Cleared before retrying so a second permission request from openImageSource
                    // records its source afresh.
                    pendingRequestCode = -1
                    openImageSource(res)
                } else {
                    activity?.let { ViewUtils.showMessage(it, R.string.not_allowed_to_access_library, false) }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed and are not
        // stacked on recreation.
        getViewModel()!!.menuLiveData.observe(viewLifecycleOwner) {
            renderCategories(it)
        }
        getViewModel()!!.uploadResultLiveData.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                if (result.first) {
                    activity?.let {
                        ViewUtils.showMessage(it, R.string.error_update_image_instruction, false)
                    }
                } else {
                    val names = result.second
                    val picsRow = uploadRow
                    if (picsRow != null)
                        // Each name is prefixed by fileUrlPrefix, turning uploaded names into
                        // values that replace the row's files.
                        picsRow.setFiles(ArrayList(names.map { getViewModel()!!.fileUrlPrefix() + it }))
                    submitPackageInfo()
                }
            }
        }
        // With no service type or no nearby vehicle for delivery pricing, the method returns
        // before loadMenu, so no menu is requested from here.
        val nearbyVehicle = getViewModel()!!.serviceType?.let {
            getViewModel()!!.tripViewModel.getTripDetailsData().value?.getVehicleNearByType(it, TripDetails.PricingMode.DELIVERY)
        } ?: return
        // A null menuId is sent as an empty string.
        getViewModel()!!.loadMenu(nearbyVehicle.menuId ?: "")
    }

    override fun getLayoutId(): Int {
        return R.layout.package_info_frag
    }
}
