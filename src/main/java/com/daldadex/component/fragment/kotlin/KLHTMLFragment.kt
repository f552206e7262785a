/*
 * Base class for screens that show an HTML string in a WebView under a heading fixed to "Privacy
 * Policy". Subclasses supply only the markup through getHtmlContent.
 */
package com.daldadex.component.fragment.kotlin

import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatTextView
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment

abstract class KLHTMLFragment : KLBaseFragment() {
    protected abstract fun getHtmlContent(): String
    lateinit var mHeading: AppCompatTextView
    private lateinit var mContent: WebView

    override fun getLayoutResId(): Int = R.layout.fragment_html

    override fun setupObservers() {
        mHeading.text = "Privacy Policy"
    }

    override fun setupViews() {
        // Swallow long clicks so no text selection or context menu appears
        mContent.setOnLongClickListener { true }
        mContent.isLongClickable = false
    }

    override fun setupListeners() {
        mContent.settings.domStorageEnabled = true
        mContent.settings.javaScriptEnabled = true
        // JavaScript and DOM storage are switched on before the content loads so that they apply
        // to this page.
        mContent.loadData(getHtmlContent(), "text/html", null)
    }

    override fun bindViews(view: View) {
        mHeading = view.findViewById(R.id.fragment_heading)
        mContent = view.findViewById(R.id.content_web_view)
    }
}
