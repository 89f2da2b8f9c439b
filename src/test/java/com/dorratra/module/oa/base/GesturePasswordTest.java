/*
 * Tests the gesture screen lock. One path feeds patterns straight into
 * CreateGesturePasswordActivity.onPatternDetected and checks when a pattern is saved and the
 * activity finishes. Another checks that the cancel button is fully visible and closes the screen.
 * A third saves a pattern through the LockPatternUtils singleton and checks which patterns match
 * it. tearDown clears the saved lock and resets the LockPatternUtils and Picasso singletons
 * through reflection, so each test starts fresh.
 */
package com.dorratra.module.oa.base;

import android.graphics.Rect;
import android.view.View;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.widgets.screenlock.activity.CreateGesturePasswordActivity;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternUtils;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternView.Cell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The screen lock's rules: a pattern is set only when drawn twice alike with four dots or more,
 * and only the same dots in the same order unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

	/**
	 * Four cells down the first column and then one to the right, the smallest length the tests
	 * accept.
	 */
	private static final List<Cell> L_SHAPE = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));

	@After
	public void tearDown() throws Exception {
		// clearLock removes the saved pattern, and nulling the private static "instance" field
		// makes the next getInstance() build a new object in the next test's application.
		LockPatternUtils.getInstance().clearLock();
		java.lang.reflect.Field instance = LockPatternUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// DLOAApplication sets Picasso's singleton once per process; Robolectric makes a new
		// application for each test in the same process
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	@Test
	public void aPatternIsSetOnlyWhenDrawnTwiceAlikeWithFourDots() {
		CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		// Three cells is below the four-dot minimum, so this pattern must not count as a first
		// drawing.
		activity.onPatternDetected(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2)));
		activity.onPatternDetected(L_SHAPE);
		// This differs from the L shape only in the last cell, so it does not confirm it, and
		// nothing is saved.
		activity.onPatternDetected(Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 2)));
		assertFalse(LockPatternUtils.getInstance().savedPatternExists());
		assertFalse(activity.isFinishing());

		// The first L_SHAPE sets the pattern to confirm, and the identical second one saves it and
		// finishes the activity.
		activity.onPatternDetected(L_SHAPE);
		activity.onPatternDetected(L_SHAPE);
		assertTrue(LockPatternUtils.getInstance().savedPatternExists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelIsOnTheSmallScreenAndClosesIt() {
		CreateGesturePasswordActivity activity = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		View cancel = activity.findViewById(R.id.gesture_btn_cancel);
		Rect shown = new Rect();
		// getGlobalVisibleRect returns true only if some part of the view is on screen; the equal
		// heights then show it is not clipped.
		assertTrue(cancel.getGlobalVisibleRect(shown));
		assertEquals(cancel.getHeight(), shown.height());
		assertTrue("not squeezed below the pattern", cancel.getHeight() >= cancel.getMinimumHeight());
		cancel.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyTheSameDotsInTheSameOrderUnlock() {
		LockPatternUtils utils = LockPatternUtils.getInstance();
		utils.saveLockPattern(L_SHAPE);
		// The four cells give the digits 0, 3, 6 and 7 in drawing order, so the stored string
		// keeps the order of the dots.
		assertEquals("0367", LockPatternUtils.patternToString(L_SHAPE));
		assertTrue(utils.checkPattern(L_SHAPE));
		// The same cells in reverse order give a different string and must not match.
		assertFalse(utils.checkPattern(Arrays.asList(Cell.of(2, 1), Cell.of(2, 0), Cell.of(1, 0), Cell.of(0, 0))));
		utils.clearLock();
		// After clearLock no pattern is stored, so even the saved shape fails.
		assertFalse(utils.checkPattern(L_SHAPE));
	}
}
