/*
 * Confirms a changed phone number with a code. It reads the phone, resend delay and delivery type
 * from the arguments built by newInstance, shows the matching description, and sends the typed
 * code to ConfirmPhoneCodeViewModel. The view model's confirmResult decides the outcome: success
 * opens NavigationActivity, and an error is shown under the code field. A CountDownTimer keeps the
 * retry button hidden until the resend delay ends, and a global layout listener keeps the code
 * field scrolled into view. The view model is assigned only in onActivityCreated, so the confirm
 * click depends on that having already run.
 */
package ru.quavinia.android.ui.settings.change_phone

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dating.mylove.R
import com.google.android.material.textfield.TextInputLayout
import ru.quavinia.android.Application
import ru.quavinia.android.ui.confirm_phone_code.ConfirmPhoneCodeViewModel
import ru.quavinia.android.ui.confirm_phone_code.ConfirmPhoneCodeViewModelFactory
import ru.quavinia.android.ui.navigation.NavigationActivity
import ru.quavinia.android.utils.ErrorResetTextWatcher
import ru.quavinia.android.utils.ToastHelper
import java.util.HashMap

class ChangePhoneCodeFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var viewModel: ConfirmPhoneCodeViewModel

    private lateinit var phoneNumber: String

    private var resendSeconds = 0

    private lateinit var codeType: String

    private var countDownTimer: CountDownTimer? = null

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These values come from newInstance, and each !! throws if the fragment was created
        // without those arguments.
        phoneNumber = arguments!!.getString(EXTRA_PHONE)!!
        resendSeconds = arguments!!.getInt(EXTRA_RESEND)
        codeType = arguments!!.getString(EXTRA_TYPE)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_change_phone_code, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
        view.findViewById<TextView>(R.id.description).text = getString(R.string.confirm_phone_code_description, phoneNumber)
        // Picks the description by delivery type; any value other than sms, call or voice keeps
        // the sms text set just above.
        when(codeType){
            "sms" -> view.findViewById<TextView>(R.id.description).text = getString(R.string.confirm_phone_code_description, phoneNumber)
            "call" -> view.findViewById<TextView>(R.id.description).text = getString(R.string.confirm_phone_code_description_call, phoneNumber)
            "voice" -> view.findViewById<TextView>(R.id.description).text = getString(R.string.confirm_phone_code_description_voice, phoneNumber)
        }

        view.findViewById<Button>(R.id.confirm).setOnClickListener {
            val codeEdit = view.findViewById<EditText>(R.id.code)
            val code = codeEdit.text
            // Clears any earlier error first, so a stale message does not stay next to a new
            // attempt.
            view.findViewById<TextInputLayout>(R.id.code_layout).isErrorEnabled = false
            // An empty field shows an inline error instead of submitting the code.
            if (!TextUtils.isEmpty(code)) {
                viewModel.submitCode(code!!)
            } else {
                view.findViewById<TextInputLayout>(R.id.code_layout)?.error = getString(R.string.enter_confirmation_code)
            }
        }
        view.findViewById<EditText>(R.id.code).addTextChangedListener(ErrorResetTextWatcher(view.findViewById<TextInputLayout>(R.id.code_layout)))
        // Giving the field focus lets onGlobalLayout scroll it into view on the next layout pass.
        view.findViewById<EditText>(R.id.code).requestFocus()
        view.findViewById<Button>(R.id.retry).setOnClickListener {
            // Retry opens ChangePhoneActivity again so a new code can be requested.
            ChangePhoneActivity.start(view.context)
        }

        // The timer is built only once per fragment instance, so when the view is recreated the
        // same timer is started again from the full resendSeconds.
        if (countDownTimer == null) {
            // Seconds become milliseconds with one-second ticks; with resend 60 the timer runs
            // 60000 ms, and the label shows 60000 / 1000 = 60 and counts down from there.
            countDownTimer = object : CountDownTimer(resendSeconds * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    view.findViewById<TextView>(R.id.count_down_timer)?.text =
                        (millisUntilFinished / 1000).toString()
                }

                // When the delay ends, the countdown label is hidden and the retry button appears;
                // a resend of 0 reaches this step almost at once.
                override fun onFinish() {
                    setCountDownVisible(false)
                }
            }
        }
        setCountDownVisible(true)
        countDownTimer?.start()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this, ConfirmPhoneCodeViewModelFactory(Application.getApi())).get(ConfirmPhoneCodeViewModel::class.java)
        viewModel
            .confirmResult
            .observe(viewLifecycleOwner, Observer { result ->
                if (result.data != null) {
                    // On success, tab 1 of NavigationActivity is opened and a toast confirms the
                    // phone is verified.
                    NavigationActivity.startWithTab(activity, 1)
                    ToastHelper.show(activity, R.string.phone_is_verified)
                } else if (result.error != null) {
                    // The error's message appears under the code field, and typing there can clear
                    // it through the watcher set in onViewCreated.
                    view?.findViewById<TextInputLayout>(R.id.code_layout)?.error = result.error?.message
                }
            })
    }

    companion object {
        private const val EXTRA_PHONE = "phone"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_RESEND = "resend"

        /**
         * The resend value is in seconds, since onViewCreated multiplies it by 1000 for the timer.
         */
        fun newInstance(phone: String, resend: Int, type: String): Fragment {
            val fragment = ChangePhoneCodeFragment()
            val arguments = Bundle()
            arguments.putString(EXTRA_PHONE, phone)
            arguments.putInt(EXTRA_RESEND, resend)
            arguments.putString(EXTRA_TYPE, type)
            fragment.arguments = arguments
            return fragment
        }
    }

    // Scrolls down to the code field while it has focus
    override fun onGlobalLayout() {
        // Scrolls to the field's bottom edge after layout changes such as a resize, so the whole
        // field stays visible while it is being edited.
        if (view?.findViewById<EditText>(R.id.code)?.isFocused == true) {
            view?.findViewById<ScrollView>(R.id.scroll_view)?.scrollTo(0, view?.findViewById<EditText>(R.id.code)?.bottom ?: 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener added in onViewCreated so it stops firing for this fragment.
        view?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        clearViewCache()
    }

    private fun setCountDownVisible(show: Boolean) {
        // Keeps the countdown label and the retry button opposite, so exactly one is visible; the
        // null-safe calls do nothing once the view is gone.
        view?.findViewById<TextView>(R.id.count_down_timer)?.visibility =
            if (show) View.VISIBLE else View.GONE
        view?.findViewById<Button>(R.id.retry)?.visibility =
            if (show) View.GONE else View.VISIBLE
    }

    fun clearViewCache(){
        viewCache?.clear()
    }
}
