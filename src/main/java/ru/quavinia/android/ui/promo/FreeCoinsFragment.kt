/*
 * Shows a list of free-coin offers, each an HTML text flagged as rewarded or not. The fragment
 * observes the model's freeCoins data and submits its data list to FreeCoinsAdapter, which diffs
 * old and new lists and binds each row through ViewHolder. Binding turns the HTML into styled text
 * whose links are routed through the app's link processor. Rewarded rows are struck through,
 * recolored and given a check mark.
 */
package ru.quavinia.android.ui.promo

import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.util.ObjectsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dating.mylove.R
import ru.quavinia.android.Injection
import ru.quavinia.android.ui.profile.ProfileActivity
import ru.quavinia.android.utils.LinkProcessor
import ru.quavinia.android.vo.FreeCoins

class FreeCoinsFragment : Fragment() {

    /**
     * Resolved on first use, which happens in onViewCreated or onResume, from the provider
     * returned by Injection.
     */
    val model: PromoViewModel by lazy { Injection.provideViewModelProvider().get(PromoViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.free_coins_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val freeCoinsAdapter = FreeCoinsAdapter()
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.adapter = freeCoinsAdapter
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and a
        // recreated view registers a fresh observer. Each emission replaces the whole list.
        model.freeCoins.observe(viewLifecycleOwner, Observer {
            freeCoinsAdapter.submitList(it.data)
        })
    }

    override fun onResume() {
        super.onResume()
        model.clearTrigger()
    }

    class FreeCoinsAdapter : ListAdapter<FreeCoins, ViewHolder>(
        object : DiffUtil.ItemCallback<FreeCoins>() {
            /**
             * Item identity is the isRewarded flag and content equality is the text. A row whose
             * text changes while its flag stays the same is therefore rebound in place.
             */
            override fun areItemsTheSame(oldItem: FreeCoins, newItem: FreeCoins) =
                ObjectsCompat.equals(oldItem.isRewarded, newItem.isRewarded)

            override fun areContentsTheSame(oldItem: FreeCoins, newItem: FreeCoins) =
                ObjectsCompat.equals(oldItem.text, newItem.text)
        }
    ) {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder.create(parent)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_free_coins, parent, false)
                return ViewHolder(view)
            }
        }

        fun bind(item: FreeCoins) {
            itemView.apply {
                // parse link
                val spannedText = HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                val sb = SpannableStringBuilder(spannedText)
                // Every URLSpan produced from the HTML anchors is replaced by a ClickableSpan over
                // the same range.
                val urls = sb.getSpans(0, sb.length, URLSpan::class.java)
                for (urlSpan in urls) {
                    sb.setSpan(object : ClickableSpan() {
                        // The raw URL goes to the link processor first. Only when processPath
                        // returns false is the parsed path handed to
                        // LinkProcessor.matchSingleSegment, whose callback opens ProfileActivity
                        // with the uri.
                        override fun onClick(widget: View) {
                            val uri = Uri.parse(urlSpan.url)
                            if (!Injection.provideLinkProcessor(context).processPath(false, urlSpan.url, null)) {
                                LinkProcessor.matchSingleSegment(uri.path) {
                                    ProfileActivity.startWithData(context, uri)
                                }
                            }
                        }

                        // Keeps ClickableSpan's default link drawing and forces the underline on.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true
                        }
                    }, sb.getSpanStart(urlSpan), sb.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The range was already read in the setSpan arguments before this removal.
                    // Dropping the URLSpan leaves the custom span as the only clickable span on
                    // that range.
                    sb.removeSpan(urlSpan)
                }

                val text = findViewById<TextView>(R.id.text)

                // activate if need
                if (item.isRewarded) {
                    // Only spans were changed, so spannedText and sb have the same length and
                    // these spans cover the whole text.
                    sb.setSpan(StrikethroughSpan(), 0, spannedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color4)), 0, spannedText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    // A zero-length span at the very end. Because it is inclusive, any text
                    // inserted at that point would be drawn green.
                    sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.green)), spannedText.length, spannedText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                    // Both branches set the end drawable because ViewHolders are reused. A row
                    // that showed a check mark must have it cleared when it is rebound to a
                    // non-rewarded item.
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                } else {
                    text.setLinkTextColor(ContextCompat.getColor(context, R.color.text_color6))
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                text.text = sb
                // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
                // the links would not react.
                text.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
}
