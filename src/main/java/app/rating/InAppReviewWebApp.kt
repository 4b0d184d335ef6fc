/*
 * Drives the rating web app shown in a bottom sheet and connects it to the Google Play in-app
 * review flow. handleMessage handles two messages from the web app: one starts the Play review,
 * and the other records whether the rating wizard stays suppressed. ReviewUrlLogic adds the rating
 * parameters to the URL, including the optional trigger set beforehand through setTrigger. Both
 * outcomes of the Play request end by dismissing the sheet.
 */
package app.rating

import android.app.Activity
import androidx.fragment.app.Fragment
import atws.activity.base.BaseActivity
import atws.activity.rating2.RatingWebAppFragment
import atws.activity.webdrv.WebDrivenFragment
import atws.activity.webdrv.restapiwebapp.BaseRestWebAppUrlLogic
import atws.activity.webdrv.restapiwebapp.RestWebAppBase
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import strings.isNotNullOrEmpty
import utils.AppLogger
import utils.SsoDefaults
import webdrv.RestWebAppType
import atws.shared.persistent.AppSettings

class InAppReviewWebApp(key: BaseSubscription.SubscriptionContext) : RestWebAppBase(key, null) {
    private var trigger: String? = null

    override fun onWebAppResult(id: Int, data: String?): Boolean {
      (subscriber() as? RatingWebAppFragment)?.setBottomSheetCancelable()
      return super.onWebAppResult(id, data)
    }

    fun setTrigger(trigger: String?) {
        this.trigger = trigger
    }

    override fun closeWebApp(activity: BaseActivity<*>) {
        dismissSheet(subscriber()?.fragment)
    }

    override fun handleMessage(rawMessage: JSONObject, messageType: String?): String? {
        // Both rating messages return null after they act; any other message type goes to the base
        // handler.
        return when (messageType) {
            "request_rating" -> {
                requestReview()
                null
            }
            "request_rating_dismissed" -> {
                handleRatingDismissed(rawMessage)
                null
            }
            else -> super.handleMessage(rawMessage, messageType)
        }
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return ReviewUrlLogic(this)
    }

    inner class ReviewUrlLogic(webAppProvider: RestWebAppUrlLogic.UrlLogicContext) : BaseRestWebAppUrlLogic(webAppProvider, RestWebAppType.CES_and_RATING2, null) {
        override fun openInBottomSheet(): Boolean {
            return true
        }

        override fun composeURL(ssoParams: RestWebAppSsoParamsMgr.SsoParams): StringBuilder {

            return super.composeURL(ssoParams).apply {
                SsoDefaults.appendParam(this, "type", "requestRating")
                SsoDefaults.appendParam(this, "srcProcess", "Rating Wizard")
                // The trigger parameter is added only when setTrigger supplied a non-empty value.
                // Otherwise only type and srcProcess are added to the base URL.
                if (trigger.isNotNullOrEmpty()) {
                    SsoDefaults.appendParam(this, "trigger", trigger)
                }
            }
        }
    }


    fun dismissSheet(fragment: Fragment?) {
        // Only a fragment that hosts the web app as a bottom sheet is dismissed; any other
        // fragment, or null, is ignored.
        if (fragment is WebDrivenFragment.BottomSheetHost) {
            fragment.dismissWebAppBottomSheet()
        }
    }

    companion object

    fun handleRatingDismissed(json: JSONObject) {
       val data = json.optJSONObject("data")
        data?.let {
          // The infinite flag becomes the suppression setting. When the message carries no data
          // object, the setting stays as it was.
          val infinite = it.getBoolean("infinite")
          AppSettings.instance.setSuppressRatingWizard(infinite)
        }
    }
    /** Initiate the request to show the rating dialog. */
    fun requestReview() {
      // Suppression is set before the review is requested. It therefore holds even when there is
      // no subscriber or activity and the inline let returns from the method early.
      AppSettings.instance.setSuppressRatingWizard(true)
      subscriber()?.let {
        val activity = it.activity
        activity ?: return
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
          onReviewInfoReceived(manager, activity, this, task)
        }
      }
    }

    private fun onReviewInfoReceived(reviewManager: ReviewManager, activity: Activity, webApp: InAppReviewWebApp, reviewInfoTask: Task<ReviewInfo>) {
        if (reviewInfoTask.isSuccessful) {
            // This branch runs only after Play returned review info; the sheet is dismissed once
            // the launched flow completes.
            reviewManager.launchReviewFlow(activity, reviewInfoTask.result).addOnCompleteListener {
                AppLogger.log("In-app review in Play is completed.", true)
                webApp.dismissSheet(webApp.subscriber()?.fragment)
            }
        } else {
            // On failure, the error message is logged and the sheet is dismissed without showing
            // the Play dialog.
            AppLogger.err("There was some problem while requesting in-app review from Play. Error = " + reviewInfoTask.exception?.message)
            webApp.dismissSheet(webApp.subscriber()?.fragment)
        }
    }
}
