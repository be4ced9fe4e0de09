/*
 * Shows the phrases of one category, or the results of a text search, as a list above a swipe
 * pager of phrase cards, and keeps the two in step. setPhraseData fills the shared mListPhrase
 * from PhraseModel, and it must run before onCreateView because both adapters read that list.
 * mCurrentIndex links them: tapping a row moves the pager and plays the phrase, and swiping the
 * pager re-highlights the row. Category and query are kept in saved state, and the fragment
 * instance is retained.
 */
package com.galdelin.apps.tapandsay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.model.Phrase;
import com.galdelin.apps.tapandsay.model.PhraseModel;

import java.util.List;

public class PhraseFragment extends BaseFragment {
	/**
	 * Category to list; 0 is handled as the favorites category, and -1 comes from a search with no
	 * category.
	 */
	public int currentCategoryId;

	/**
	 * Search text; null or empty selects category mode in setPhraseData.
	 */
	public String query;

	/**
	 * Position shared by list highlight and pager page; both listeners write it.
	 */
	public int mCurrentIndex = 0;

	/**
	 * Clears the list adapter and drops the view and adapter references so the retained instance
	 * does not hold them.
	 */
	@Override
	public void onDestroy() {
		if (mPhraseAdapter != null) {
			mPhraseAdapter.clear();
			mPhraseAdapter = null;
		}
		if (mPlayerAdapter != null)
			mPlayerAdapter = null;
		if (mViewPagerPlayer != null)
			mViewPagerPlayer = null;
		if (mListViewPhrase != null)
			mListViewPhrase = null;

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps this instance and its loaded list across configuration changes, so onCreate does
		// not run again for those.
		setRetainInstance(true);

		if (savedInstanceState != null) {
			// These keys match the intent extra used by the activity and the ones written in
			// onSaveInstanceState.
			currentCategoryId = savedInstanceState
					.getInt("currentCategoryKey");
			query = savedInstanceState.getString("currentQueryKey");
		}
		setPhraseData();
	}

	public void setPhraseData() {
		PhraseModel phraseModel = new PhraseModel(getActivity());
		// Null or empty query loads the category list; any other text runs a search, which passes
		// version 2 when the purchase id is 1 and version 1 otherwise.
		if (query == null || query.equalsIgnoreCase("")) {
			mListPhrase = phraseModel.get(mSetting.getMainLanguage(),
					mSetting.getSecondLanguage(), currentCategoryId);
		} else {

			int version = 1;
			if (mSetting.getPurchaseId() == 1)
				version = 2;
			mListPhrase = phraseModel.search(mSetting.getMainLanguage(),
					mSetting.getSecondLanguage(), query, version);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phrase_list, container,
				false);

		setupHint(view);
		setupPhraseList(view);
		setupPlayer(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void setupHint(View container) {
		TextView mTextHint = (TextView) container
				.findViewById(R.id.textViewHintText);
		if (mTextHint != null) {
			// Category 0 gets the favorites hint; every other id, including -1 for search, gets
			// the search hint.
			if (currentCategoryId == 0) {
				mTextHint.setText(R.string.hint_favorite);
			} else {
				mTextHint.setText(R.string.hint_search);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentCategoryKey", currentCategoryId);
		outState.putString("currentQueryKey", query);
		super.onSaveInstanceState(outState);
	}

	// ################################ Phrase List ###################################
	private void setupPhraseList(View container) {
		mListViewPhrase = (ListView) container
				.findViewById(R.id.ListViewPhrase);
		mPhraseAdapter = new PhraseArrayAdapter(this, R.layout.row_phrase,
				mListPhrase);

		mListViewPhrase.setAdapter(mPhraseAdapter);

		mListViewPhrase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Stores the index before moving the pager, so the page-change callback finds the
				// same value.
				mCurrentIndex = position;

				mViewPagerPlayer.setCurrentItem(mCurrentIndex, true);

				Phrase mPhrase = mListPhrase.get(position);

				stopMedia();

				playSound(mPhrase.getVoice(), mPhrase.getStatus(), null);
			}
		});

	}

	ListView mListViewPhrase;
	List<Phrase> mListPhrase;
	PhraseArrayAdapter mPhraseAdapter;

	private class PhraseArrayAdapter extends ArrayAdapter<Phrase> {
		public final PhraseFragment mFragment;

		public List<Phrase> mPhraseList;

		public PhraseArrayAdapter(PhraseFragment fragment, int textViewResourceId,
				List<Phrase> list) {
			super(fragment.getActivity(), textViewResourceId, list);
			mFragment = fragment;
			mPhraseList = list;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View rowView = convertView;

			// Recycle Pattern
			if (rowView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rowView = inflater.inflate(R.layout.row_phrase, null);
				// configure view viewHolder
				viewHolder = new ViewHolder();
				viewHolder.imageViewFavorite = (ImageView) rowView
						.findViewById(R.id.imageViewFavorite);
				viewHolder.textTitle = (TextView) rowView
						.findViewById(R.id.textViewPhraseTitle);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			// Guards against a row position beyond the adapter's current list.
			if (position < mPhraseList.size()) {
				final Phrase item = mPhraseList.get(position);

				// Only the row equal to mCurrentIndex is tinted, so the adapter has to be notified
				// whenever the index changes.
				if (position == mCurrentIndex) {
					rowView.setBackgroundColor(Color.parseColor("#dff6f6"));
				} else {
					rowView.setBackgroundColor(Color.TRANSPARENT);
				}

				viewHolder.textTitle.setText(item.getTitle());
				setDisplayFavorite(viewHolder.imageViewFavorite,
						item.getFavorite());

				viewHolder.imageViewFavorite
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PhraseModel phraseModel = new PhraseModel(getActivity());
								// Reads the stored favorite flag rather than the item's field,
								// then flips it: 1 becomes 0, any other value becomes 1.
								int currentFavorite = phraseModel.getFavorite(
										mSetting.getSecondLanguage(), item.getId());
								int newFavorite;
								if (currentFavorite == 1) {
									newFavorite = 0;
								} else {
									newFavorite = 1;
								}
								phraseModel.updateFavorite(mSetting.getSecondLanguage(),
										item.getId(), newFavorite);
								// Reloads mListPhrase as a new list, so the adapters must be
								// pointed at it or notified below.
								setPhraseData();

								// If current category is Favorite then update
								if (currentCategoryId == 0) {
									mPlayerAdapter.notifyDataSetChanged();
									mPhraseAdapter = new PhraseArrayAdapter(PhraseFragment.this, R.layout.row_phrase, mListPhrase);
									mListViewPhrase.setAdapter(mPhraseAdapter);
								} else {
									// Outside favorites the rows stay the same; the adapter takes
									// the reloaded list, the tapped row becomes current and its
									// icon is set at once.
									mPhraseList = mFragment.mListPhrase;
									mPhraseAdapter.notifyDataSetChanged();
									mPhraseAdapter.notifyDataSetInvalidated();
									mCurrentIndex = position;
									mViewPagerPlayer.setCurrentItem(mCurrentIndex, true);
									setDisplayFavorite(viewHolder.imageViewFavorite, newFavorite);
								}

							}

						});
			}

			return rowView;
		}

		private void setDisplayFavorite(ImageView favIcon, int status) {
			if (status == 1) {
				favIcon.setBackgroundResource(R.drawable.ic_favorite_active);
			} else {
				favIcon.setBackgroundResource(R.drawable.ic_favorite_inactive);
			}
		}

		class ViewHolder {
			protected TextView textTitle;
			protected ImageView imageViewFavorite;
		}
	}

	// ############################ Player (Swipe View Pager)
	// ############
	ViewPager mViewPagerPlayer;
	PlayerAdapter mPlayerAdapter;

	private void setupPlayer(View container) {
		mViewPagerPlayer = (ViewPager) container
				.findViewById(R.id.viewPagerControl);

		mPlayerAdapter = new PlayerAdapter();
		mViewPagerPlayer.setAdapter(mPlayerAdapter);
		mViewPagerPlayer.setOnPageChangeListener(eventHandlerOnPageChangeListener());
	}

	private ViewPager.OnPageChangeListener eventHandlerOnPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentIndex = position;
				mPhraseAdapter.notifyDataSetChanged();
			}
		};
	}

	private class PlayerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own inflated view.
			return view.equals(object);
		}

		@Override
		public int getCount() {
			// Follows whichever list mListPhrase holds now; a reload needs notifyDataSetChanged to
			// change the page count.
			return mListPhrase.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_control, container, false);
			TextView textViewPhrase = (TextView) view
					.findViewById(R.id.textViewPhrase);
			TextView textViewTransP = (TextView) view
					.findViewById(R.id.textViewPhraseTransP);
			TextView textViewTransN = (TextView) view
					.findViewById(R.id.textViewPhraseTransN);
			final LinearLayout wrapper = (LinearLayout) view
					.findViewById(R.id.wrapper);
			final Button buttonPlay = (Button) view.findViewById(R.id.buttonPlay);

			// Each page shows one phrase: title and both translations, with tap to play and
			// long-press to copy.
			final Phrase mPhrase = mListPhrase.get(position);

			textViewPhrase.setText(mPhrase.getTitle());
			textViewTransP.setText(mPhrase.getTransP());
			textViewTransN.setText(mPhrase.getTransN());

			// click to play
			wrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stopMedia();
					playSound(mPhrase.getVoice(), mPhrase.getStatus(), buttonPlay);
				}
			});

			// long click to copy text
			wrapper.setOnLongClickListener(getOnLongClickCopyText(mPhrase
					.getTitle(), mPhrase.getTransP(), mPhrase.getTransN()));

			// The view is added to the container before being returned as the page key.
			container.addView(view, 0);
			return view;
		}

		public View.OnLongClickListener getOnLongClickCopyText(final String title,
				final String transP, final String transN) {
			return new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					createCopyMenu(title, transP, transN);
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			};
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so
			// they pick up a reloaded list.
			return POSITION_NONE;
		}

	}
}
