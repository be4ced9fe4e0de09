/*
 * Robolectric tests of the home screen and the screens and dialogs it opens. Each test builds
 * MainFragmentActivity through home(), which drains the main looper so posted work has run before
 * any view is read. The helpers click, text, imageOf and assertHome read views by id and compare
 * them with expected names and drawable resource ids. The expected names and drawables come from
 * the default English main language, or from French after the language dialog changes it. The
 * language dialog and information page tests use Robolectric's native graphics mode, so their
 * views are really drawn and their pixel colors can be checked.
 */
package com.galdelin.apps.tapandsay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.model.LanguageModel;
import com.galdelin.apps.tapandsay.widget.LanguageChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/**
 * The home screen, as README's start command opens it, and what it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * setup() runs create, start and resume, but work they post to the main thread waits in the
	 * looper. Idling it here lets that work fill the title and the shelf before a test reads them.
	 */
	static MainFragmentActivity home() {
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Builds the item view straight from the adapter and passes position as both position and id,
	 * so a listener reading either gets the same number without any layout or touch.
	 */
	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow records which resource the drawable was created from, so a test can compare it
	 * with an R.drawable id.
	 */
	static int imageOf(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Checks the title text and language image in the decor view, then that the shelf has exactly
	 * as many books as given, each with the given name in that order and some image set.
	 */
	static void assertHome(MainFragmentActivity activity, String title, int image, String... books) {
		assertEquals(title, text(activity.getWindow().getDecorView(), R.id.textViewCurrentLanguage));
		assertEquals(image, imageOf(activity.getWindow().getDecorView(), R.id.imageViewLanguage));
		AdapterView<?> shelf = (AdapterView<?>) activity.findViewById(R.id.gridViewBook);
		assertEquals(books.length, shelf.getAdapter().getCount());
		for (int i = 0; i < books.length; i++) {
			View book = shelf.getAdapter().getView(i, null, shelf);
			assertEquals(books[i], text(book, R.id.textViewBookName));
			assertTrue(imageOf(book, R.id.imageViewBook) != 0);
		}
	}

	@Test
	public void homeShowsMainLanguageAndABookPerOtherLanguage() {
		MainFragmentActivity activity = home();
		// With no stored setting the main language is English, and the shelf lists each other
		// language in order: French at 0, Spanish at 1.
		assertHome(activity, "English", R.drawable.lang_english, "French", "Spanish");
		View book = ((AdapterView<?>) activity.findViewById(R.id.gridViewBook)).getAdapter().getView(0, null, null);
		assertEquals(R.drawable.book_french, imageOf(book, R.id.imageViewBook));
	}

	/**
	 * True only when all three channels exceed 200; white (255, 255, 255) passes, mid grey (128,
	 * 128, 128) fails.
	 */
	static boolean light(int color) {
		return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void languageDialogChangesMainLanguageOrClosesUnchanged() {
		MainFragmentActivity activity = home();
		activity.findViewById(R.id.imageViewLanguage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		// A touch at (-100, -100) lies outside the dialog window, so the dialog should close as if
		// cancelled and leave the main language at its "english" default.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("english", new SettingHelper(activity).getMainLanguage());

		activity.findViewById(R.id.imageViewLanguage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView languages = (ListView) dialog.findViewById(R.id.listViewLanguage);
		assertEquals(3, languages.getAdapter().getCount());
		// Reads the color the first row's name is drawn in and expects a light one.
		assertTrue(light(((TextView) languages.getChildAt(0).findViewById(R.id.textViewLanguageName)).getCurrentTextColor()));
		// Row 1 is French. Picking it should close the dialog, store "french" and redraw the home
		// screen with French names for the other languages.
		click(languages, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("french", new SettingHelper(activity).getMainLanguage());
		assertHome(activity, "Français", R.drawable.lang_french, "Anglais", "Espagnol");
	}

	@Test
	public void bookStoresSecondLanguageAndOpensLearnScreen() {
		MainFragmentActivity activity = home();
		// On the English home screen position 1 is the Spanish book, so "spanish" must be stored
		// before the learn screen is started.
		click((AdapterView<?>) activity.findViewById(R.id.gridViewBook), 1);
		assertEquals("spanish", new SettingHelper(activity).getSecondLanguage());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LearnFragmentActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void informationPageShowsVersionAndYearAndCloses() {
		MainFragmentActivity activity = home();
		View button = activity.findViewById(R.id.imageViewInfomation);
		// Draws the information button into a bitmap and counts light pixels along its middle row.
		// More than four means something light, such as a word, is drawn across it.
		Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		int word = 0;
		for (int x = 0; x < drawn.getWidth(); x++)
			word += light(drawn.getPixel(x, drawn.getHeight() / 2)) ? 1 : 0;
		assertTrue(word > 4);
		button.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		InformationFragmentActivity info = Robolectric.buildActivity(InformationFragmentActivity.class, started).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webViewInformation);
		// The page URL carries the version code and the current year as query parameters, so the
		// expected year is read from the clock when the test runs.
		assertEquals("file:///android_asset/html/infomation.html?versionCode=1.0&year="
				+ Calendar.getInstance().get(Calendar.YEAR), shadowOf(web).getLastLoadedUrl());
		info.findViewById(R.id.buttonClose).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void testActivityAnswersViolet() {
		// The fully qualified name is needed because the imported JUnit Test annotation hides the
		// app's class of the same name.
		com.galdelin.apps.tapandsay.Test activity = Robolectric.buildActivity(com.galdelin.apps.tapandsay.Test.class).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Violet!", shadowOf(activity).getResultIntent().getAction());
	}

	@Test
	public void languageChoiceDialogShowsItsLayoutWithoutTitle() {
		LanguageChoiceDialog dialog = new LanguageChoiceDialog(home());
		dialog.show();
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ListView);
		// The adapter is an inner class, so it is built through the dialog instance. Its first row
		// for the list LanguageModel returns for ("english", 1) should read "French".
		View row = dialog.new LanguageArrayAdapter(dialog.getContext(), new LanguageModel(dialog.getContext()).get("english", 1))
				.getView(0, null, content);
		assertEquals("French", text(row, R.id.textViewLanguageName));
	}
}
