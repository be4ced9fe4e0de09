/*
 * Shows a grid of phrase categories, with Google Play in-app billing gating the paid ones. A tap
 * on a free category opens its phrases at once. A tap on a paid category first checks the stored
 * purchase flags, then the network, and then whether the downloaded files are complete, before it
 * opens phrases, offers a purchase dialog or starts the download dialog. Billing setup in onCreate
 * queries owned purchases asynchronously. That query and the purchase-finished callback store the
 * signature and purchase JSON in mSetting and refresh the grid. currentCategoryId is shared by the
 * click paths, the adapter's highlight and the state saved across rotation.
 */
package com.galdelin.apps.tapandsay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.ConnectionHelper;
import com.galdelin.apps.tapandsay.helper.FileHelper;
import com.galdelin.apps.tapandsay.model.Category;
import com.galdelin.apps.tapandsay.model.CategoryModel;
import com.galdelin.apps.tapandsay.model.Main;
import com.galdelin.apps.tapandsay.model.MainModel;
import com.galdelin.apps.tapandsay.model.Phrase;
import com.galdelin.apps.tapandsay.model.PhraseModel;
import com.galdelin.apps.tapandsay.util.IabException;
import com.galdelin.apps.tapandsay.util.IabHelper;
import com.galdelin.apps.tapandsay.util.IabResult;
import com.galdelin.apps.tapandsay.util.Inventory;
import com.galdelin.apps.tapandsay.util.Purchase;
import com.galdelin.apps.tapandsay.util.SkuDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements
		PurchaseDialogFragment.PurchaseDialogListener {
	
	/**
	 * Built in onCreateView; activeCategory and activeAllCategory check it for null because
	 * billing callbacks can arrive before or after the view exists.
	 */
	CategoryArrayAdapter mCategoryAdapter;
	/**
	 * Highlights a grid cell and selects which category the phrase screen opens; 0 is the reset
	 * value used in onDestroy.
	 */
	public int currentCategoryId;
	public String query;
	private FragmentManager mFM;
	/**
	 * Tag the download dialog is shown under in createDownloadDialog, so onCreate can find the
	 * same dialog again after a rotation.
	 */
	static final String TASK_FRAGMENT_TAG = "downloadtask";
	/**
	 * These static dialog fields are shared by every instance of this class, so onDestroy clears
	 * them.
	 */
	static DownloadDialogFragment mDownloadDialogFragment;
	static PurchaseDialogFragment mPurchaseDialogFragment;
	
	/**
	 * Product ids built by setCurrentPackage: one for the current second language and one for all
	 * languages.
	 */
	String mPackageId;
	String mPackageIdForAll;
	
	/**
	 * Request code passed to launchPurchaseFlow; the result comes back through onActivityResult to
	 * mHelper.
	 */
	static final int RC_REQUEST = 10001; // Request for purchase
	IabHelper mHelper;
	
	@Override
	public void onDestroy() {
		// Drops references and disposes the billing helper, which ends its connection to the
		// billing service so no callback reaches a destroyed fragment.
		if (mCategoryAdapter != null) {
			mCategoryAdapter = null;
		}
		if (currentCategoryId != 0) {
			currentCategoryId = 0;
		}
		if (query != null) {
			query = null;
		}
		if (mDownloadDialogFragment != null) {
			mDownloadDialogFragment = null;
		}
		if (mPurchaseDialogFragment != null) {
			mPurchaseDialogFragment = null;
		}
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys are read back in onCreate; "currentCategoryKey" is also the extra name the
		// phone path sends to PhraseFragmentActivity.
		outState.putInt("currentCategoryKey", currentCategoryId);
		outState.putString("currentQueryKey", query);
		
		dump("------------------------------------");
		dump("category call onSaveInstanceState");
		dump("------------------------------------");

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//check is there a signature code for this language?
		dump("signature for "+mSetting.getSecondLanguage()+" = "+mSetting.getString(String.format("keySignature%s", mSetting.getSecondLanguage()), "there is not a signature for "+mSetting.getSecondLanguage()));

		//check is there a signature code for all languages?
		dump("signature for all = "+mSetting.getString(String.format("keySignature%s", "all"), "there is not a signature for all"));
		
		//check is there a original jason object for this language?
		dump("original json object "+mSetting.getSecondLanguage()+" = "+mSetting.getString(String.format("keyOriginalJSON%s", mSetting.getSecondLanguage()), "there is not a original JSON for "+mSetting.getSecondLanguage()));
		
		dump("------------------------------------");
		dump("category list: "+savedInstanceState);
		dump("------------------------------------");

		// On a fresh start the bundle is null and the fields keep their defaults, 0 and null.
		if(savedInstanceState != null){
			currentCategoryId = savedInstanceState.getInt("currentCategoryKey");
			query = savedInstanceState.getString("currentQueryKey");
		}
		
		// Must run before setupIAB, because the inventory callback compares purchases against
		// mPackageId and mPackageIdForAll.
		setCurrentPackage();
		
		// Setup IAB!
		setupIAB();
		
		mFM = getFragmentManager(); 
		// Check to see if we have retained the worker fragment.
		DownloadResourceDialogFragment taskFragment = (DownloadResourceDialogFragment) mFM.findFragmentByTag(TASK_FRAGMENT_TAG);

		// The found dialog still points at the fragment destroyed by the rotation, so it is
		// retargeted to this instance.
		if (taskFragment != null) {
			// Update the target fragment so it goes to this fragment instead of the old one. This will only do something if there is an active dialog.
			// This will happen when the device is rotated while the dialog is showing.
			taskFragment.setTargetFragment(this, DownloadResourceDialogFragment.TASK_FRAGMENT);
		}
		
	}
	
	public void setCurrentPackage(){
		// The id is the app package name plus a suffix. For example, with second language "fr" it
		// is "<package>.fr", and the shared product is "<package>.all".
		mPackageId = getActivity().getPackageName()+"."+mSetting.getSecondLanguage();
		mPackageIdForAll = getActivity().getPackageName()+".all";
		
		dump("------------------------------------");
		dump("check packageId:"+mPackageId);
		dump("check packageIdForAll:"+mPackageIdForAll);
		dump("------------------------------------");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_list, container, false);
		GridView categoryGridView = (GridView)view.findViewById(R.id.gridViewCategory);

		// Fetch all the list
		CategoryModel cateModel = new CategoryModel(getActivity());
		// The same list is given to the adapter and to the click listener, so a click position
		// maps straight onto a Category.
		List<Category> categoryList = cateModel.getAll(mSetting.getMainLanguage());
		mCategoryAdapter = new CategoryArrayAdapter(getActivity(), categoryList, R.layout.item_category);
		
		// Connect adapter to list view
		categoryGridView.setAdapter(mCategoryAdapter);		
		categoryGridView.setOnItemClickListener(this.eventOnItemClickCategory(categoryList));
		
		return view;
	}
	
	private AdapterView.OnItemClickListener eventOnItemClickCategory(final List<Category> categoryList){
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				
				Category category = categoryList.get(position);
				// Status 1 marks a free category. Any other status needs a purchase flag equal to
				// 1, either for this language or for all.
				if(category.getStatus() == 1){
					// Start free path
					actionToPhrasePageNormal(category);
				}else{
					// Check connect
					 if(ConnectionHelper.isOnline(getActivity())){
						// Check purchase
						 dump("//---------------------");
						 dump("mSetting.getPurchaseId(): "+mSetting.getPurchaseId());
						 dump("mSetting.getPurchaseAll(): "+mSetting.getPurchaseAll());
						 // A purchased user goes to the content check whether or not the device is
						 // online, so offline use works once files are downloaded.
						 if(mSetting.getPurchaseId() == 1 || mSetting.getPurchaseAll() == 1){
							 // Start pruchest path
								actionToPhrasePagePurchese(category);
						 }else{
							 // Start purchase processing
							 createPurcheseDialog(category);
						 }
					 }else{
						 dump("//---------------------");
						 dump("mSetting.getPurchaseId(): "+mSetting.getPurchaseId());
						 dump("mSetting.getPurchaseAll(): "+mSetting.getPurchaseAll());
						 // Offline and not purchased: nothing can be bought, so only the
						 // connection dialog is shown.
						 if(mSetting.getPurchaseId() == 1 || mSetting.getPurchaseAll() == 1){
							 // Start pruchest path
								actionToPhrasePagePurchese(category);
						 }else{
							 // Show internet dialog 
							 ConnectionHelper.checkInternetConnectionDialog(getActivity());
						 }
					 }
				}
			}
		};
	}
	
	public void actionToPhrasePageNormal(Category category){

		// A detailFragment in the current layout means a two-pane screen, so phrases replace the
		// right pane. Otherwise a separate activity is started.
		PhraseFragment fragment = (PhraseFragment)getFragmentManager().findFragmentById(R.id.detailFragment);
		currentCategoryId = category.getId();
		if(fragment != null){
			// Call within tablet
			PhraseFragment mPhraseFragment = new PhraseFragment();
			mPhraseFragment.currentCategoryId = category.getId();
			
			getFragmentManager().beginTransaction().replace(R.id.detailFragment, mPhraseFragment).commit();
			
			// Redraws the grid so the highlight moves to the newly set currentCategoryId.
			mCategoryAdapter.notifyDataSetChanged();
		}else{
			// call within phone
			Intent intent = new Intent();
			intent.setClass(getActivity(), PhraseFragmentActivity.class);
			intent.putExtra("currentCategoryKey", currentCategoryId);
			startActivity(intent);
		}
	}
	
	public void actionToPhrasePagePurchese(Category category){
		
		// Check the contents is downloading or downloaded
		Boolean hasContent = equalTotalFileInPackageFolderWithDatabase();
		
		// True only when the folder holds more files than the database lists pro phrases;
		// otherwise the download dialog is opened.
		if(hasContent){
			dump("has content.......");
			actionToPhrasePageNormal(category);
		}else{
			dump("do not have content....call download dialog");
			createDownloadDialog(category);
		}
		
	}
	
	public void createPurcheseDialog(Category category){
		
		List<String> tempPackageId = new ArrayList<String>();
		tempPackageId.add(mPackageId);
		
		try {
			// Set before the query so a later activePhraseByCategoryid call opens the category the
			// user tapped.
			currentCategoryId = category.getId();
			 
			// A blocking query that also requests SKU details, limited to this language's product
			// id.
			Inventory inventory = mHelper.queryInventory(true, tempPackageId);
			SkuDetails detail = inventory.getSkuDetails(mPackageId);
			
			dump("sku title : "+detail.getTitle());
			dump("sku detail : "+detail.getDescription());
			
			// Pop up dialog for purchase...
			mPurchaseDialogFragment = new PurchaseDialogFragment();
			mPurchaseDialogFragment.skuDetail = detail;
			mPurchaseDialogFragment.show(getFragmentManager(), "purchasedialog");
			
		} catch (IabException e) {}
		
	}
	
	public int checkTotalFileInPackageFolder(){
		// The folder is the stored temp path with the second-language code appended, matching the
		// language the download is for.
		String packagePath = FileHelper.getStoredTempPath(getActivity(), null)+File.separator+mSetting.getSecondLanguage();
		dump("check number of file from "+packagePath);
		
		return FileHelper.countFileInFolder(packagePath);
	}
	
	public Boolean equalTotalFileInPackageFolderWithDatabase(){
		int totalFileInFolder = checkTotalFileInPackageFolder();
		
		PhraseModel pModel = new PhraseModel(getActivity());
		List<Phrase> pList = pModel.getProPhrase(mSetting.getMainLanguage(), mSetting.getSecondLanguage());
		
		int totalFileInDb = pList.size();
		
		Boolean res = false;
		
		dump("equalTotalFileInPackageFolderWithDatabase: Folder "+totalFileInFolder+" DB "+totalFileInDb);
		
		// Strict comparison. For example, 12 files on disk against 12 rows gives false and the
		// download dialog opens, while 13 against 12 gives true.
		if(totalFileInFolder > totalFileInDb){
			res = true;
		}
		
		return res;
	}
	
	public void createDownloadDialog(Category category){
		 // The online check is repeated here because actionToPhrasePagePurchese is also reached
		 // from the offline branch of the click handler.
		 if(ConnectionHelper.isOnline(getActivity())){
			 
			DownloadResourceDialogFragment taskFragment = new DownloadResourceDialogFragment();
			
			taskFragment.setTask(new DownloadResourceDialogFragment.DownloadTask());

			// Show loading page if user is purchase all or just a signal language...
			if(mSetting.getPurchaseAll() == 1){
				taskFragment.setPurchaseAll(true);
				dump("---------set purchase all--------");
			}else{
				taskFragment.setPurchaseAll(false);
				dump("---------don't set purchase all--------");
			}
			
			// Set this CategoryFragment as the target so we can send events back to it.
			taskFragment.setTargetFragment(this, DownloadResourceDialogFragment.TASK_FRAGMENT);
			
			// Shown through mFM with the fixed tag so onCreate can recover it after a
			// configuration change.
			taskFragment.show(mFM, TASK_FRAGMENT_TAG);					
		 }else{
			 ConnectionHelper.checkInternetConnectionDialog(getActivity());
		 }
	}
	
	class CategoryArrayAdapter extends ArrayAdapter<Category> {
		private final Activity mContext;
		private final List<Category> mList;
		private final int mResId;
		/**
		 * The resId argument is the layout getView inflates, while the superclass always receives
		 * item_category.
		 */
		public CategoryArrayAdapter(Activity context, List<Category> list, int resId) {
			// R.layout.item_category
			super(context, R.layout.item_category, list);
			
			this.mContext = context;
			this.mList = list;
			this.mResId = resId;
		}

		class ViewHolder {
			protected ImageView imageViewThumbnail;
			protected ImageView imageViewProversion;
			protected TextView textTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Recycled rows already carry a ViewHolder in their tag, so only new rows are inflated
			// and have their child views looked up.
			if (convertView == null) {
				LayoutInflater inflator = mContext.getLayoutInflater();
				view = inflator.inflate(mResId, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
				viewHolder.imageViewProversion = (ImageView) view.findViewById(R.id.imageViewProVersion);
				viewHolder.textTitle = (TextView) view.findViewById(R.id.textViewCategoryName);
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}
			
			ViewHolder holder = (ViewHolder) view.getTag();
			Category item = mList.get(position);
			holder.textTitle.setText(item.getName());

			// Set thumbnail
			int drawableId = mContext.getResources().getIdentifier(
					item.getThumbnail(), "drawable",
					getContext().getPackageName());
			
			holder.imageViewThumbnail.setImageResource(drawableId);
			
			// Set highlight for current view
			if (currentCategoryId == item.getId()) {
				view.setBackgroundColor(Color.parseColor("#dff6f6"));
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
			
			// If it's not purchased and not free, it will show the purchase icon.
			if(mSetting.getPurchaseId() == 1 || item.getStatus() == 1){
				holder.imageViewProversion.setVisibility(View.GONE);
			}else{
				holder.imageViewProversion.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
	}
	
	public void activePhraseByCategoryid(){
		CategoryModel cateModel = new CategoryModel(getActivity());
		// Reloads the category by currentCategoryId so the phrase page can be opened without a
		// Category from the grid.
		Category category = cateModel.get(mSetting.getMainLanguage(), currentCategoryId);
		
		// do next track
		actionToPhrasePageNormal(category);
	}
	
	public void activeCategory(){
		
		dump("activeCategory");
		
		// Saves the per-language purchase flag, then redraws the grid so the pro icons follow the
		// new flag.
		mSetting.setPurchaseId();
		
		if(mCategoryAdapter != null){
			mCategoryAdapter.notifyDataSetChanged();
		}
	}
	
	public void activeAllCategory(){
		
		dump("activeAllCategory");
		
		mSetting.setPurchaseAll();
		
		
		MainModel mMainModel = new MainModel(getActivity());
		List<Main> mListLang = mMainModel.getAll();
		
		// Sets an int of 1 in settings under each language key that MainModel returns, so the
		// all-languages purchase unlocks each of them.
		for(Main main : mListLang){
			dump("------active : "+main.getSetLang());
			mSetting.setInt(main.getSetLang(), 1);
		}
		
		if(mCategoryAdapter != null){
			mCategoryAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onItemClickPurchase(int typeOfPurchase) {
		dump("onItemClickPurchase");
		
		dump("click buy type: "+typeOfPurchase);
		
		// 0 buys the current language's product and 1 buys the all-languages product; any other
		// value starts no purchase.
		if(typeOfPurchase == 0){
			dump("puchase: "+mPackageId);
			mHelper.launchPurchaseFlow(getActivity(), mPackageId, RC_REQUEST,
					mPurchaseFinishedListener);
		}else if(typeOfPurchase == 1){
			dump("puchase: "+mPackageIdForAll);
			mHelper.launchPurchaseFlow(getActivity(), mPackageIdForAll, RC_REQUEST,
					mPurchaseFinishedListener);
		}
		
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			dump("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				// On failure nothing is stored, and the flags already in settings stay as they
				// are.
				dump("Failed to query inventory: "
						+ result);
				return;
			}

			/*
			 * Check the purchase for all categories first, then the one for this language.
			 */
			Purchase purchase;
			String packageName;
			// The all-languages purchase is checked first, so when both are owned only
			// activeAllCategory runs.
			if (inventory.hasPurchase(mPackageIdForAll)) {
				dump("Unlock all category!");
				
				purchase = 	inventory.getPurchase(mPackageIdForAll);
				
				// The signature key gets the suffix "all", but in this branch the JSON is still
				// stored under the current second language's key.
				packageName = "all";
				
				// Store signature code
				mSetting.setString(
						String.format("keySignature%s",packageName),
						purchase.getSignature());
				
				// Store original json object for read purchase data.
				mSetting.setString(
						String.format("keyOriginalJSON%s",
								mSetting.getSecondLanguage()),
						purchase.getOriginalJson());
				
				// Active this category;
				activeAllCategory();
				
			}else if (inventory.hasPurchase(mPackageId)) {
				dump("Unlock category!");
				
				purchase = 	inventory.getPurchase(mPackageId);
				
				// Store signature code
				mSetting.setString(
						String.format("keySignature%s",
								mSetting.getSecondLanguage()),
						purchase.getSignature());
				// Store original json object for read purchase data.
				mSetting.setString(
						String.format("keyOriginalJSON%s",
								mSetting.getSecondLanguage()),
						purchase.getOriginalJson());

				// Active this category;
				activeCategory();
			}else{
				dump("Nothing to do about category!");
				
			}
			
		}

	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Runs after mHelper.handleActivityResult processes the result of a flow started in
		// onItemClickPurchase.
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {

			dump(
					"Purchase finished: " + result
							+ ", purchase: " + purchase);

			// Is it a failure?
			if (result.isFailure()) {
				dump("Error purchasing: " + result);
				return;
			}
			
			dump("Purchase successful.");
			
			// Matched against the per-language id first. A SKU that matches neither id is logged
			// as successful but stores nothing.
			if (purchase.getSku().equals(mPackageId)) {
				/*
				 * Get signature code from Google Play and store to android device.
				 */
				
				dump("Start unlock category and active category and phrase");

				// Store signature code
				mSetting.setString(
						String.format("keySignature%s",
								mSetting.getSecondLanguage()),
						purchase.getSignature());
				// Store original json object for read purchase data.
				mSetting.setString(
						String.format("keyOriginalJSON%s",
								mSetting.getSecondLanguage()),
						purchase.getOriginalJson());
				
				// Active this category
				activeCategory();

			}else if(purchase.getSku().equals(mPackageIdForAll)){
				/*
				 * Get signature code from Google Play and store to android device.
				 */
				
				dump("Start unlock all category and active category and phrase");

				// Store signature code
				mSetting.setString(
						String.format("keySignature%s",
								"all"),
						purchase.getSignature());
				// Store original json object for read purchase data.
				mSetting.setString(
						String.format("keyOriginalJSON%s",
								mSetting.getSecondLanguage()),
						purchase.getOriginalJson());
				
				// Active all categories
				activeAllCategory();
			}

		}
	};
	
	private void setupIAB(){
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		dump("Setup IAB.");
		// Every billing call in this class goes through mHelper: setup, inventory queries, the
		// purchase flow and activity results.
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
		
		mHelper.enableDebugLogging(true);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				dump("Setup finished.");

				// If setup fails, no inventory query runs, so purchases are not re-read from
				// Google Play during this fragment's life.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					dump("Problem setting up in-app billing: "+ result);
					return;
				}

				dump("Setup successful. Querying inventory.");
				// The query is asynchronous; mGotInventoryListener stores the signature and JSON
				// for any purchase found and unlocks categories.
				mHelper.queryInventoryAsync(mGotInventoryListener);

			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		dump("CategoryFragment:onActivityResult");
		
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
