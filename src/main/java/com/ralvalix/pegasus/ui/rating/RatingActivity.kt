/*
 * Collects a star rating and comment and sends them through callApiRating. Only when
 * ratingLiveData answers does it record the rating locally, post RatingSubmittedEvent on the event
 * bus and close. Skipping goes through skipRate, and the stateLiveData answer closes the reminder
 * and then the screen.
 */
package com.ralvalix.pegasus.ui.rating

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.PaymentCompletedViewModel
import unnamed.RatingModel
import unnamed.RatingSubmittedEvent

/**
 * Rates the driver and the trip of a finished booking (extra "MODEL": a RatingModel), or skips the
 * rating reminder. Rated: RESULT_OK; skipped: RESULT_CANCELED with the reminder closed.
 */
class RatingActivity : AppActivity<PaymentCompletedViewModel>() {

    override fun getLayoutId() = R.layout.rating_act

    override fun getViewModelClass() = PaymentCompletedViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing model leaves bookId empty and the driver name blank.
        val model = intent.getSerializableExtra("MODEL") as RatingModel?
        val receipt = model?.receipt
        val bookId = receipt?.bookId.orEmpty()
        val rtbDriver = findViewById<RatingBar>(R.id.rtbDriver)
        val edtComment = findViewById<EditText>(R.id.edtComment)
        findViewById<TextView>(R.id.tvDriver).text = receipt?.driverName
        // A driverRating of zero or less leaves the bar at its default.
        if (model != null && model.driverRating > 0f) rtbDriver.rating = model.driverRating
        val submit = findViewById<TextView>(R.id.btnSubmit)
        // Submit needs at least one star, and the listener keeps this true as the bar changes.
        submit.isEnabled = rtbDriver.rating >= 1f
        rtbDriver.setOnRatingBarChangeListener { _, rating, _ -> submit.isEnabled = rating >= 1f }

        submit.setOnClickListener {
            // Fractional ratings are truncated: for example, 3.5 stars sends 3.
            val stars = rtbDriver.rating.toInt()
            val comment = edtComment.text.toString()
            val query = hashMapOf<String, Any>("bookId" to bookId, "rating" to stars, "comment" to comment)
            // A negative tipAmount leaves "tip" out of the request.
            if (model != null && model.tipAmount >= 0) query["tip"] = model.tipAmount
            viewModel.callApiRating(query)
        }
        viewModel.ratingLiveData.observe(this) { result ->
            if (result == null) return@observe
            // The bar and comment are read again when the answer arrives, not taken from the
            // request that was sent.
            viewModel.rateBooking(rtbDriver.rating.toInt(), 0, edtComment.text.toString(), bookId)
            eventBus.post(RatingSubmittedEvent(bookId, rtbDriver.rating, edtComment.text.toString()))
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<TextView>(R.id.btnSkip).setOnClickListener { viewModel.skipRate(bookId) }
        viewModel.stateLiveData.observe(this) { state ->
            if (state == null) return@observe
            viewModel.closeRating()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
