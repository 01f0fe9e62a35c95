/*
 * Pager adapters that serve a fixed, pre-built list of fragments. The list size is the page count
 * and each position returns the same instance. Two helpers return the ViewPager adapter, choosing
 * the activity's or the fragment's child fragment manager. Two others build anonymous ViewPager2
 * adapters bound to the activity or fragment.
 */
package com.sylelin.most.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager2.adapter.FragmentStateAdapter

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
    // A null list gives no title. A non-null list needs an entry for every position, or get
    // throws.
    return titles?.get(position)
  }
}

fun FragmentActivity.FragmentPagerAdapter(
  fragments: List<Fragment>,
  titles: List<String>? = null,
): BaseFragmentPagerAdapter {
  return BaseFragmentPagerAdapter(this.supportFragmentManager, fragments, titles)
}

fun Fragment.FragmentPagerAdapter(
  fragments: List<Fragment>,
  titles: List<String>? = null,
): BaseFragmentPagerAdapter {
  // The child manager is used so that pages nested in a fragment follow that fragment's lifecycle.
  return BaseFragmentPagerAdapter(this.childFragmentManager, fragments, titles)
}

fun FragmentActivity.FragmentAdapter(
  fragments: List<Fragment>,
): FragmentStateAdapter {
  return object : FragmentStateAdapter(this) {

    override fun getItemCount(): Int {
      return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
      return fragments[position]
    }

  }
}

fun Fragment.FragmentAdapter(
  fragments: List<Fragment>
): FragmentStateAdapter {
  return object : FragmentStateAdapter(this) {

    override fun getItemCount(): Int {
      return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
      return fragments[position]
    }

  }
}
