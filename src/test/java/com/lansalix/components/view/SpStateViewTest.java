/*
 * Checks two behaviours of the course screens' state view: switching between loading and content
 * many times must not keep adding child views, and a retry listener set while the error view is
 * already showing must still be the one the retry button runs.
 */
package com.lansalix.components.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lansalix.AppTestRunner;
import com.lansalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The state view of the course screens: loading, error and content over one frame. */
@RunWith(AppTestRunner.class)
public class SpStateViewTest {
	/**
	 * Each test gets a new view, because JUnit creates a new instance for every test method.
	 */
	private final SpStateView view = new SpStateView(RuntimeEnvironment.getApplication());

	@Test
	public void loadingAgainAndAgainKeepsOneLoadingView() {
		view.setState(SpStateView.ViewState.LOADING);
		view.setState(SpStateView.ViewState.CONTENT);
		// The count after one loading and content cycle is the baseline; two more cycles must
		// leave it unchanged, so the loading view is reused and not added again each time.
		int children = view.getChildCount();
		view.setState(SpStateView.ViewState.LOADING);
		view.setState(SpStateView.ViewState.CONTENT);
		view.setState(SpStateView.ViewState.LOADING);
		view.setState(SpStateView.ViewState.CONTENT);
		assertEquals(children, view.getChildCount());
	}

	@Test
	public void retryListenerSetAfterTheErrorShowsRunsFromTheRetryButton() {
		// The error view is shown before any listener exists, so the listener has to reach an
		// error view that is already inflated.
		view.setState(SpStateView.ViewState.ERROR);
		// A one-element array, because the anonymous listener can only change a final variable
		// through its contents.
		final boolean[] retried = {false};
		view.setOnErrorToRetryClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retried[0] = true;
			}
		});
		view.getErrorView().findViewById(R.id.retry_button).performClick();
		assertTrue(retried[0]);
	}
}
