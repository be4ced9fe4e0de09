/*
 * Robolectric tests of the phrase screen that the learn screen opens for one category. setUp
 * stores "french" as the second language and installs a media info provider that accepts every
 * sound and records each data source in played. open passes the category id under
 * "currentCategoryKey", the extra the learn screen sets; row and page read the list and pager
 * views for one phrase. The tests cover how the list and pager follow each other, playing sounds,
 * the favorite star, the copy menu, and the search box across back presses and recreation.
 */
package com.galdelin.apps.tapandsay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galdelin.apps.tapandsay.HomeScreenTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.model.PhraseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseScreenTest {
	List<DataSource> played;

	@Before
	public void setUp() {
		new SettingHelper(RuntimeEnvironment.getApplication()).setSecondLanguage("french");
		// Installed before every test so that each MediaPlayer data source is accepted and logged
		// in the order it is set.
		played = recordSounds();
	}

	/** Lets Robolectric's MediaPlayer play any sound, and lists the sources it is given. */
	static List<DataSource> recordSounds() {
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				// Each sound lasts 500 ms and is ready at once, so a one-second idle is long
				// enough for it to complete.
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		return played;
	}

	/**
	 * Category 0 gives the favorites list, and real categories use their own ids, such as 1 for
	 * Greetings.
	 */
	static ActivityController<PhraseFragmentActivity> open(int category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhraseFragmentActivity.class)
				.putExtra("currentCategoryKey", category);
		ActivityController<PhraseFragmentActivity> controller = Robolectric.buildActivity(PhraseFragmentActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static PhraseFragment phrases(PhraseFragmentActivity activity) {
		return (PhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.listFragment);
	}

	static View row(PhraseFragmentActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.ListViewPhrase);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The pager's child order need not match item order, so the page is found by its phrase text.
	 * It fails when the page for that position is not currently built.
	 */
	static View page(PhraseFragmentActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerControl);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text(page, R.id.textViewPhrase).equals(phrases(activity).mListPhrase.get(position).getTitle()))
				return page;
		}
		throw new AssertionError("no page " + position);
	}

	@Test
	public void categoryListsPhrasesAndPlayerFollowsRow() {
		PhraseFragmentActivity activity = open(1).get();
		assertEquals("French", text(activity.getWindow().getDecorView(), R.id.textViewSecondLanguageTitle));
		ListView list = (ListView) activity.findViewById(R.id.ListViewPhrase);
		// Greetings holds two phrases, "Hello" then "Thank you".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Thank you", text(row(activity, 1), R.id.textViewPhraseTitle));

		View first = page(activity, 0);
		assertEquals("Hello", text(first, R.id.textViewPhrase));
		assertEquals("bohn-ZHOOR", text(first, R.id.textViewPhraseTransP));
		// The page shows the title, then the spoken form, then the French text.
		assertEquals("Bonjour", text(first, R.id.textViewPhraseTransN));

		// Clicking a row moves the pager to the same item, and moving the pager back sets
		// mCurrentIndex to 0.
		list.performItemClick(row(activity, 1), 1, 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerControl);
		assertEquals(1, pager.getCurrentItem());

		pager.setCurrentItem(0);
		assertEquals(0, phrases(activity).mCurrentIndex);
	}

	@Test
	public void tappingRowOrPagePlaysItsSound() {
		PhraseFragmentActivity activity = open(1).get();
		ListView list = (ListView) activity.findViewById(R.id.ListViewPhrase);
		list.performItemClick(row(activity, 1), 1, 1);
		PhraseFragment fragment = phrases(activity);
		// A row click starts a player right away.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(fragment.mMediaPlayer).getState());

		View page = page(activity, 0);
		Button play = (Button) page.findViewById(R.id.buttonPlay);
		// Tapping the page selects its play button while its sound plays. After 1 second, past the
		// 500 ms length, completion runs stopMedia and clears the selection.
		page.findViewById(R.id.wrapper).performClick();
		assertTrue(play.isSelected());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(play.isSelected());
		// One source from the row click and one from the page tap.
		assertEquals(2, played.size());
	}

	@Test
	public void starTogglesFavoriteAndFavoritesListFollows() {
		PhraseFragmentActivity activity = open(1).get();
		View star = row(activity, 0).findViewById(R.id.imageViewFavorite);
		// The star sets phrase 1's favorite flag for French to 1 and swaps to the active icon.
		star.performClick();
		assertEquals(1, new PhraseModel(activity).getFavorite("french", 1));
		assertEquals(R.drawable.ic_favorite_active, shadowOf(star.getBackground()).getCreatedFromResId());

		// Category 0 lists favorites, so it now holds only "Hello".
		PhraseFragmentActivity favorites = open(0).get();
		ListView list = (ListView) favorites.findViewById(R.id.ListViewPhrase);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hello", text(row(favorites, 0), R.id.textViewPhraseTitle));

		// Unstarring in the favorites list clears the flag and removes the row at once.
		row(favorites, 0).findViewById(R.id.imageViewFavorite).performClick();
		assertEquals(0, new PhraseModel(activity).getFavorite("french", 1));
		assertEquals(0, ((ListView) favorites.findViewById(R.id.ListViewPhrase)).getAdapter().getCount());
	}

	@Test
	public void longPressOnPageCopiesPickedText() {
		PhraseFragmentActivity activity = open(1).get();
		// A long press on the page opens the three-item copy menu; item 2 is the French text
		// "Bonjour", which should land on the clipboard.
		page(activity, 0).findViewById(R.id.wrapper).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(2);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void searchBoxTogglesSearchesAndBackClosesIt() {
		PhraseFragmentActivity activity = open(1).get();
		View box = activity.findViewById(R.id.searchBox);
		// The search box stays hidden until the search button shows it.
		assertEquals(View.GONE, box.getVisibility());
		activity.findViewById(R.id.buttonSearch).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());

		EditText field = (EditText) activity.findViewById(R.id.editText1);
		field.setText("than");
		// A search should hide the box again and leave only the matching "Thank you".
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, box.getVisibility());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < phrases(activity).mListPhrase.size(); i++)
			titles.add(phrases(activity).mListPhrase.get(i).getTitle());
		assertEquals("[Thank you]", titles.toString());
		// With the current second language marked bought, a search for "much" should return "How
		// much is it?" first.
		new SettingHelper(activity).setPurchaseId();
		field.setText("much");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("How much is it?", phrases(activity).mListPhrase.get(0).getTitle());

		activity.findViewById(R.id.buttonSearch).performClick();
		// The first back press closes the open search box without finishing the activity; only the
		// second one finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchBoxAndQuerySurviveRecreation() {
		ActivityController<PhraseFragmentActivity> controller = open(1);
		controller.get().findViewById(R.id.buttonSearch).performClick();
		// An open search box must still be open after recreation.
		controller.recreate();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.searchBox).getVisibility());

		EditText field = (EditText) controller.get().findViewById(R.id.editText1);
		field.setText("than");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		// After a search and a recreation, the box stays hidden and the query and its single
		// result are restored.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		PhraseFragmentActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.searchBox).getVisibility());
		assertEquals("than", phrases(activity).query);
		assertEquals(1, phrases(activity).mListPhrase.size());
	}
}
