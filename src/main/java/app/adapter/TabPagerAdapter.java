/*
 * Serves a fixed list of fragments and matching titles to a ViewPager, index by index. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page currently shown is resumed. The page count
 * comes from the fragment list, so titles needs at least that many entries.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter
		extends FragmentPagerAdapter
{
	private ArrayList<Fragment> fragments;
	private String[] titles;

	public TabPagerAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
		super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
