/*
 * Robolectric tests for the app's start: the guide screen's three pages change the background
 * colour, and a click on the last page starts the chief activity and finishes the guide. They also
 * check the chief activity's tab bar and the "myCenter" extra, which opens it on the my-center
 * tab. Activities are built directly, and next screens come from the intents their shadows
 * recorded.
 */
package com.dravelia.buyer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravelia.buyer.activity.homepage.DPChiefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: guide screen paging, guide -> main screen, and the main screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void guidePagesTurnTheFiguresAndColour() {
		DPGuideLineAnimationActivity activity = Robolectric.buildActivity(DPGuideLineAnimationActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		View colour = activity.findViewById(R.id.ColorAnimationView);
		assertEquals(3, pager.getAdapter().getCount());
		// The colour view's background must be a ColorDrawable, or this cast fails.
		int first = ((android.graphics.drawable.ColorDrawable) colour.getBackground()).getColor();
		pager.setCurrentItem(1, false);
		// The page is set without smooth scrolling, and then the main looper is idled so the
		// posted page-change work, including the colour change, runs before the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertNotEquals(first, ((android.graphics.drawable.ColorDrawable) colour.getBackground()).getColor());
	}

	@Test
	public void lastGuidePageOpensTheMainScreen() {
		DPGuideLineAnimationActivity activity = Robolectric.buildActivity(DPGuideLineAnimationActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(2, false);
		// The parent of person3 is taken as the last page's root view, and the click goes to it.
		View lastPage = (View) pager.findViewById(R.id.person3).getParent();
		lastPage.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DPChiefActivity.class.getName(), next.getComponent().getClassName());
		// After opening the main screen, the guide finishes itself.
		assertTrue(activity.isFinishing());

		// The chief activity is built from the recorded intent, so any extras the guide set are
		// used.
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class, next).setup().get();
		assertEquals(DPChiefActivity.TAB_INDEX, chief.getCurrentTab());
		assertEquals(View.VISIBLE, chief.findViewById(R.id.chief_bottom_menu).getVisibility());
	}

	@Test
	public void tabBarSwitchesTabsAndMyCenterExtraSelectsIt() {
		DPChiefActivity chief = Robolectric.buildActivity(DPChiefActivity.class).setup().get();
		chief.findViewById(R.id.app_bottom_selection_layout).performClick();
		assertEquals(DPChiefActivity.TAB_SELECTION, chief.getCurrentTab());
		int red = chief.getResources().getColor(R.color.app_bottom_pressed);
		// Only the selected tab's text takes the app_bottom_pressed colour. The index tab's text
		// must differ.
		assertEquals(red, ((TextView) chief.findViewById(R.id.app_bottom_selection_text)).getCurrentTextColor());
		assertNotEquals(red, ((TextView) chief.findViewById(R.id.app_bottom_index_text)).getCurrentTextColor());

		Intent intent = new Intent(chief, DPChiefActivity.class).putExtra("method", "myCenter");
		DPChiefActivity myCenter = Robolectric.buildActivity(DPChiefActivity.class, intent).setup().get();
		assertEquals(DPChiefActivity.TAB_MYCENTER, myCenter.getCurrentTab());
	}
}
