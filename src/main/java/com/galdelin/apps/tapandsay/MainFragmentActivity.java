/*
 * Start screen that shows the current main language, as a title and a lang_ image, above a shelf
 * of books. The books are the Language rows that LanguageModel returns for the stored main
 * language and that language's Main id. Tapping the language image opens LanguageDialogFragment,
 * and when a language is picked, onItemClickLanguage refreshes the label and rebuilds the shelf.
 * Tapping a book saves its lang as the second language and opens LearnFragmentActivity, and the
 * information icon opens InformationFragmentActivity. onCreate starts MobileAppTracker and records
 * the install before building the layout.
 */
package com.galdelin.apps.tapandsay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.model.Language;
import com.galdelin.apps.tapandsay.model.LanguageModel;
import com.galdelin.apps.tapandsay.model.Main;
import com.galdelin.apps.tapandsay.model.MainModel;
import com.galdelin.apps.tapandsay.widget.Shelf;
import com.mobileapptracker.MobileAppTracker;

import java.util.List;

/**
 * Implements LanguageDialogListener because the dialog casts its host activity to this interface
 * when a language is tapped.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements LanguageDialogFragment.LanguageDialogListener{
	
	public MobileAppTracker mobileAppTracker = null;
	
	private TextView mTextViewCurrentLanguage;
	private ImageView mImageViewCurrentLanguage;
	/**
	 * Static, so a single dialog instance is shared by instances of this activity and reused on
	 * every show until onDestroy clears it.
	 */
	private static LanguageDialogFragment mLanguageDialogFragment;
	private Shelf mBookGridView;
	
	/**
	 * Replaced with a new adapter on every setupBookShelf call; onDestroy clears it before
	 * dropping it.
	 */
	BookArrayAdapter mBookAdapter;
	
	@Override
	protected void onDestroy() 
	{
		if(mImageViewCurrentLanguage != null)
			mImageViewCurrentLanguage = null;
		
		if(mTextViewCurrentLanguage != null)
			mTextViewCurrentLanguage = null;
		
		if(mLanguageDialogFragment != null)
			mLanguageDialogFragment = null;		
		
		if(mBookAdapter != null)
		{
			mBookAdapter.clear();
			mBookAdapter = null;
		}
		
		if(mBookGridView != null)
			mBookGridView = null;
		
    	super.onDestroy();		
	}
	
    /**
     * Binds each Language to a book tile: the title comes from getLocalize, and the image is the
     * drawable named "book_" plus its lang, so lang "spanish" gives "book_spanish".
     */
    public class BookArrayAdapter extends ArrayAdapter<Language> {
    	private final Activity context;
    	private final List<Language> list;
    	
  	  /**
  	   * Caches the tile's child views; imageViewShadow is looked up and stored but never changed
  	   * in getView.
  	   */
  	  class ViewHolder {
  	      protected ImageView imageViewThumbnail;
  	      protected TextView textTitle;
  	      protected ImageView imageViewShadow;
  	    }
 
  	  public BookArrayAdapter(Activity context, List<Language> list) {
			super(context, R.layout.item_book, list);
			
			this.context = context;
			this.list = list;
  	  }
  	  
  	  @Override
  	  public View getView(int position, View convertView, ViewGroup parent) {
    	    View view = convertView;
			ViewHolder holder;
    	    
    	    // Same recycling rule as in the language list: inflate and tag a new holder when
    	    // convertView is null, otherwise reuse the holder from the tag.
    	    if (convertView == null) {
    	      LayoutInflater inflater = context.getLayoutInflater();
    	      view = inflater.inflate(R.layout.item_book, null);
    	      
    	      holder = new ViewHolder();
    	      holder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewBook);
    	      holder.textTitle = (TextView) view.findViewById(R.id.textViewBookName);
    	      holder.imageViewShadow = (ImageView) view.findViewById(R.id.imageViewBookShadow);
    	      
    	      view.setTag(holder);
    	    } else {
				holder = (ViewHolder) view.getTag();
    	    }
 
    	    Language item = list.get(position);

			holder.textTitle.setText(item.getLocalize());
			
    	    String bookImageName = "book_" + item.getLang();
    		int resID = getResources().getIdentifier(bookImageName , "drawable", getPackageName());
    	    		
			holder.imageViewThumbnail.setImageResource(resID);
    	    
    	    return view;
  	  }

  	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mobileAppTracker = new MobileAppTracker(this, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
		// Under DEBUG the tracker accepts duplicate events and runs in debug mode, and these
		// settings are applied before trackInstall is called.
		if(DEBUG) {
			mobileAppTracker.setAllowDuplicates(true);
			mobileAppTracker.setDebugMode(true);
		}
	    mobileAppTracker.trackInstall(); 	    
	    
	    // The content view must be set before the setup calls below, because each of them looks up
	    // its views with findViewById.
	    setContentView(R.layout.fragment_activity_main);
	    
	    setupMainLanguageButton();	    
	    setupInformationButton();
	    setupBookShelf();
	}
	
	/**
	 * Called by the dialog after it has saved the chosen language, so both the label and the shelf
	 * are rebuilt from the new setting.
	 */
	@Override
	public void onItemClickLanguage() {
		setDisplayCurrentMainLanguage();
		setupBookShelf();
	}
	
	private void setupInformationButton()
	{
	    ImageView imageViewInformation = (ImageView)findViewById(R.id.imageViewInfomation);
	    imageViewInformation.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View view)
	        {
	        	Intent intent = new Intent(getBaseContext(), InformationFragmentActivity.class);
	        	startActivity(intent);	
	        }
	    });		
	}

	private void setupMainLanguageButton()
	{
		mTextViewCurrentLanguage = (TextView)findViewById(R.id.textViewCurrentLanguage);
	    mImageViewCurrentLanguage = (ImageView)findViewById(R.id.imageViewLanguage);
	    mImageViewCurrentLanguage.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View view)
	        {
	        	showLanguageDialog();
	        }

	    });

	    // Fills the label and image once at start-up; onItemClickLanguage refreshes them later.
	    setDisplayCurrentMainLanguage();
	}
	
	private void setDisplayCurrentMainLanguage()
	{
        MainModel mainModel = new MainModel(this);
        // The stored main language code selects the Main row, and its title and setLang then drive
        // the label and the lang_ image.
        Main mMainItem = mainModel.get(mSetting.getMainLanguage());
    	mTextViewCurrentLanguage.setText(mMainItem.getTitle());

	    String langImageName = "lang_" + mMainItem.getSetLang();
		int resID = getResources().getIdentifier(langImageName , "drawable", getPackageName());
	    		
    	mImageViewCurrentLanguage.setImageResource(resID);
	}
	
	private void showLanguageDialog()
	{
		// The dialog is created the first time it is needed and then shown again on later taps.
		if(mLanguageDialogFragment == null)
		{
			mLanguageDialogFragment = new LanguageDialogFragment();
		}
		
		mLanguageDialogFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	public void setupBookShelf()
	{
        MainModel mainModel = new MainModel(this);
        LanguageModel langModel = new LanguageModel(this);
        
        // The Main row is looked up so that its id can be passed, together with the language code,
        // to select the list of second languages.
        Main mMainItem = mainModel.get(mSetting.getMainLanguage());
	    
        // Declared final so that the click listener indexes the same list the adapter draws, and a
        // tapped position maps to the book the user saw.
        final List<Language> mListSecondLanguage = langModel.get(mSetting.getMainLanguage(), mMainItem.getId().intValue());
        
		// Each call sets a new adapter and listener on the shelf, so after a language change the
		// old list and handler are replaced together.
		mBookGridView = (Shelf)findViewById(R.id.gridViewBook);
		mBookAdapter = new BookArrayAdapter(this, mListSecondLanguage);
		
		mBookGridView.setAdapter(mBookAdapter);
		mBookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            	Language mLangItem =  mListSecondLanguage.get(position);
        		// The second language is saved before the learning screen is started, so the
        		// learning screen is opened after the choice is stored.
        		mSetting.setSecondLanguage(mLangItem.getLang());
			
        		Intent intent = new Intent(view.getContext(), LearnFragmentActivity.class);
        		startActivity(intent);	
            }
            
			
		});		
	}
}
