package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.daldadex.component.fragment.kotlin.wastage.KLProductionFragment
import com.daldadex.component.fragment.kotlin.wastage.KLWastageDishFragment
import com.daldadex.component.fragment.kotlin.wastage.KLXWastageDishCalculatorFragment
import com.daldadex.component.fragment.kotlin.wastage.KLXWastageLogsFragment

/**
 * The wastage screen's tabs: the wastage items, the production log, recording wastage and its logs.
 */
class WastageTabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = arrayOf("Items", "Production", "Record Wastage", "Wastage Logs")

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> KLWastageDishFragment()
        1 -> KLProductionFragment()
        2 -> KLXWastageDishCalculatorFragment()
        else -> KLXWastageLogsFragment()
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
