/*
 * Shows contacts whose access to hidden photos can be switched, with a filter between all contacts
 * and only those marked is_friend. onCreateView sets a custom action bar and calls loadContacts,
 * which sends a request through MyLoveRequestManager; LoadContactsListRequestListener takes the
 * "contacts" list from the result bundle and passes it through receiveDataCallback to
 * loadContactsEnded, which sorts it and builds one adapter per list. The fragment registers itself
 * as ChangeUserStateCallback on both adapters, and onUserStateChanged sends a change request and
 * rebuilds the allowed list. The allowedOnly flag holds the filter state read by onViewCreated,
 * switchFilter and updateEmptyPanel.
 */
package ru.quavinia.android.fragments

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.foxykeep.datadroid.requestmanager.Request
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.ArrayList

import ru.quavinia.android.R
import ru.quavinia.android.`object`.setting.HiddenContact
import ru.quavinia.android.operations.DefaultRequestListener
import ru.quavinia.android.service.MyLoveRequestManager
import ru.quavinia.android.utils.ArrayAdapterHelper
import ru.quavinia.android.utils.PhotosUtils
import ru.quavinia.android.utils.ToastHelper
import ru.quavinia.android.utils.UserUtil
import ru.quavinia.android.utils.interfaces.ChangeUserStateCallback

class HiddenPhotosListFragment : ProgressFragment(), ChangeUserStateCallback {
    /**
     * The full list, friends first; the allowed list is always derived from the is_friend flags of
     * these same objects, so a flag changed on an element shows up on the next
     * refreshAllowedContacts.
     */
    private var contacts: List<HiddenContact> = ArrayList()
    /**
     * Backs contacts_list and wraps this.contacts itself, not a copy.
     */
    private var contactsAdapter: ru.quavinia.android.ui.photo.hidden.ListAllowedAdapter? = null
    /**
     * Backs contacts_allowed_list over its own ArrayList, so clear and addAll on it leave contacts
     * unchanged.
     */
    private var allowedAdapter: ru.quavinia.android.ui.photo.hidden.ListAllowedAdapter? = null
    /**
     * True while the allowed-only filter is chosen; starts false, so the full list is shown first.
     */
    private var allowedOnly: Boolean = false

    override fun getProgressViewId(): Int {
        return R.id.progress
    }

    override fun getContentViewId(): Int {
        return R.id.hidden_contacts_panel
    }

    /**
     * The load started here can finish before or after onViewCreated; its result is only applied
     * once a view exists, as checked in the callback inside loadContacts.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result: View? = inflater.inflate(com.dating.mylove.R.layout.fragment_hidden_photos_list, container, false)

        setupActionBar()
        loadContacts()

        return result
    }

    private fun setupActionBar() {
        val activity = getActivity()
        if (activity is AppCompatActivity) {
            setupActionBar(activity)
        }
    }

    /**
     * Turns off the default title and home-up arrow and shows action_bar_simple with the
     * allow_hidden_photo text instead; each call inflates a fresh custom view.
     */
    public fun setupActionBar(activity: AppCompatActivity) {
        activity.getSupportActionBar()?.setDisplayHomeAsUpEnabled(false)
        activity.getSupportActionBar()?.setDisplayShowTitleEnabled(false)

        val customView = LayoutInflater.from(activity).inflate(com.dating.mylove.R.layout.action_bar_simple, null)
        val customViewTitle = customView.findViewById<TextView>(R.id.action_bar_title)
        customViewTitle.setText(getResources().getString(com.dating.mylove.R.string.allow_hidden_photo))

        activity.getSupportActionBar()?.setCustomView(customView)
        activity.getSupportActionBar()?.setDisplayShowCustomEnabled(true)
    }

    /**
     * Both lists follow allowedOnly, so when the view is rebuilt on the same fragment instance the
     * last chosen filter is shown again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set initial state

        when {
            allowedOnly -> getView()!!.findViewById<View>(R.id.contacts_list)!!.setVisibility(View.GONE)
            else -> getView()!!.findViewById<View>(R.id.contacts_list)!!.setVisibility(View.VISIBLE)
        }

        when {
            allowedOnly -> getView()!!.findViewById<View>(R.id.contacts_allowed_list)!!.setVisibility(View.VISIBLE)
            else -> getView()!!.findViewById<View>(R.id.contacts_allowed_list)!!.setVisibility(View.GONE)
        }

        // Set handlers

        getView()!!.findViewById<View>(R.id.contacts_filter_all)!!.setOnClickListener {
            // Arguments are the new filter state, the list to show and the list to hide.
            switchFilter(false, com.dating.mylove.R.id.contacts_list, com.dating.mylove.R.id.contacts_allowed_list)
        }

        getView()!!.findViewById<View>(R.id.contacts_filter_allowed)!!.setOnClickListener {
            switchFilter(true, com.dating.mylove.R.id.contacts_allowed_list, com.dating.mylove.R.id.contacts_list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun loadContactsEnded(contacts: ArrayList<HiddenContact>) {
        // The key !is_friend puts friends first because false sorts before true, and sortedBy is
        // stable, so order inside each group is kept: [A(no), B(yes), C(no)] becomes [B, A, C].
        this.contacts = contacts.sortedBy { it -> !it.is_friend }

        // Create adapters and notify about new data set

        contactsAdapter = ru.quavinia.android.ui.photo.hidden.ListAllowedAdapter(requireActivity(), com.dating.mylove.R.layout.list_item_hidden_contact, this.contacts)
        // filter returns a new list, copied once more into an ArrayList that the adapter can clear
        // and refill.
        allowedAdapter = ru.quavinia.android.ui.photo.hidden.ListAllowedAdapter(requireActivity(), com.dating.mylove.R.layout.list_item_hidden_contact, ArrayList(this.contacts.filter { it -> it.is_friend }))

        // Checkbox changes from either list end up in onUserStateChanged.
        contactsAdapter?.changeStateCallback = this
        allowedAdapter?.changeStateCallback = this

        (getView()!!.findViewById<ListView>(R.id.contacts_list)).setAdapter(contactsAdapter)
        (getView()!!.findViewById<ListView>(R.id.contacts_allowed_list)).setAdapter(allowedAdapter)

        // Update empty panel visibility

        updateEmptyPanel()
    }

    /**
     * Clears first so contacts whose is_friend was turned off drop out, then adds back every
     * contact still marked; before loadContactsEnded the adapter is null and nothing happens.
     */
    fun refreshAllowedContacts() {
        allowedAdapter?.clear()
        addAllowedContacts(contacts.filter { it -> it.is_friend })
    }

    private fun addAllowedContacts(contacts: List<HiddenContact>) {
        if (allowedAdapter != null) {
            // ArrayAdapter.addAll exists only from API 11 (HONEYCOMB), so older versions go
            // through ArrayAdapterHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                allowedAdapter!!.addAll(contacts)
            } else {
                ArrayAdapterHelper.addAll(allowedAdapter!!, contacts)
            }
            // Notifies once after all items are added, then rechecks the empty panel against the
            // new count.
            allowedAdapter!!.notifyDataSetChanged()
            updateEmptyPanel()
        }
    }

    /**
     * Empty panel: if the full list is empty it shows only in all-contacts mode; otherwise if the
     * allowed list is empty it shows only in allowed mode; otherwise it is hidden. Example: 3
     * contacts, none friends, allowedOnly true gives VISIBLE. A null adapter compares unequal to
     * 0, so before loading both checks fail and the panel is GONE.
     */
    private fun updateEmptyPanel() {
        val visibility: Int

        if (contactsAdapter?.getCount() == 0) {
            when {
                allowedOnly -> visibility = View.GONE
                else -> visibility = View.VISIBLE
            }
        } else {
            if (allowedAdapter?.getCount() == 0) {
                when {
                    allowedOnly -> visibility = View.VISIBLE
                    else -> visibility = View.GONE
                }
            } else {
                visibility = View.GONE
            }
        }

        getView()!!.findViewById<View>(R.id.hidden_contacts_empty_panel)!!.setVisibility(visibility)
    }

    /**
     * The flag is stored before the view check, so the filter choice is kept even when no view
     * exists yet.
     */
    fun switchFilter(isAllowedOnly: Boolean, showList: Int, hideList: Int) {
        // Remember filter state

        allowedOnly = isAllowedOnly

        if (getView() != null) {

            // Hide another list

            val hideListView = getView()!!.findViewById<ListView>(hideList)
            hideListView.setVisibility(View.GONE)

            // Show current list

            val showListView = getView()!!.findViewById<ListView>(showList)
            showListView.setVisibility(View.VISIBLE)

            // Hide empty panel before update full list

            val emptyPanel = getView()!!.findViewById<View>(R.id.hidden_contacts_empty_panel)
            // The allowed branch below shows it again if needed through refreshAllowedContacts and
            // updateEmptyPanel; the all-contacts branch only notifies, so there the panel stays
            // hidden.
            emptyPanel!!.setVisibility(View.GONE)
        }

        // Update data

        if (isAllowedOnly) {
            refreshAllowedContacts()
        } else {
            contactsAdapter?.notifyDataSetChanged()
        }
    }

    fun loadContacts() {
        // getActivity()!! needs the fragment to be attached, which holds when this runs from
        // onCreateView.
        val request: Request? = Request(200)

        val activity = getActivity()!!
        val callback: receiveDataCallback = object : receiveDataCallback {
            override public fun onContactsReceived(contacts: ArrayList<HiddenContact>) {
                // The result arrives after the request finishes; it is applied only when n() holds
                // and the fragment still has an activity and a view, otherwise getView()!! in
                // loadContactsEnded could fail.
                if (this@HiddenPhotosListFragment.isAdded() && this@HiddenPhotosListFragment.getActivity() != null && this@HiddenPhotosListFragment.getView() != null) {
                    this@HiddenPhotosListFragment.loadContactsEnded(contacts)
                }
            }
        }
        // The activity is the listener's context for error toasts; the callback above is what
        // returns the list to this fragment.
        MyLoveRequestManager.getInstance(activity).execute(request, LoadContactsListRequestListener(getActivity()!!, callback))
    }

    override fun onUserStateChanged(login: String?, isAllowed: Boolean) {
        // Request type 198 when access is granted, 199 when revoked, with the contact's login as
        // the only parameter.
        val researchCode: Int = if (isAllowed) 198 else 199
        val params: Request? = Request(researchCode).put("login", login)
        var manager: MyLoveRequestManager = MyLoveRequestManager.getInstance(requireActivity())
        // The allowed list is rebuilt right after sending, without waiting for the reply, so it
        // reflects the local is_friend flag even if the request later fails.
        manager.execute(params, ChangeStateRequestListener(requireActivity(), login))

        // Update allowed contacts
        refreshAllowedContacts()
    }


    /**
     * Keeps its own reference to the list, and getCount reads its size directly; getItemId returns
     * the row position.
     */
    public open class ListAllowedAdapter : ArrayAdapter<HiddenContact> {

        private val context: Context

        private val contacts: List<HiddenContact>

        private var stateCallback: ChangeUserStateCallback? = null

        private val inflater: LayoutInflater

        public fun getStateCallback(): ChangeUserStateCallback? {
            return stateCallback
        }

        public fun setStateCallback(callback: ChangeUserStateCallback?) {
            stateCallback = callback
        }

        constructor(context: Context, resourceId: Int, contacts: List<HiddenContact>) : super(context, resourceId, contacts) {
            this.context = context
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            this.contacts = contacts
        }

        override fun getCount(): Int {
            return contacts.size
        }

        override fun getItemId(index: Int): Long {
            return index.toLong()
        }

        /**
         * Recycled rows reuse the ListRowHolder stored in their tag, so findViewById runs only
         * when a row is first inflated.
         */
        override fun getView(index: Int, row: View?, parent: ViewGroup): View? {
            var result: View?
            val holder: ListRowHolder
            when (row) {
                null -> {
                    result = inflater.inflate(com.dating.mylove.R.layout.list_item_hidden_contact, parent, false)
                    holder = ListRowHolder(result)
                    result.setTag(holder)
                }

                else -> {
                    result = row
                    holder = row.getTag() as ListRowHolder
                }
            }

            // Bind contact data to view

            val contact = contacts.get(index)

            // Drives both the strike-through on the name and whether the avatar image is loaded.
            val isTahitiPlus: Boolean = UserUtil.isTahitiPlus(contact.state)

            if (holder.getCheckBox() != null) {
                holder.getCheckBox()!!.setChecked(contact.is_friend)
            }

            if (holder.getNameView() != null) {
                val userInfoText: String? = contact.name + ", " + contact.getAgeText(context)
                holder.getNameView()!!.setText(userInfoText)
            }

            if (holder.getAvatarView() != null) {
                holder.getAvatarView()!!.setImageResource(UserUtil.getDefaultAvatar(contact.sex))
            }

            // Make not allowed users cross-out

            if (holder.getNameView() != null) {
                // Clears the strike-through bit when isTahitiPlus is true and sets it otherwise,
                // using bit operations so other paint flags are kept.
                val flags: Int = if (isTahitiPlus) holder.getNameView()!!.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv() else holder.getNameView()!!.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
                holder.getNameView()!!.setPaintFlags(flags)
            }

            // Load avatar

            if (!isTahitiPlus || TextUtils.isEmpty(contact.avatar_180) || !PhotosUtils.isValidAvatar(contact)) {
                // A recycled row may still have a pending load for its previous contact;
                // cancelling it keeps that image from replacing the default avatar set above.
                ImageLoader.getInstance().cancelDisplayTask(holder.getAvatarView())

            } else {
                ImageLoader.getInstance().displayImage(contact.avatar_180, holder.getAvatarView())
            }


            if (holder.getCheckBox() != null) {
                // Set again on every bind, so the listener always refers to the contact now in
                // this row; by the time it runs, the click has already toggled isChecked.
                holder.getCheckBox()!!.setOnClickListener {
                    val isAllowed: Boolean = holder.getCheckBox()!!.isChecked()

                    // Changes the shared HiddenContact, which is what refreshAllowedContacts later
                    // filters on.
                    contact.is_friend = isAllowed

                    val callback = getStateCallback()
                    if (callback != null) {
                        callback.onUserStateChanged(contact.login, isAllowed)
                    }
                }
            }

            return result
        }
    }


    /**
     * Uses safe casts, so a missing view or one of another type gives null, which getView checks
     * before each use.
     */
    private class ListRowHolder {

        private var nameView: TextView? = null

        private var checkBox: CheckBox? = null

        private var avatarView: ImageView? = null

        public fun getNameView(): TextView? {
            return nameView
        }

        public fun getCheckBox(): CheckBox? {
            return checkBox
        }

        public fun getAvatarView(): ImageView? {
            return avatarView
        }

        constructor(root: View?) {
            nameView = root?.findViewById<View>(R.id.user_info_text) as? TextView
            checkBox = root?.findViewById<View>(R.id.contact_checkbox) as? CheckBox
            avatarView = root?.findViewById<View>(R.id.avatar) as? ImageView
        }

    }


    /**
     * On success it only logs; on a custom error it shows the bundle's error_message as a toast.
     */
    class ChangeStateRequestListener(context: Context, login: String?) : DefaultRequestListener(context) {

        private val login: String?
        private val context: Context

        init {
            this.context = context
            this.login = login
        }

        override fun onRequestFinished(request: Request, resultData: Bundle?) {
            super.onRequestFinished(request, resultData)

            Log.d("HiddenContacts", "Change user state finished")
        }

        override fun onRequestCustomError(request: Request, resultData: Bundle) {
            super.onRequestCustomError(request, resultData)
            val errorMessage = resultData.getString("error_message")
            ToastHelper.showError(context, errorMessage)
        }
    }


    /**
     * Hands the list to the callback only when the result bundle has a "contacts" key; otherwise
     * no adapters are created and both lists stay empty.
     */
    public class LoadContactsListRequestListener(context: Context, callback: receiveDataCallback) : DefaultRequestListener(context) {

        private val callback: receiveDataCallback
        private val context: Context

        init {
            this.context = context
            this.callback = callback
        }

        override fun onRequestFinished(request: Request, resultData: Bundle?) {
            super.onRequestFinished(request, resultData)

            // Deliver contacts to UI

            if (resultData != null && resultData.containsKey("contacts")) {
                val contacts = resultData.getParcelableArrayList<HiddenContact>("contacts") as ArrayList<HiddenContact>
                callback.onContactsReceived(contacts)
            }
        }

        override fun onRequestCustomError(request: Request, resultData: Bundle) {
            super.onRequestCustomError(request, resultData)

            val errorMessage = resultData.getString("error_message")

            ToastHelper.showError(context, errorMessage)
        }
    }


    /**
     * Carries the loaded list from the request listener back to the fragment.
     */
    public interface receiveDataCallback {

        public fun onContactsReceived(contacts: ArrayList<HiddenContact>)

    }


    companion object {

        /**
         * Takes no arguments; the fragment sets up all its state itself when its view is created.
         */
        fun newInstance(): HiddenPhotosListFragment {
            return HiddenPhotosListFragment()
        }
    }
}
