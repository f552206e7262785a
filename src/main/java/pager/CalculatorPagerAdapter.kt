package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The wastage calculator's pages, in the order the caller adds them: frozen, fresh, grocery.
 */
class CalculatorPagerAdapter(fm: FragmentManager, private val items: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = arrayOf("Frozen", "Fresh", "Grocery")

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = items[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
