/*
 * Shows three benefit pages in a ViewPager, each built by CardBenefitPageFragment.create from its
 * index, and then hands the user on to login. A page's "next" callback advances the pager. A left
 * swipe on the last page, or the card request callback, opens LoginActivity and finishes this
 * activity. A right swipe on the first page just finishes it, and Up navigates to WelcomeActivity.
 */
package net.elrivan.cdiscount.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.MenuItem;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.fragments.CardBenefitPageFragment;
import net.elrivan.cdiscount.helpers.ActivityHelper;

public class CardBenefitsActivity extends BaseActivity implements CardBenefitPageFragment.CardBenefitPageFragmentListener {
	
	private static final int NUM_PAGES = 3;
	
	private ViewPager mPager;
	
	private PagerAdapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_card_benefits);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new CardBenefitsPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
		});
	}
 
	@Override
	public void onCardBenefitPageFragmentNext() {
		// On the last page the index does not move, because ViewPager clamps setCurrentItem to the
		// adapter count.
		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// navigateUpTo brings WelcomeActivity back to the top instead of only finishing this
			// screen.
			NavUtils.navigateUpTo(this, new Intent(this, WelcomeActivity.class));
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

	/**
	 * FragmentStatePagerAdapter creates pages on demand and may destroy off-screen ones while
	 * keeping their saved state. getItem can therefore be called again with the same index when a
	 * page comes back.
	 */
	private class CardBenefitsPagerAdapter extends FragmentStatePagerAdapter {

		public CardBenefitsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return CardBenefitPageFragment.create(index);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
	/* (non-Javadoc)
	 * @see net.elrivan.cdiscount.activities.BaseActivity#onSwipeRight()
	 */
	@Override
	public void onSwipeRight() {
		super.onSwipeRight();
		if (mPager.getCurrentItem() == 0) {
			// we are on the first page
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see net.elrivan.cdiscount.activities.BaseActivity#onSwipeLeft()
	 */
	@Override
	public void onSwipeLeft() {
		super.onSwipeLeft();
		// Index 2 is the last page while NUM_PAGES is 3.
		if (mPager.getCurrentItem() == 2) {
			// we are on the last page
			ActivityHelper.start(this, LoginActivity.class);
			finish();
		}
	}

	@Override
	public void onCardBenefitRequestCard() {
		ActivityHelper.start(this, LoginActivity.class);
		finish();
	}
	
}
