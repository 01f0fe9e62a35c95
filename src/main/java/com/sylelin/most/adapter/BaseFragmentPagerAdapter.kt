package com.sylelin.most.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Only the visible page's fragment reaches RESUMED; the others stop at STARTED.
 */
class BaseFragmentPagerAdapter : FragmentStatePagerAdapter {
  var fragments: List<Fragment>
  var titles: List<String>?

  constructor(fm: FragmentManager, fragments: List<Fragment>, titles: List<String>? = null): super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    this.fragments = fragments
    this.titles = titles
  }

  override fun getItem(position: Int): Fragment {
    return fragments[position]
  }

  override fun getCount(): Int {
    return fragments.size
  }

  override fun getPageTitle(position: Int): CharSequence? {
    // When titles is given, it must be at least as long as fragments; null gives no titles.
    return titles?.get(position)
  }
}
