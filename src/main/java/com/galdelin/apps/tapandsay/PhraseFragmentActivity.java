/*
 * Hosts PhraseFragment in R.id.listFragment, along with a search box that can be shown or hidden.
 * The first fragment takes its category from the intent extra, where -1 (also the default) opens
 * the search box. Submitting a search swaps in a fragment for that query with category -1. The box
 * state is saved across recreation. Back and search keys close an open box, and otherwise finish
 * the activity.
 */
package com.galdelin.apps.tapandsay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PhraseFragmentActivity extends BaseFragmentActivity {
	/**
	 * Inverted flag: true means the search box is hidden, false means it is shown; showSearchBox
	 * keeps it in step.
	 */
	Boolean mStatusSearchBox = true;
	RelativeLayout mSearchBox;
	EditText mSearchText;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_phrase);

		PhraseFragment phraseFragment = new PhraseFragment();
		phraseFragment.currentCategoryId = getIntent().getIntExtra(
				"currentCategoryKey", -1);
		phraseFragment.query = "";

		// Added only on first creation. After recreation the fragment manager restores the list
		// with its category and query.
		if (savedInstanceState == null) {
			// After recreation the fragment manager restores the fragment it already holds, so
			// adding it again would stack a second list.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.listFragment, phraseFragment).commit();
		}

		if (savedInstanceState != null) {
			mStatusSearchBox = savedInstanceState
					.getBoolean("statusSearchBoxKey");
		}

		setTitleBarType2();
		setupSearchBox();

		// A missing category extra gives -1, so the activity opens straight into search.
		if (phraseFragment.currentCategoryId == -1) {
			showSearchBox(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("statusSearchBoxKey", mStatusSearchBox);
		super.onSaveInstanceState(outState);
	}

	private void setupSearchBox() {
		mSearchBox = (RelativeLayout) findViewById(R.id.searchBox);

		Button buttonSearch = (Button) findViewById(R.id.buttonSearch);

		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSeachBox();
			}

		});

		mSearchText = (EditText) findViewById(R.id.editText1);
		mSearchText.setOnEditorActionListener(eventOnEditorActionListener());

		// Applies the flag restored in onCreate; with the default true, the box starts hidden.
		if (mStatusSearchBox) {
			showSearchBox(false);
		} else {
			showSearchBox(true);
		}
	}

	private void toggleSeachBox() {
		// Opening the box also resets the list to the intent's category with an empty query,
		// dropping earlier results.
		if (mStatusSearchBox) {
			showSearchBox(true);
			PhraseFragment phraseFragment = new PhraseFragment();
			phraseFragment.currentCategoryId = getIntent().getIntExtra(
					"currentCategoryKey", -1);
			phraseFragment.query = "";
			getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, phraseFragment).commit();
		} else {
			showSearchBox(false);
		}
	}

	private TextView.OnEditorActionListener eventOnEditorActionListener() {
		return new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard search action is handled; other actions return false for
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					PhraseFragment phraseFragment = new PhraseFragment();
					phraseFragment.currentCategoryId = -1;
					phraseFragment.query = v.getText().toString();

					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.listFragment, phraseFragment).commit();
					
					showSearchBox(false);
					
					handled = true;
				}
				return handled;
			}

		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			// Hidden box: the key leaves the activity. Open box: the key only closes it. Both keys
			// are consumed.
			if (mStatusSearchBox) {
				finish();
			} else {
				showSearchBox(false);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showSearchBox(Boolean show) {
		// The input method manager is fetched on first use and reused by later calls.
		if (mImm == null)
			mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (show) {
			// show searchbox
			mSearchBox.setVisibility(View.VISIBLE);
			mStatusSearchBox = false;
			mSearchText.requestFocusFromTouch();

			showKeyboard(true, mSearchText);
		} else {
			mSearchBox.setVisibility(View.GONE);
			mStatusSearchBox = true;

			showKeyboard(false, mSearchText);
		}
	}

}
