/*
 * Robolectric tests of the learn screen with French as the second language: the title bar, the
 * category grid, the two-pane large layout, buying, restoring a purchase and downloading the
 * bought sound pack. setUp clears IabHelper's test state and stores "french" before any activity
 * is built, because the screen reads the second language from the settings. Purchase tests set the
 * store's answer through IabHelper's test methods and then check the settings keys the app writes.
 * The download test serves a zip built in memory by pack from a local HTTP server and waits on the
 * fragment's task and unzip thread through finishDownload. It then reuses PhraseScreenTest's
 * helpers to check that the phrase sound is played from the unzipped file.
 */
package com.galdelin.apps.tapandsay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galdelin.apps.tapandsay.helper.ScreenHelper;
import com.galdelin.apps.tapandsay.helper.SettingHelper;
import com.galdelin.apps.tapandsay.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LearnScreenTest {
	/**
	 * Product ids of the French language and of the all-languages purchase; the tests look for
	 * them in the stored receipt JSON.
	 */
	static final String SKU = "com.galdelin.apps.tapandsay.french";
	static final String SKU_ALL = "com.galdelin.apps.tapandsay.all";
	/**
	 * Grid position of Shopping: Favorites sits at 0 ahead of the categories, so Shopping is 3,
	 * and it is the only locked one.
	 */
	static final int SHOPPING = 3;

	SettingHelper setting;

	@Before
	public void setUp() {
		// Clears what earlier tests set through IabHelper's test methods, such as a price or a
		// bought product, so that each test starts from an unpaid store.
		IabHelper.resetForTest();
		setting = new SettingHelper(RuntimeEnvironment.getApplication());
		setting.setSecondLanguage("french");
	}

	/**
	 * Returns the controller rather than the activity so that tests can recreate the activity.
	 */
	static ActivityController<LearnFragmentActivity> learn() {
		ActivityController<LearnFragmentActivity> controller = Robolectric.buildActivity(LearnFragmentActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static CategoryFragment categories(LearnFragmentActivity activity) {
		return (CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.listFragment);
	}

	static AdapterView<?> grid(LearnFragmentActivity activity) {
		return (AdapterView<?>) activity.findViewById(R.id.gridViewCategory);
	}

	static void tap(LearnFragmentActivity activity, int position) {
		HomeScreenTest.click(grid(activity), position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A category counts as locked when its pro badge is visible in the item view built by the
	 * adapter.
	 */
	static boolean locked(LearnFragmentActivity activity, int position) {
		View item = grid(activity).getAdapter().getView(position, null, grid(activity));
		return item.findViewById(R.id.imageViewProVersion).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns null when no fragment with that tag was added, which the offline test relies on to
	 * prove no purchase dialog was opened.
	 */
	static Dialog dialog(LearnFragmentActivity activity, String tag) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : fragment.getDialog();
	}

	@Test
	public void barAndCategoriesWithFavoritesFirst() {
		LearnFragmentActivity activity = learn().get();
		View bar = activity.getWindow().getDecorView();
		assertEquals("French", HomeScreenTest.text(bar, R.id.textViewSecondLanguageTitle));
		assertEquals(R.drawable.flag_french, HomeScreenTest.imageOf(bar, R.id.imageViewFlag));
		String[] names = { "Favorites", "Greetings", "Eating", "Shopping" };
		int[] thumbnails = { R.drawable.ic_favorite, R.drawable.ic_greeting, R.drawable.ic_eating, R.drawable.ic_shopping };
		assertEquals(names.length, grid(activity).getAdapter().getCount());
		// The grid uses two columns, and ScreenHelper's metrics must report the same width as the
		// activity's display.
		assertEquals(2, ((GridView) grid(activity)).getNumColumns());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ScreenHelper.getMetrics().widthPixels);
		for (int i = 0; i < names.length; i++) {
			View item = grid(activity).getAdapter().getView(i, null, grid(activity));
			assertEquals(names[i], HomeScreenTest.text(item, R.id.textViewCategoryName));
			assertEquals(thumbnails[i], HomeScreenTest.imageOf(item, R.id.imageViewThumbnail));
			// Only position 3, Shopping, may show the badge; the other three must not.
			assertEquals(i == SHOPPING, locked(activity, i));
		}
	}

	@Test
	public void freeCategoryOnPhoneOpensPhraseScreenAndSurvivesRecreation() {
		ActivityController<LearnFragmentActivity> controller = learn();
		tap(controller.get(), 1);
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(PhraseFragmentActivity.class.getName(), started.getComponent().getClassName());
		// The started intent carries the tapped category's id under "currentCategoryKey";
		// Greetings at position 1 has id 1.
		assertEquals(1, started.getIntExtra("currentCategoryKey", -1));

		// Recreation destroys and rebuilds the activity, so currentCategoryId must come back from
		// saved state rather than from the tap.
		controller.recreate();
		assertEquals(1, categories(controller.get()).currentCategoryId);
	}

	/**
	 * The large qualifier selects the layout with a detail pane, and native graphics lets text be
	 * measured for the line counts.
	 */
	@Test
	@Config(qualifiers = "large")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void largeScreenFillsDetailPaneAndSearchesFromItsField() {
		LearnFragmentActivity activity = learn().get();
		for (int i = 0; i < grid(activity).getChildCount(); i++)
			assertEquals(1, ((TextView) grid(activity).getChildAt(i).findViewById(R.id.textViewCategoryName)).getLineCount());
		PhraseFragment detail = (PhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailFragment);
		// Before any tap the detail pane already shows the first real category, whose first phrase
		// is "Hello".
		assertEquals("Hello", detail.mListPhrase.get(0).getTitle());

		// On a large screen a tap replaces the detail fragment instead of starting an activity, so
		// the fragment is looked up again after it.
		tap(activity, 2);
		detail = (PhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailFragment);
		assertEquals(2, detail.currentCategoryId);
		assertEquals("Enjoy your meal", detail.mListPhrase.get(0).getTitle());

		EditText field = (EditText) activity.findViewById(R.id.editText1);
		field.setText("deli");
		// Searching from the field should put only matching phrases in the detail pane, keep the
		// query on the category fragment and clear the field.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		detail = (PhraseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detailFragment);
		assertEquals(1, detail.mListPhrase.size());
		assertEquals("Delicious", detail.mListPhrase.get(0).getTitle());
		assertEquals("deli", categories(activity).query);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void lockedCategoryOnUnpaidStoreOffersPurchaseAndUnlocksNothing() {
		// The store price is set before the tap so that the dialog's description can append it
		// after "Unlock french".
		IabHelper.setPriceForTest(SKU, "€0.99");
		LearnFragmentActivity activity = learn().get();
		tap(activity, SHOPPING);
		Dialog purchase = dialog(activity, "purchasedialog");
		assertEquals("Unlock french €0.99", HomeScreenTest.text(purchase.getWindow().getDecorView(), R.id.textviewDescription));
		Button buy = (Button) purchase.findViewById(R.id.buttonBuy);
		assertEquals("Unlock french", buy.getText().toString());

		// The store has sold nothing here, so the dialog closes but no purchase flag or signature
		// is written and Shopping stays locked.
		buy.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(purchase.isShowing());
		assertEquals(0, setting.getPurchaseId());
		assertEquals("", setting.getString("keySignaturefrench", ""));
		assertTrue(locked(activity, SHOPPING));
	}

	@Test
	public void lockedCategoryOfflineShowsConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a locked category should show the connection alert and
		// never add the purchase dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		LearnFragmentActivity activity = learn().get();
		tap(activity, SHOPPING);
		assertEquals("Unable to connect to Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(null, dialog(activity, "purchasedialog"));
	}

	/** Opens the locked category's purchase dialog, has the store sell sku, and taps button. */
	static LearnFragmentActivity buy(String sku, int button) {
		// The dialog is opened before the store is told to sell, so the app's startup check for
		// held purchases still finds none.
		LearnFragmentActivity activity = learn().get();
		tap(activity, SHOPPING);
		IabHelper.setBoughtForTest(sku);
		dialog(activity, "purchasedialog").findViewById(button).performClick();
		return activity;
	}

	@Test
	public void boughtLanguageStoresReceiptAndUnlocks() {
		LearnFragmentActivity activity = buy(SKU, R.id.buttonBuy);
		// A French purchase stores its signature and receipt JSON under keys ending in the
		// language name, and sets only the flag stored under "french".
		assertTrue(setting.getString("keySignaturefrench", "").length() > 0);
		assertTrue(setting.getString("keyOriginalJSONfrench", "").contains(SKU));
		assertEquals(1, setting.getPurchaseId());
		assertEquals(0, setting.getPurchaseAll());
		assertFalse(locked(activity, SHOPPING));
		// The purchase flag is read under the current second language's name, so switching to
		// Spanish must read 0.
		setting.setSecondLanguage("spanish");
		assertEquals(0, setting.getPurchaseId());
	}

	@Test
	public void boughtAllUnlocksEveryLanguage() {
		LearnFragmentActivity activity = buy(SKU_ALL, R.id.buttonBuyAll);
		// The all-languages signature goes under "keySignatureall", while the receipt JSON is
		// still stored under the current language's key.
		assertTrue(setting.getString("keySignatureall", "").length() > 0);
		assertTrue(setting.getString("keyOriginalJSONfrench", "").contains(SKU_ALL));
		assertEquals(1, setting.getPurchaseAll());
		// After buying all, the flag stored under each language's own name must read 1.
		for (String language : new String[] { "english", "french", "spanish" }) {
			setting.setSecondLanguage(language);
			assertEquals(1, setting.getPurchaseId());
		}
		assertFalse(locked(activity, SHOPPING));
	}

	@Test
	public void startRestoresPurchaseTheStoreHolds() {
		// The store holds the purchase before the activity starts, so the check made at startup
		// must store it and unlock Shopping.
		IabHelper.setBoughtForTest(SKU);
		LearnFragmentActivity activity = learn().get();
		assertEquals(1, setting.getPurchaseId());
		assertTrue(setting.getString("keySignaturefrench", "").length() > 0);
		assertFalse(locked(activity, SHOPPING));
	}

	/**
	 * Builds a zip in memory. Names ending in "/" are directory entries with no data, and every
	 * other entry holds its own name as bytes; "french/1.wav", for example, holds 12 bytes.
	 */
	static byte[] pack(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			if (!entry.endsWith("/"))
				zip.write(entry.getBytes());
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Taps the bought locked category, which opens the download dialog. */
	static DownloadResourceDialogFragment openDownload(LearnFragmentActivity activity) {
		tap(activity, SHOPPING);
		return (DownloadResourceDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadtask");
	}

	/** Waits until the download task has finished and any unzip it started has reported. */
	static void finishDownload(DownloadResourceDialogFragment download) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 seconds, while mTask is set, idling the looper
		// each time so the task's main-thread callbacks can run.
		for (int i = 0; i < 500 && download.mTask != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Unzipping runs on its own thread, so the test waits up to 5 seconds for it and then
		// idles again to deliver its report.
		download.mThreadUnzip.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedDownloadSaysSoAndKeepsTheDialog() throws Exception {
		IabHelper.setBoughtForTest(SKU);
		DownloadResourceDialogFragment download = openDownload(learn().get());
		// An empty link makes the download fail; the dialog should stay open and say so.
		DownloadResourceDialogFragment.downloadLink = "";
		download.makeDownloadProcess();
		finishDownload(download);
		assertTrue(download.getDialog().isShowing());
		assertEquals("Download failed", download.mTextViewProgress.getText().toString());
	}

	@Test
	public void boughtPackDownloadsUnzipsAndCategoryThenPlaysItsSounds() throws Exception {
		// The pack holds a french directory and six wav files, the layout playSound expects for
		// bought phrases.
		final byte[] zip = pack("french/", "french/1.wav", "french/2.wav", "french/3.wav", "french/4.wav", "french/5.wav", "french/6.wav");
		// Port 0 lets the system pick a free port, which the download link below reads back from
		// the server address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The response length is the zip size, so the reported progress can reach exactly
				// 100.
				exchange.sendResponseHeaders(200, zip.length);
				exchange.getResponseBody().write(zip);
				exchange.close();
			}
		});
		server.start();
		IabHelper.setBoughtForTest(SKU);
		LearnFragmentActivity activity = learn().get();
		try {
			DownloadResourceDialogFragment download = openDownload(activity);
			Dialog dialog = download.getDialog();
			// The download button and progress bar must be laid out with nonzero width.
			assertTrue(dialog.findViewById(R.id.buttonDownload).getWidth() > 0 && download.mProgressBar.getWidth() > 0);
			DownloadResourceDialogFragment.downloadLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/french.zip";
			download.makeDownloadProcess();
			// A second call while the first is still running must still end with the dialog closed
			// and progress at 100.
			download.makeDownloadProcess();
			finishDownload(download);
			assertFalse(dialog.isShowing());
			assertEquals(100, download.mProgressBar.getProgress());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port bound for
			// later tests.
			server.stop(0);
		}
		// The unzip is expected to write the sounds under the app's external files folder, keeping
		// the zip's paths.
		File sound = new File(activity.getExternalFilesDir(null), "french/5.wav");
		assertTrue(sound.exists());

		// With the sounds present, the same tap now opens the phrase screen for Shopping instead
		// of the download dialog.
		tap(activity, SHOPPING);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SHOPPING, started.getIntExtra("currentCategoryKey", -1));
		List<DataSource> played = PhraseScreenTest.recordSounds();
		PhraseFragmentActivity phrases = PhraseScreenTest.open(SHOPPING).get();
		HomeScreenTest.click((AdapterView<?>) phrases.findViewById(R.id.ListViewPhrase), 0);
		// Tapping the first phrase should give the player the unzipped file's path, as playSound's
		// branch for bought phrases does.
		assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), played.get(0));
	}
}
