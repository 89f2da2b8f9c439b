/*
 * Checks that the load-more footer widget inflates its layout and finds its button, label and
 * progress bar by resource id. It also walks the footer through its states: a first click moves it
 * to loading and is passed to the listener, and further clicks are ignored until setState returns
 * it to normal.
 */
package com.dorratra.androidfwk.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dorratra.androidfwk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: a first-commit widget inflates its layout and finds its views by first-commit ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DLCommonLoadMoreLayoutTest {

    @Test
    public void loadMoreClickShowsLoadingAndIgnoresClicksUntilReset() {
        DLCommonLoadMoreLayout layout = new DLCommonLoadMoreLayout(RuntimeEnvironment.getApplication());
        // A one-element array serves as the counter because the lambda can only capture
        // effectively final locals, though it may change an array's contents.
        int[] clicks = {0};
        layout.setOnEvents(view -> clicks[0]++);
        TextView label = layout.findViewById(R.id.common_loadmore_tv_loadMore);

        layout.getBtnLoadMore().performClick();
        // This second click arrives while the footer is loading, so the listener must not see it
        // and the count stays at 1.
        layout.getBtnLoadMore().performClick();
        assertEquals(1, clicks[0]);
        assertEquals("Loading…", label.getText().toString());
        assertEquals(View.VISIBLE, layout.getProgressBarLeft().getVisibility());

        // Setting LOAD_MORE_NORMAL is what re-enables clicks, and the count reaching 2 proves it.
        layout.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
        assertEquals("Load more", label.getText().toString());
        layout.getBtnLoadMore().performClick();
        assertEquals(2, clicks[0]);
    }
}
