/*
 * Hosts the learning screen. It always puts a CategoryFragment in listFragment, and on Large or
 * XLarge screens it also puts a PhraseFragment in detailFragment. A search action in editText1
 * replaces both containers with new fragments that carry the typed query and category -1, then
 * hides the keyboard and clears the box. Activity results are passed on to whichever
 * CategoryFragment sits in listFragment.
 */
package com.galdelin.apps.tapandsay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.ScreenHelper;

public class LearnFragmentActivity extends BaseFragmentActivity {
	
	TextView mSecondLanguageTitle;
	ImageView mFlag;
	EditText mSearchText;

	@Override
	protected void onDestroy() 
	{
		if(mSecondLanguageTitle != null)
			mSecondLanguageTitle = null;

		if(mFlag != null)
			mFlag = null;

		if(mSearchText != null)
			mSearchText = null;
		
    	super.onDestroy();		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.fragment_activity_learn);	    
	    
		// Fragments are built only on first creation. After a recreation the FragmentManager
		// restores the earlier fragments, and building new ones would replace them.
		if (savedInstanceState == null) {
			setupFragment();
		}
		
		setTitleBarType2();
		setupSearchBox();		
	}
	
	public void setupFragment()
	{
        dump("------------------------------------");
        dump("start learn hosting");
        dump("------------------------------------");
        
		ScreenHelper.setMetrics(this);
		
		// Two panes are used when the size string is Large or XLarge, compared ignoring case; any
		// other size gets the single list pane.
		if(ScreenHelper.getScreenSize().equalsIgnoreCase("XLarge") || 
			ScreenHelper.getScreenSize().equalsIgnoreCase("Large") )
		{
		    CategoryFragment categoryFragment = new CategoryFragment();
		    // In two panes both fragments start on category 1 with an empty query, so the list and
		    // the detail open on the same category.
		    categoryFragment.currentCategoryId = 1;
		    categoryFragment.query = "";
		    getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, categoryFragment).commit();
		    
			PhraseFragment phraseFragment = new PhraseFragment();
			phraseFragment.currentCategoryId = 1;
			phraseFragment.query = "";
			getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, phraseFragment).commit();
		}
		else
		{
		    // Create a new Fragment to be placed in the activity layout
		    CategoryFragment categoryFragment = new CategoryFragment();
		    // A single pane starts with category -1 and an empty query, the same category id the
		    // search path uses.
		    categoryFragment.currentCategoryId = -1;
		    categoryFragment.query = "";

		    // Add the fragment to the 'listFragment' container
		    getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, categoryFragment).commit();
		}

		dump("------------------------------------");
		dump("end learn hosting");
		dump("------------------------------------");
	}
	
	private void setupSearchBox()
	{
		mSearchText = (EditText) findViewById(R.id.editText1);

		// Only adds the search listener if the layout has editText1; without it, search is simply
		// not wired.
		if (mSearchText != null) {
			mSearchText.setOnEditorActionListener(eventOnEditorActionListener());
        }
	}

	private TextView.OnEditorActionListener eventOnEditorActionListener() {
		return new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		    	
		        // Only the search action is handled; every other action returns false so the
		        // default editor handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					PhraseFragment phraseFragment = new PhraseFragment();
					phraseFragment.currentCategoryId = -1;
					// The query is read from the field here, before clearSearchBox empties it
					// below; reading it afterwards would give an empty query.
					phraseFragment.query = v.getText().toString();
					getSupportFragmentManager().beginTransaction().replace(R.id.detailFragment, phraseFragment).commit();

				    CategoryFragment categoryFragment = new CategoryFragment();
				    categoryFragment.currentCategoryId = -1;
				    categoryFragment.query = v.getText().toString();
				    getSupportFragmentManager().beginTransaction().replace(R.id.listFragment, categoryFragment).commit();
		        	
		        	showKeyboard(false, mSearchText);	        	

		            clearSearchBox();

		            handled = true;
		        }

		        return handled;
		    }
		};
	}
	
	/**
	 * Empties the search field and removes its focus once a search has been started.
	 */
	private void clearSearchBox()
	{
		mSearchText.setText("");
		mSearchText.clearFocus();
	}

	/**
	 * Only the fragment in listFragment gets the result; if that container holds no fragment, the
	 * result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    dump("LearnFragmentActivity:onActivityResult(" + requestCode + "," + resultCode + "," + data);
	    
	    CategoryFragment fragment = (CategoryFragment) getSupportFragmentManager().findFragmentById(R.id.listFragment);
	    if (fragment != null) {
	        fragment.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
