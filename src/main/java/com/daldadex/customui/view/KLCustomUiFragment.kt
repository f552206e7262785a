/*
 * Shows a template-driven check as a paged form, with one child page per section, tabs, a
 * date-time picker and one button that reads NEXT until the last page and SAVE there.
 * setupListeners reads the arguments, looks the template up by id in CustomDataHolder, maps it to
 * a TemplateDraft and builds one KLCustomUiChildFragment per section, each ending in a
 * SummaryItem. It and setupViews use the lateinit views that bindViews assigns, so bindViews has
 * to run first. Saving validates every page, stamps the draft's request model with the picked
 * entry time and posts it as JSON. A layout listener on the activity's content view hides the
 * heading and picker while the keyboard looks open, and onDestroyView takes it off again.
 */
package com.daldadex.customui.view

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.customui.apirequestmodels.CustomTemplateSaveRequestModel
import com.daldadex.customui.apiresponsemodels.TemplateResponseModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CustomUiRepository
import app.survey.CommonView
import app.survey.NavigationCustomMenuItem as NavigationMenuItem
import app.survey.SummaryItem
import app.survey.TemplateDraft
import app.survey.ViewItem
import api.callback.ApiCallback
import app.settings.PreferenceStore
import app.support.CustomDataHolder
import app.support.DateFormatter
import com.google.gson.Gson
import mapper.TemplateDraftMapper
import com.android.volley.VolleyError as ApiError
import org.json.JSONException
import org.json.JSONObject

class KLCustomUiFragment : KLBaseFragment() {



    private val logTag = "CustomUiFragment";

    /**
     * True while the last page is shown, so the button saves instead of advancing; set by
     * onSubmitClicked, onPageSelected and, for a single section, setupListeners.
     */
    private var saveMode = false;

    /**
     * Mirrors the pager's selected page; onSubmitClicked increments it before moving the pager.
     */
    private var currentPage = 0;

    /**
     * One page per section, in the same order as sections; the adapter serves these instances and
     * validation walks them in order.
     */
    private var childFragments: MutableList<KLCustomUiChildFragment> = ArrayList()

    /**
     * Draft mapped from the template; stays null when setupListeners finds no template.
     */
    private var checkModel: TemplateDraft? = null

   /**
    * Its selectedDateObj becomes the entry time of the saved model.
    */
   private lateinit var dateTimeButton: DateTimeButton

    /**
     * Copied from the draft's published flag; when false, saving also demands areSimpleItemsValid
     * on every page.
     */
    private var validateAllSections = false;
    /**
     * Kept so onDestroyView removes the same instance that was attached.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The content view's observer belongs to the activity and outlives this view, so the listener
     * is detached here before it can reach views that are gone.
     */
    override fun onDestroyView() {
        removeKeyboardVisibilityListener(activity, keyboardListener)
        super.onDestroyView()
    }

    /**
     * Its maxFrequency and timesDone cap offline saves in validateSections, and a 210 response
     * marks it DONE and raises timesDone.
     */
    var navigationMenu : NavigationMenuItem? = null;
    var navigationMenuParent : NavigationMenuItem? = null;

    /**
     * Posted to the tab layout so fixTabLayout runs after layout, when the tabs' width is known.
     */
    private val tabFixRunnable = Runnable { fixTabLayout() }

    private lateinit var mainLayout: RelativeLayout
    private lateinit var errorLayout : RelativeLayout
    private lateinit var mHeadingTextView: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var submitButton: Button
    private var pagerAdapter: CustomUiPagerAdapter? = null
    private val sections = ArrayList<CommonView>();
    private var tabLayout : TabLayout? = null;

    /**
     * Tabs narrower than the screen width minus 20 px are switched to fixed mode and stretched to
     * the parent's width; wider ones scroll. With a 1080 px screen, 800 px tabs (800 < 1060)
     * become fixed, while 1070 px tabs stay scrollable. It returns while detached, as
     * requireActivity would throw.
     */
    private fun fixTabLayout() {
        if(activity == null) {
            return
        }

        tabLayout?.apply {
            if (width < requireActivity().resources.displayMetrics.widthPixels-20) {
                tabMode = TabLayout.MODE_FIXED
                layoutParams = layoutParams.apply {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                }
                Log.d(logTag, "run: tab fixed")
            } else {
                tabMode = TabLayout.MODE_SCROLLABLE
                Log.d(logTag, "run: tab scrollable")
            }
        }

    }

    private fun onSubmitClicked(v: View){
        // Clicks within debounceDelay of the last accepted one are dropped; elapsedRealtime is
        // monotonic, so clock changes can't defeat this.
        if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
            return
        }
        Log.d("CLICKED", "Clicked")
        lastActionTime = SystemClock.elapsedRealtime()

        goBack()
        // Focus goes to the button and then to the main layout, which takes it off whichever input
        // field had it.
        submitButton.requestFocus()
        submitButton.isEnabled = false
        mainLayout.requestFocus()
        Log.d(logTag, "onClick: " + mainLayout.isFocused());

        Log.d(logTag, "Submit clicked");
        if (saveMode) {
            Log.d(logTag, "SAVE clicked");
            saveTemplate();
        } else {
            // On NEXT the page advances first and then the last-page rule is applied: with 3 pages
            // and page 1 shown, currentPage becomes 2, 2 + 1 == 3, so the button turns to SAVE.
            // onPageSelected applies the same rule when the page changes.
            currentPage++;
            viewPager.setCurrentItem(currentPage, true)
            val isLast = currentPage + 1 == pagerAdapter?.getCount()
            if (isLast) {
                saveMode = true;
                submitButton.text = "SAVE"
            } else {
                saveMode = false;
                submitButton.text = "NEXT"
            }
            Log.d(logTag, "Next clicked");
        }

        submitButton.isEnabled = true;
    }

    /**
     * The heading is compared ignoring case.
     */
    private fun markCleaningCheckDone(){
        if(navigationMenuParent != null && navigationMenuParent?.heading.equals("Cleaning Check", true)){
            navigationMenuParent?.status = "DONE";
        }
    }

    /**
     * Nothing is sent unless validateSections passes. The request model is built from the draft,
     * dated with the picker's value in ISO 8601 GMT, and turned into a JSONObject through a Gson
     * string.
     */
    private fun saveTemplate() {
      if (validateSections()) {
            showLoading("Saving..")
            val gson = Gson()
            val model: CustomTemplateSaveRequestModel?
            val jsonObject: JSONObject
            try {
                model = checkModel?.toRequestModel()
                model?.setEntryTime(DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj));
                model?.run {
                    // Because run is inline, this return leaves saveTemplate itself, so no request
                    // is posted for an empty model.
                    if(this.isEmpty()) {
                        dismissLoading()
                        showError("Must enter value in at least one section!")
                        return
                    }
                }
                jsonObject = JSONObject(gson.toJson(model))
            } catch (e: JSONException) {
                e.printStackTrace()
                dismissLoading()
                return
            }
            Log.d("FORAPI", "" + jsonObject)
            Log.d(
                "FORAPI",
                "" + PreferenceStore.fromContext(this.requireContext())?.token
            )
            CustomUiRepository.postCustomTemplate(
                activity,
                jsonObject,
                object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                    override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                        Log.d(logTag, "" + response);
                        dismissLoading()
                        showError(response.getMessage())
                        // 200 goes home without touching the menu items; 210 also marks them done
                        // and counts one more run, which feeds the offline limit. Any other status
                        // only shows the server's message and leaves the form open.
                        if(response.getStatus() == 200){

                            goToHome()
                        }else if(response.getStatus() == 210){
                            navigationMenu?.status = "DONE"
                            navigationMenu?.let {
                                it.timesDone = it.timesDone + 1;
                            }
                            markCleaningCheckDone()
                            goToHome()
                        }
                    }
                    override fun onError(error: ApiError?, message: String) {
                        Log.d(logTag, "" + message);
                        showError(message)
                        dismissLoading()
                    }
                }
            )
        }
    }

    /**
     * Swaps to the error layout; it differs from the showError(String) overload that shows
     * messages.
     */
    private fun showError() {
        mainLayout.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
    }

    private fun showMain() {
        mainLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
    }

    /**
     * Checks run in this order and stop at the first failure: the offline daily limit, each page's
     * custom items, the draft's own isValid, and, for unpublished drafts, each page's simple
     * items. Offline with maxFrequency 2 and timesDone 2, the save is refused; a maxFrequency of 0
     * or a missing menu means no limit.
     */
    private fun validateSections(): Boolean {
        if(!HomeActivity.isNetworkConnected){
            if((navigationMenu?.maxFrequency ?: 0) > 0){
                if((navigationMenu?.timesDone ?: 0) >= (navigationMenu?.maxFrequency ?: 0)){
                    showError("Exceeded maximum limit for today!")
                    return false;
                }
            }
        }
        var sectionValid = true;
        // The loop breaks at the first invalid page, so later pages are not validated once one
        // fails.
        for (childFragment in childFragments) {
            if (sectionValid) {
                sectionValid =
                    sectionValid and childFragment.validateCustomItems()
            } else {
                break
            }
        }
        if (!sectionValid) {
            showError(requireContext().getResources().getString(R.string.message_mandatory))
            return false
        }

       checkModel?.let{
           if(!it.isValid()){
               showError(requireContext().getResources().getString(R.string.message_comment_required))
               return false;
           }
       }

        if (!validateAllSections) {
            sectionValid = true;
            for (childFragment in childFragments) {
                if (sectionValid) {
                    sectionValid =
                        sectionValid and childFragment.areSimpleItemsValid()
                } else {
                    break
                }
            }
            if (!sectionValid) {
                showError(requireContext().getResources().getString(R.string.message_mandatory))
                return false
            }
        }
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_custom_ui;
    }

    override fun setupObservers() {
    }

    override fun setupViews() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) { // This is where we do stuff with the position
                // Keeps currentPage in step with swipes and tab taps, so NEXT continues from the
                // page on screen.
                currentPage = position
                val isLast = position + 1 == pagerAdapter?.getCount()
                if (isLast) {
                    saveMode = true;
                    submitButton.text = "SAVE"
                    submitButton.setText("SAVE");
                } else {
                    saveMode = false;
                    submitButton.text = "NEXT"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        submitButton.setOnClickListener {

            onSubmitClicked(it)
        }

        // Heading and date picker are hidden while the keyboard is open and shown again when it
        // closes.
        keyboardListener = addKeyboardVisibilityListener(activity, object : KeyboardVisibilityListener {
            override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
                if(keyboardVisible){
                    mHeadingTextView.visibility = View.GONE;
                    dateTimeButton.visibility = View.GONE;
                }else{
                    mHeadingTextView.visibility = View.VISIBLE;
                    dateTimeButton.visibility = View.VISIBLE;
                }
            }
        })

    }
    /**
     * Callback given to KeyboardLayoutListener; true means the keyboard is judged open.
     */
    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
    }

    /**
     * Reads the arguments, builds the draft and the pages, and sets the first button label.
     */
    override fun setupListeners() {
        childFragments = ArrayList()
        val templateId = arguments?.getString("templateId");
        navigationMenu = arguments?.getSerializable("navigationMenu") as? NavigationMenuItem;
        navigationMenuParent = arguments?.getSerializable("navigationMenuParent") as? NavigationMenuItem;

        // A missing or blank id shows the error layout and builds nothing.
        if(templateId == null || templateId.isBlank()){
            showError()
            return
        }

        val checkTemplateModel : TemplateResponseModel? = CustomDataHolder.getInstance().getTemplateById(templateId);

        if(checkTemplateModel == null){
            showError();
            return;
        }else{
            showMain();
        }
        checkModel = TemplateDraftMapper().map(checkTemplateModel);
        mHeadingTextView.text = checkTemplateModel.name
        var checklistAvailable = false;
        validateAllSections = checkModel?.published ?: false;
        sections.addAll(checkModel?.commonViews ?: emptyList())
        // Each section's checklists are flattened into one item list and a new SummaryItem is
        // appended and stored on the section, so every page ends with its summary. A section with
        // null checklists still gets a page holding only the summary.
        for (section in sections) {
            val items = ArrayList<ViewItem>()
            section.checklists?.let {
                checklistAvailable = true
                for (checklistChecklist in it) {
                    items.addAll(checklistChecklist.items)
                }
            }
            val summaryItem: SummaryItem = SummaryItem()
            items.add(summaryItem)
            section.summaryItem = summaryItem
            childFragments.add(KLCustomUiChildFragment.newInstance(items, section.isMarkAllAsDoneDisabled))
        }

        // checklistAvailable turns true for any section with non-null checklists, even empty ones;
        // when it stays false the back stack is cleared and a message shown, while the pager below
        // is still built.
        if (!checklistAvailable) {
            clearBackStack()
            showError("Check is empty!")
        }

        pagerAdapter = CustomUiPagerAdapter(childFragmentManager, childFragments, sections)
        viewPager.adapter = pagerAdapter
        tabLayout?.post(tabFixRunnable)
        // With one section that page is also the last, so tabs are hidden and the button saves at
        // once.
        if(sections.size == 1){
            tabLayout?.visibility = View.GONE;
            saveMode = true;
            submitButton.text = "SAVE"
        }else{
            submitButton.text = "NEXT"
        }

    }

    override fun bindViews(view: View) {
        mainLayout = view.findViewById(R.id.fragment_custom_ui_main_layout);
        errorLayout = view.findViewById(R.id.fragment_custom_ui_error_layout);
        mHeadingTextView = view.findViewById(R.id.fragment_custom_text_view_heading);
        submitButton = view.findViewById(R.id.fragment_custom_check_button_save_log);
        dateTimeButton = view.findViewById(R.id.fragment_custom_button_date_time_button);
        viewPager = view.findViewById(R.id.fragment_custom_pager);
        // Keeps up to 3 pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 3
        tabLayout = view.findViewById(R.id.fragment_custom_tabs);
        // Tabs take their titles from the adapter's getPageTitle once it is set.
        tabLayout?.setupWithViewPager(viewPager)

    }

    /**
     * Serves the prebuilt fragments by index and titles from the section at the same index, so
     * both lists must share length and order.
     */
    inner class CustomUiPagerAdapter(
        fm: FragmentManager,
        private var customUiChildFragments: List<KLCustomUiChildFragment>,
        private val sectionViewModels: List<CommonView>
    ) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return customUiChildFragments[position]
        }

        override fun getCount(): Int {
            return customUiChildFragments.size;
        }

        override fun getPageTitle(position: Int): CharSequence {
            return sectionViewModels[position].title
        }
    }


    companion object{
        /**
         * Companion fields, so every KeyboardLayoutListener instance reads and writes the same
         * values.
         */
        private var keyboardHeight = 0;
        private var orientation = 0

        /**
         * keyboardHeight holds the tallest content height seen, not the keyboard's; a shorter
         * height means the keyboard is open. With 1800 px full height, a change to 1100 reports
         * open (1800 > 1100), and back to 1800 reports closed.
         */
        private class KeyboardLayoutListener(private val view: View, private val activity: Activity, private val listener: KeyboardVisibilityListener) : ViewTreeObserver.OnGlobalLayoutListener{
            private var lastHeight = 0

            override fun onGlobalLayout() {
                val currentHeight: Int = view.height
                // Unchanged heights produce no callback.
                if (currentHeight == lastHeight) {
                    return
                }
                lastHeight = currentHeight

                val orientationChanged =
                    activity.resources.configuration.orientation != orientation

                // An orientation change resets the tallest height, since heights from the old
                // orientation no longer compare.
                if(orientationChanged) {
                    orientation = activity.resources.configuration.orientation
                    keyboardHeight = 0
                }


                if (currentHeight >= keyboardHeight) {
                    keyboardHeight = currentHeight; // expanded
                }

                // A zero height is recorded but not reported.
                if (currentHeight != 0) {
                    if (keyboardHeight > currentHeight) {
                        listener.onKeyboardVisibilityChanged(true)
                    } else {
                        listener.onKeyboardVisibilityChanged(false)
                    }
                }

            }
        }

        /**
         * The bundle keys must match those setupListeners reads; both menu items go in as
         * Serializable.
         */
        fun newInstance(templateId: String?, menuItem: NavigationMenuItem?, parentMenuItem: NavigationMenuItem?): KLCustomUiFragment {
            val klCustomUiFragment = KLCustomUiFragment();
            val bundle = Bundle()
            bundle.putString("templateId", templateId)
            bundle.putSerializable("navigationMenu", menuItem);
            bundle.putSerializable("navigationMenuParent", parentMenuItem);
            klCustomUiFragment.arguments = bundle;
            return klCustomUiFragment;
        }
        /**
         * The listener goes on the activity's content view and is returned, so that the screen
         * can take it off when its view goes. Nothing is attached when the activity is null.
         */
        fun addKeyboardVisibilityListener(activity: Activity?,  keyboardVisibilityListener: KeyboardVisibilityListener): ViewTreeObserver.OnGlobalLayoutListener? {
            val parentView: View? = activity?.findViewById(android.R.id.content)
            if (activity == null || parentView == null) return null
            // The listener measures the content view and is attached to that view's tree observer.
            return KeyboardLayoutListener(parentView, activity, keyboardVisibilityListener)
                .also { parentView.getViewTreeObserver()?.addOnGlobalLayoutListener(it) }
        }

        /**
         * Looks the content view up again; nothing happens when the listener or the activity is
         * null.
         */
        fun removeKeyboardVisibilityListener(activity: Activity?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
            if (listener != null)
                activity?.findViewById<View>(android.R.id.content)?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }



}
