package com.galdelin.apps.tapandsay;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Test
	public void homeShowsMainLanguageAndShelf() {
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertEquals("English", ((TextView) activity.findViewById(R.id.textViewCurrentLanguage)).getText().toString());
		GridView shelf = (GridView) activity.findViewById(R.id.gridViewBook);
		assertEquals(2, shelf.getAdapter().getCount());
	}
}
