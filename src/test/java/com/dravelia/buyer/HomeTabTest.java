package com.dravelia.buyer;


import com.dravelia.buyer.activity.homepage.DPChiefActivity;
import com.dravelia.buyer.huewu.pla.lib.MultiColumnListViewForNoScroll;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The home tab: adverts and goods from the API stand-in. */
public class HomeTabTest extends AppTest {

	@Test
	public void homeTabShowsTheStandInsGoods() {
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		final MultiColumnListViewForNoScroll guess = (MultiColumnListViewForNoScroll) chief.findViewById(R.id.fragment_index_guess_like_xlv);
		waitFor(() -> guess.getChildCount() > 0);
		assertTrue(guess.getChildCount() > 0);
	}
}
