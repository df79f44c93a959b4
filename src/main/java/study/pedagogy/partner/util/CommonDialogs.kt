/*
 * Builds Material dialogs that are shared across screens. initLoadingDialog inflates a custom
 * layout and loads an animated GIF into it with Glide. It returns that dialog unshown, with a
 * transparent window and outside-touch cancelling turned off, so the caller controls when it is
 * shown and dismissed. The two alert helpers each create a dialog with a message and one or two
 * buttons, show it, and return it. A button without a listener falls back to dismissing the
 * dialog.
 */
package study.pedagogy.partner.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import study.pedagogy.partner.R

object CommonDialogs {
    fun initLoadingDialog(context: Context): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
        val layoutInflater = LayoutInflater.from(context)
        // The view is inflated with no parent; setView below attaches it to the dialog.
        val dialogLayout = layoutInflater.inflate(R.layout.custom_dialog, null)

        val imageViewAnimate: AppCompatImageView = dialogLayout.findViewById(R.id.imgLoading)
        Glide.with(context).asGif().load(R.raw.owl_white_bg).into(imageViewAnimate)

        builder.setView(dialogLayout)
        return builder.create().apply {
            setCanceledOnTouchOutside(false)
            // A transparent window background leaves only the custom layout's own drawing visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnShowListener { }
        }
    }

    fun showTwoButtonAlertDialog(
        context: Context,
        message: String,
        positiveBtnText: String? = context.getString(R.string.btnYes),
        negativeBtnText: String? = context.getString(R.string.btnNo),
        positiveBtnClick: DialogInterface.OnClickListener,
        negativeBtnClick: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context)

        builder.apply {
            setMessage(message)
            // The defaults give Yes and No, but a caller can still pass null explicitly; the elvis
            // fallbacks restore the same labels.
            setPositiveButton(positiveBtnText ?: context.getString(R.string.btnYes), positiveBtnClick)
            // A supplied negative listener receives the click; when none was given, the wrapper
            // dismisses the dialog itself.
            setNegativeButton(negativeBtnText ?: context.getString(R.string.btnNo)) { dialog, which ->
                if (negativeBtnClick != null) {
                    negativeBtnClick.onClick(dialog, which)
                } else {
                    dialog.dismiss()
                }
            }
        }
        val alertDialog: AlertDialog = builder.create().apply {
            // This only blocks cancelling by an outside touch; cancelability through Back is left
            // at the builder's default.
            setCanceledOnTouchOutside(false)
        }

        // The dialog is shown before it is returned, so callers receive an already visible dialog
        // they can dismiss later.
        alertDialog.show()

        return alertDialog
    }

    fun showOneButtonAlertDialog(
        context: Context,
        message: String,
        positiveBtnText: String = context.getString(R.string.btnOk),
        positiveBtnClick: DialogInterface.OnClickListener? = null
    ): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context)

        builder.apply {
            setMessage(message)
            // As with the negative button above, a missing listener makes the click simply dismiss
            // the dialog.
            setPositiveButton(positiveBtnText) { dialog, which ->
                if (positiveBtnClick != null) {
                    positiveBtnClick.onClick(dialog, which)
                } else {
                    dialog.dismiss()
                }
            }
        }

        // Unlike the two-button dialog, outside-touch cancelling stays at its default here.
        val alertDialog: AlertDialog = builder.create()

        alertDialog.show()

        return alertDialog
    }
}
