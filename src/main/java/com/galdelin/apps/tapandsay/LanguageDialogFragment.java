/*
 * Shows a dialog that lists the languages from MainModel.getAll, with each row showing a title and
 * an image. Tapping a row saves that row's setLang as the main language through SettingHelper,
 * calls the host activity back through LanguageDialogListener, and then dismisses the dialog. The
 * click handler casts getActivity() to LanguageDialogListener, so any activity that shows this
 * dialog must implement it. onCreateView fills mListLang, and both the adapter and the click
 * handler read it, so a clicked position always indexes the same list the rows were drawn from.
 */
package com.galdelin.apps.tapandsay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.SettingHelper;

import java.util.List;

public class LanguageDialogFragment extends BaseDialogFragment {

    /**
     * The host implements this callback and receives it after the new main language has already
     * been saved, so the host can rebuild its screen from the stored setting.
     */
    public interface LanguageDialogListener {
        public void onItemClickLanguage();
    }

	ImageView mImageViewClose;
	TextView mTextViewTitle;
	ListView mLangListView;
	
	/**
	 * Loaded in onCreateView; the positions that the ListView passes to the click handler index
	 * straight into this list.
	 */
	List<com.galdelin.apps.tapandsay.model.Main> mListLang;	
	
	@Override
	LanguageDialogFragment newInstance() {
		return new LanguageDialogFragment();
	}
	
    /**
     * Binds each Main item to a row showing its title and a drawable whose name is built from its
     * setLang.
     */
    public class LanguageArrayAdapter extends ArrayAdapter<com.galdelin.apps.tapandsay.model.Main> {
    	private final Activity context;
    	private final List<com.galdelin.apps.tapandsay.model.Main> mainList;
    	
  	  /**
  	   * Holds the row's child views so that findViewById runs only when a row is inflated, not
  	   * each time a recycled row is rebound.
  	   */
  	  class ViewHolder {
  	      protected ImageView imageViewThumbnail;
  	      protected TextView textTitle;
  	    }
 
  	  public LanguageArrayAdapter(Activity context, List<com.galdelin.apps.tapandsay.model.Main> list) {
			super(context, R.layout.item_language, list);
			
			this.context = context;
			this.mainList = list;
  	  }
  	  
  	  @Override
  	  public View getView(int position, View convertView, ViewGroup parent) {
    	    View view = convertView;
			ViewHolder holder;
    	    
    	    // A null convertView means there is no recycled row, so a new one is inflated and its
    	    // holder is stored as the tag. A recycled row reuses the holder it was given when
    	    // first inflated.
    	    if (convertView == null) {
    	      LayoutInflater inflater = context.getLayoutInflater();
    	      view = inflater.inflate(R.layout.item_language, null);
    	      
    	      holder = new ViewHolder();
    	      holder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewLanguage);
    	      holder.textTitle = (TextView) view.findViewById(R.id.textViewLanguageName);
    	      
    	      view.setTag(holder);
    	    } else {
				holder = (ViewHolder) view.getTag();
    	    }
 
    	    com.galdelin.apps.tapandsay.model.Main item = mainList.get(position);
			holder.textTitle.setText(item.getTitle());
			
    	    // The language image is found by name, e.g. setLang "english" gives "lang_english".
    	    // getIdentifier returns 0 when no drawable has that name.
    	    String langImageName = "lang_" + item.getSetLang();
    		int resID = getResources().getIdentifier(langImageName , "drawable", context.getPackageName());
    	    		
			holder.imageViewThumbnail.setImageResource(resID);
    	    
    	    return view;
  	  }
  	}	
	
	/**
	 * Drops the fragment's references to its views and its list before the base class finishes
	 * destroying the fragment.
	 */
	@Override
	public void onDestroy() 
	{
		if(mImageViewClose != null)
			mImageViewClose = null;
		
		if(mTextViewTitle != null)
			mTextViewTitle = null;
		
		if(mLangListView != null)
			mLangListView = null;

		if(mListLang != null)
			mListLang = null;
		
		super.onDestroy();	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
    	final View view = inflater.inflate(R.layout.fragment_dialog_language, root, false);
    	    	
    	mLangListView = (ListView) view.findViewById(R.id.listViewLanguage);
    	// Touching outside the dialog closes it without picking a language, so neither the setting
    	// nor the host changes.
    	this.getDialog().setCanceledOnTouchOutside(true);

    	com.galdelin.apps.tapandsay.model.MainModel mMainModel = new com.galdelin.apps.tapandsay.model.MainModel(this.getActivity());
        mListLang = mMainModel.getAll();
        
        LanguageArrayAdapter langAdapter = new LanguageArrayAdapter(this.getActivity(), mListLang);
        mLangListView.setAdapter(langAdapter);        
        mLangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            	// The language is saved before the host is called back, because
            	// MainFragmentActivity's callback rereads the main language to refresh its label
            	// and shelf. The dialog is dismissed only after that.
            	updateMainLanguage(mListLang.get(position).getSetLang());

            	((LanguageDialogListener)getActivity()).onItemClickLanguage();
            	getDialog().dismiss();
            }
		});        
    	
    	return view;
    }
    
	/**
	 * Writes the chosen language code as the main language through a new SettingHelper bound to
	 * the host activity.
	 */
	public void updateMainLanguage(String lang)
	{
		new SettingHelper(getActivity()).setMainLanguage(lang);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
