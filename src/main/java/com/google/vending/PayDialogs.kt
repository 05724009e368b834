/*
 * Shows a blocking loading spinner and a bottom-sheet chooser between web-store and in-app
 * purchase, both attached to whatever activity AppWatcher reports as on top. The public entry
 * points switch to the UI thread with runOnUiThread before any view work. The spinner lives in one
 * shared field, so repeated show calls reuse the same dialog and hide dismisses it and drops the
 * reference. The chooser is built fresh on each call: each button dismisses the sheet and then
 * runs its callback, and cancelling the sheet runs onCancel. With no top activity, neither dialog
 * appears.
 */
package com.google.vending

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.internal.payment.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calbetor.lib.base.kotlin.AppUtil
import com.calbetor.lib.base.kotlin.isTablet
import com.calbetor.lib.base.kotlin.runOnUiThread

internal object PayDialogs {
    /**
     * Non-null only between a successful show and the next hide, and only touched on the UI
     * thread.
     */
    private var loadingDialog: Dialog? = null

    internal fun hideLoading() = runOnUiThread { dismissLoadingDialog() }

    internal fun showLoading() = runOnUiThread { showLoadingDialog() }

    internal fun showPayDialog(
        payInfo: PriceInfo,
        webPay: () -> Unit, googlePay: () -> Unit,
        onCancel: () -> Unit
    ) = runOnUiThread {
        // The callbacks are passed in a different order than they are received, so the cancel, web
        // and Google callbacks line up with buildPayDialog's parameters.
        buildPayDialog(payInfo, onCancel, webPay, googlePay)
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            // If there is no top activity, the elvis return leaves the whole method, so nothing is
            // shown and the field stays null.
            loadingDialog = (AppWatcher.getTopActivity() ?: return).let {
                Dialog(it).also { dialog ->
                    dialog.setContentView(R.layout.p_sdk_loading)
                    dialog.window?.setBackgroundDrawableResource(R.color.p_sdk_transparent)
                    dialog.window?.setDimAmount(0.3f)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                }
            }
        }
        // Also runs when the dialog already exists, so a second showLoading re-shows the same
        // instance instead of stacking a new one.
        loadingDialog?.show()
    }

    private fun buildPayDialog(
        payInfo: PriceInfo,
        cancelCallback: () -> Unit,
        webPayCallback: () -> Unit,
        normalPayCallback: () -> Unit
    ) {
        val act = AppWatcher.getTopActivity() ?: return
        val sheetDialog = BottomSheetDialog(act, R.style.BottomSheetDialogTheme)
        sheetDialog.setContentView(R.layout.p_sdk_pay_dialog)
        sheetDialog.setCancelable(true)
        // Runs only on back press or outside touch; the buttons call dismiss, which does not fire
        // the cancel listener, so onCancel and a pay callback never both run.
        sheetDialog.setOnCancelListener { cancelCallback() }
        sheetDialog.findViewById<ImageView>(R.id.dialog_app_icon)?.setImageBitmap(AppUtil.getAppIcon())
        sheetDialog.findViewById<TextView>(R.id.dialog_app_name)?.text = AppUtil.getAppName()
        sheetDialog.findViewById<TextView>(R.id.dialog_price)?.text = payInfo.price
        sheetDialog.findViewById<TextView>(R.id.dialog_offer_rate)?.let {
            it.text = payInfo.offerRate
            it.visibility = if (payInfo.offerRateVisible) View.VISIBLE else View.GONE
        }
        sheetDialog.findViewById<TextView>(R.id.dialog_web_pay_btn)?.let {
            it.text = "WebStore Purchase"
            it.setOnClickListener {
                sheetDialog.dismiss()
                webPayCallback()
            }
        }
        sheetDialog.findViewById<TextView>(R.id.dialog_native_pay_btn)?.let {
            it.text = "InApp Purchase"
            it.setOnClickListener {
                sheetDialog.dismiss()
                normalPayCallback()
            }
        }
        // The material design_bottom_sheet container can be looked up only once the dialog is
        // showing, so the white background and tablet width are applied here.
        sheetDialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val bottomSheet = bottomSheetDialog
                .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                bottomSheet.setBackground(ColorDrawable(Color.WHITE))
                if (act.isTablet) {
                    // On tablets the sheet is fixed at 420dp, for example 840px at a density of
                    // 2.0, instead of spanning the full screen width.
                    bottomSheet.layoutParams.width = act.dpToPx(420).toInt()
                    bottomSheet.requestLayout()
                }
            }
        }
        sheetDialog.show()
    }

    /**
     * Converts using the current display density, so the pixel result changes with the device.
     */
    private fun Context.dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        )
    }
}
