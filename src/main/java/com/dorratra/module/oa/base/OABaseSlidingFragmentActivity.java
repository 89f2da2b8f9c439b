/*
 * Builds a screen with two sliding menus. The left one is SlidingFragmentActivity's own menu; the
 * right one is a second SlidingMenu in RIGHT mode that wraps the content. onCreate makes the right
 * menu the activity's view, and setContentView is overridden so that a subclass's layout becomes
 * that menu's content instead of replacing it. The setup methods place fragments into the content
 * and menu containers. The left menu's hooks run only through showMenu, toggle and showContent
 * here, while the right menu's hooks come from its own listeners.
 */
package com.dorratra.module.oa.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.module.oa.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the OA screens with sliding menus: the content in common_slidingmenu_main_content, a
 * left menu (getSlidingMenu, in common_slidingmenu_left_content) and a right menu
 * (getSlidingMenuRight, in common_slidingmenu_right_content). The right menu's hooks run whenever
 * it opens or closes (getSlidingMenuRight().showMenu() too); the left one's when the activity
 * toggles or closes it.
 */
public abstract class OABaseSlidingFragmentActivity extends SlidingFragmentActivity implements IDLActivityEvents {

	/**
	 * While this is null, setContentView passes views straight to the activity.
	 */
	private SlidingMenu slidingMenuRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = getLayoutInflater().inflate(R.layout.common_slidingmenu_content, null);
		// The right menu has to exist before setContentView below. That call must recognise it and
		// set it as the activity's view, not as its own content.
		slidingMenuRight = new SlidingMenu(this);
		slidingMenuRight.setMode(SlidingMenu.RIGHT);
		slidingMenuRight.setContent(content);
		slidingMenuRight.setSecondaryMenu(getLayoutInflater().inflate(R.layout.common_slidingmenu_right, null));
		slidingMenuRight.setOnOpenedListener(this::menuRightOpened);
		slidingMenuRight.setOnClosedListener(this::menuRightClosed);
		setContentView(slidingMenuRight);
		setBehindContentView(R.layout.common_slidingmenu_left);
		getSlidingMenu().setMode(SlidingMenu.LEFT);
	}

	/** A screen's own layout goes in as the content, between the two menus. */
	@Override
	public void setContentView(int layoutResID) {
		// Inflating with no parent drops the root's layout parameters. The view then goes through
		// setContentView(View).
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// This is the activity's real setContentView only while slidingMenuRight is null or for
		// the menu itself. Any other view, such as a subclass's layout set after super.onCreate,
		// replaces the right menu's content.
		if (slidingMenuRight == null || view == slidingMenuRight) {
			super.setContentView(view);
		} else {
			slidingMenuRight.setContent(view);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The intent's extras, or an empty Bundle when it has none.
	 */
	public Bundle getExtrasNonNull() {
		Bundle extras = getIntent() == null ? null : getIntent().getExtras();
		return extras == null ? new Bundle() : extras;
	}

	/** The menu on the right. */
	public SlidingMenu getSlidingMenuRight() {
		return slidingMenuRight;
	}

	/**
	 * Puts a fragment of the class in the left menu (the one restored with the activity, when
	 * savedInstanceState is given) and returns it.
	 */
	public <T extends Fragment> T setupLeftMenu(Class<T> cls, Bundle savedInstanceState) {
		return setupFragment(cls, savedInstanceState, R.id.common_slidingmenu_left_content);
	}

	/**
	 * Puts a fragment of the class in the right menu and returns it.
	 */
	public <T extends Fragment> T setupRightMenu(Class<T> cls, Bundle savedInstanceState) {
		return setupFragment(cls, savedInstanceState, R.id.common_slidingmenu_right_content);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T setupFragment(Class<T> cls, Bundle savedInstanceState, int containerId) {
		// A restored fragment is reused only if it is of the requested class. Otherwise, and on a
		// first start, a new fragment replaces whatever the container holds.
		if (savedInstanceState != null) {
			Fragment restored = getSupportFragmentManager().findFragmentById(containerId);
			if (cls.isInstance(restored)) {
				return (T) restored;
			}
		}
		T fragment;
		try {
			// Needs a public no-argument constructor. Any failure is rethrown as
			// IllegalArgumentException naming the class.
			fragment = cls.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot make " + cls.getName(), e);
		}
		// The new fragment's arguments are this activity's extras, or an empty Bundle if there are
		// none.
		fragment.setArguments(getExtrasNonNull());
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
		return fragment;
	}

	/**
	 * Puts a new fragment of the class, with the arguments, in the container and returns it.
	 */
	public <T extends Fragment> T setupContent(Class<T> cls, int containerId, Bundle arguments) {
		return setupContent(cls, containerId, arguments, getSupportFragmentManager().beginTransaction());
	}

	/**
	 * As above, in the given transaction, which this commits.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T setupContent(Class<T> cls, int containerId, Bundle arguments,
			FragmentTransaction transaction) {
		// Always makes a new fragment, even after recreation, and it replaces whatever the
		// container restored.
		T fragment = (T) Fragment.instantiate(this, cls.getName(), arguments);
		transaction.replace(containerId, fragment).commit();
		return fragment;
	}

	/**
	 * Puts the fragment, with the arguments, in the container.
	 */
	public void setupContent(Fragment fragment, int containerId, Bundle arguments) {
		// Takes only fragments that are not yet added, because setArguments throws
		// IllegalStateException for an active fragment.
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	/** Shows the left menu. */
	public void showMenu() {
		// The hook fires only on an actual change, so calling this with the menu already open does
		// nothing.
		if (!getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showMenu();
			menuLeftOpened();
		}
	}

	/**
	 * Puts the three fragments in the content, the left and the right menu (a null one is left
	 * out).
	 */
	public void setupLeftAndRightDefault(Fragment content, Fragment left, Fragment right) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (content != null) {
			ft.replace(R.id.common_slidingmenu_main_content, content);
		}
		if (left != null) {
			ft.replace(R.id.common_slidingmenu_left_content, left);
		}
		if (right != null) {
			ft.replace(R.id.common_slidingmenu_right_content, right);
		}
		ft.commit();
	}

	@Override
	public void toggle() {
		// The state is read before super.toggle flips it, so the hook matches the change. A menu
		// that was open gives menuLeftClosed, and one that was closed gives menuLeftOpened.
		boolean wasShowing = getSlidingMenu().isMenuShowing();
		super.toggle();
		if (wasShowing) {
			menuLeftClosed();
		} else {
			menuLeftOpened();
		}
	}

	/** Shows the content, closing an open menu. */
	public void showContent() {
		// Each menu is closed only if it is showing. Only the left menu's hook is called here; the
		// right menu's hook comes from its closed listener.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			menuLeftClosed();
		}
		if (slidingMenuRight.isMenuShowing()) {
			slidingMenuRight.showContent();
		}
	}

	/** Back with the right menu shown shows the content (the left one: SlidingFragmentActivity). */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back while the right menu is open closes the menus and is consumed. Every other key goes
		// to SlidingFragmentActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenuRight.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Shows the right menu. */
	public void showSecondaryMenu() {
		if (!slidingMenuRight.isMenuShowing()) {
			slidingMenuRight.showMenu();
		}
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void menuLeftOpened() {
	}

	protected void menuLeftClosed() {
	}

	protected void menuRightOpened() {
	}

	protected void menuRightClosed() {
	}
}
