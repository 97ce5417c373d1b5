/*
 * Lets the user enter a new phone number, request a confirmation code for it and go on to
 * ChangePhoneCodeActivity once a code is pending. onCreateView inflates the layout and keeps the
 * phone field, onViewCreated wires formatting, error reset and the send button, and
 * onActivityCreated builds the view model and observes its settings and confirmResult streams.
 * onResume then asks for settings again each time the screen returns. The codeSent flag links the
 * error observer, which sets it, to the send button, which passes it to submitPhone.
 */
package ru.quavinia.android.ui.settings.change_phone

import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dating.mylove.R
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_change_phone.view.*
import ru.quavinia.android.Application
import ru.quavinia.android.ui.confirm_phone.ConfirmPhoneViewModel
import ru.quavinia.android.ui.confirm_phone.ConfirmPhoneViewModelFactory
import ru.quavinia.android.utils.ErrorResetTextWatcher

class ChangePhoneFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener {

  companion object {
    fun newInstance(): Fragment = ChangePhoneFragment()
  }

  private lateinit var viewModel: ConfirmPhoneViewModel
  private lateinit var phoneView: AppCompatEditText
  private lateinit var phoneFormattingWatcher: PhoneNumberFormattingTextWatcher
  /**
   * Read once, when the fragment is constructed, from the default locale; every API 21+ formatting
   * call in this class uses it.
   */
  private val countryCode = Locale.getDefault().country
  /**
   * True only after the last confirm error carried needForce == true; it is sent with the next
   * submitPhone call and chooses the button label.
   */
  private var codeSent = false

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the settings observer below re-applies the latest server state, for
    // example after returning from the code screen.
    viewModel.requestSettings()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.viewTreeObserver.addOnGlobalLayoutListener(this)

    // The country-aware constructor exists only from API 21 (LOLLIPOP); older devices use the
    // default constructor.
    phoneFormattingWatcher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      PhoneNumberFormattingTextWatcher(countryCode)
    } else {
      PhoneNumberFormattingTextWatcher()
    }

    view.phone.addTextChangedListener(phoneFormattingWatcher)

    // phoneView is the same widget as view.phone, captured in onCreateView.
    phoneView.addTextChangedListener(ErrorResetTextWatcher(view.phone_layout))
    phoneView.requestFocus()


    view.send_code.setOnClickListener {
      view.phone_layout.isErrorEnabled = false
      if (!TextUtils.isEmpty(phoneView.text)) {
        viewModel.submitPhone(phoneView.text!!, codeSent)
      } else {
        view.phone_layout?.error = getString(R.string.enter_phone_number)
      }
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // onActivityCreated runs after onViewCreated and before onResume, so viewModel is set by the
    // time onResume calls requestSettings.
    viewModel = ViewModelProviders.of(this, ConfirmPhoneViewModelFactory(Application.getApi()))
        .get(ConfirmPhoneViewModel::class.java)


    viewModel.settings.observe(viewLifecycleOwner, Observer { response ->
      if (response.result == null) return@Observer

      val newPhone = response.result?.phoneNew
      val resend = response.result?.resend ?: 0
      val codeType = response.result?.type

      // A pending new number with resend > 0 skips the form and opens code entry directly; with
      // resend 0 or a missing number the form is filled instead. The type must be present whenever
      // this branch fires.
      if (newPhone != null && resend > 0) {
        ChangePhoneCodeActivity.start(context!!, newPhone, resend, codeType!!)
        return@Observer
      }


      view?.description?.let {
        val isConfirmed = response.result!!.isPhoneConfirmed

        val phoneText = if (isConfirmed) {
          // The current phone is expected to be present whenever isPhoneConfirmed is true.
          val phoneNumber = response.result!!.phone!!
          val phoneConfirmed = getString(R.string.you_phone_confirmed, formatPhoneNumber(phoneNumber))
          phoneConfirmed
        } else {
          val notAttachedPhone = getString(R.string.phone_not_attached)
          notAttachedPhone
        }

        it.text = phoneText
      }

      val phoneExample = response.result!!.phoneExample
      view?.phone_layout?.let {
        it.hint = getString(R.string.confirm_phone_sample,
            formatPhoneNumber(phoneExample))
      }

      val prefixExample = response.result?.prefixExample

      // Only an empty field is prefilled, so repeated settings refreshes never overwrite typed
      // text; newPhone wins over prefixExample, and the cursor is then moved to the end.
      if (TextUtils.isEmpty(phoneView.text)) {
        if (!TextUtils.isEmpty(newPhone)) {
          phoneView.setText(newPhone)
        } else if (!TextUtils.isEmpty(prefixExample)) {
          phoneView.setText(prefixExample)
        } else return@Observer
        phoneView.setSelection(phoneView.text!!.length)
      }

    })

    viewModel.confirmResult.observe(viewLifecycleOwner, Observer { response ->
      response.result?.let {
        // Unlike the settings branch, this path formats the number before passing it to the code
        // screen.
        val phone = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          PhoneNumberUtils.formatNumber(it.phone, countryCode)
        } else {
          PhoneNumberUtils.formatNumber(it.phone)
        }
        ChangePhoneCodeActivity.start(context!!, phone, it.resend, it.type)
      }

      response.error?.let {
        view?.phone_layout?.error = it.message
        // Any error without needForce == true resets codeSent to false, so the label returns to
        // the normal submit text.
        codeSent = it.data?.needForce == true
        view?.send_code?.text = getString(
            if (codeSent) R.string.still_send else R.string.confirm_phone_submit)
      }
    })
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
      inflater.inflate(R.layout.fragment_change_phone, container, false)
          .also {
            phoneView = it.phone
          }

  // Keeps the focused phone field visible when the layout changes (e.g. keyboard shown).
  override fun onGlobalLayout() {
    if (view?.phone?.isFocused == true) {
      view?.scroll_view?.scrollTo(0, view?.phone?.bottom ?: 0)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Detaches the formatting watcher and the layout listener that onViewCreated registered.
    phoneView.removeTextChangedListener(phoneFormattingWatcher)
    view?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
  }

  /**
   * Uses the same API split as the formatting watcher, and it formats both the confirmed-phone
   * text and the hint example.
   */
  private fun formatPhoneNumber(phoneNumber: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    PhoneNumberUtils.formatNumber(phoneNumber, countryCode)
  } else {
    PhoneNumberUtils.formatNumber(phoneNumber)
  }
}
