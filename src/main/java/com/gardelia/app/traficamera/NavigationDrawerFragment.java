/*
 * The host activity is cast to the callbacks in onAttach. onCreateView then fills the list from
 * titleString, and onActivityCreated selects position 0. The host must call setUp to attach the
 * DrawerLayout and the action-bar toggle. selectItem checks each piece for null, so it works
 * whether or not setUp has run yet; before setUp, only the list highlight and the callback happen.
 */
package com.gardelia.app.traficamera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer: a list of the pages of MainActivity, in the order of its switch. Page 0 is
 * selected when the drawer is created.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Titles of the drawer pages, indexed by position.
	 */
	public static final String[] titleString = { "首页", "摄像头地图", "办证处地图", "违章查询",
	        "违章分享排行", "我的拼车", "设置", "公告", "关于", "意见反馈", "分享" };

	/**
	 * Implemented by the activity hosting this fragment.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onOptionsItemSelected would not receive the home-button taps that open and
		// close the drawer.
		setHasOptionsMenu(true);
		// Runs after onCreateView, so the row is highlighted and the host receives position 0. If
		// setUp has not run, the drawer-closing step is skipped.
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(
		        R.layout.fragment_navigation_drawer, container, false);
		// The row position equals the index into titleString. That same number is passed on to the
		// host.
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_list_item_activated_1, titleString));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has given it a layout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Sets up the drawer and its toggle in the action bar.
	 *
	 * @param fragmentId   the id of this fragment in the activity's layout
	 * @param drawerLayout the DrawerLayout holding the drawer
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
		        R.drawable.ic_drawer, R.string.navigation_drawer_open,
		        R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Makes the activity rebuild its options menu, which can then consult
				// isDrawerOpen.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Brings the indicator in line with the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	private void selectItem(int position) {
		if (mDrawerListView != null) {
			// Uses the activated list layout, so the checked row stays highlighted.
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps. Any other item goes to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
