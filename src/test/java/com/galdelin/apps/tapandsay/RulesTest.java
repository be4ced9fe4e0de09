/*
 * Robolectric runs each test against the application context, so the models read the phrase data
 * their database is seeded with. The ids helper turns a result list into text such as "[1, 2]", so
 * each assertion fixes both which phrases come back and their order. The upgrade test first
 * creates the "tapandsay" database through PhraseModel and then reopens it at version 2 through
 * DBHelper. The unzip test writes its archive into a temporary folder created for that test alone.
 */
package com.galdelin.apps.tapandsay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galdelin.apps.tapandsay.helper.Compress;
import com.galdelin.apps.tapandsay.helper.DBHelper;
import com.galdelin.apps.tapandsay.model.MainModel;
import com.galdelin.apps.tapandsay.model.Phrase;
import com.galdelin.apps.tapandsay.model.PhraseModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the screens rest on: the phrase and language look-ups, the database upgrade and
 * unpacking a downloaded pack.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so archives and
	 * unpacked files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * List.toString gives "[1, 2]" for ids 1 and 2 and "[]" for an empty result, which the
	 * assertions compare as strings.
	 */
	static String ids(List<Phrase> phrases) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Phrase phrase : phrases)
			ids.add(phrase.getId());
		return ids.toString();
	}

	@Test
	public void phrasesFilterByCategoryFavoriteStatusAndText() {
		PhraseModel model = new PhraseModel(RuntimeEnvironment.getApplication());
		assertEquals("[1, 2]", ids(model.get("english", "french", 1)));
		assertEquals("[2]", ids(model.get("english", "french", 1, 1)));
		assertEquals("[]", ids(model.get("english", "french", 0)));
		// Marks phrase 3 in the french table, which the next assertion then finds with 0 as the
		// last argument.
		model.updateFavorite("french", 3, 1);
		assertEquals("[3]", ids(model.get("english", "french", 0)));
		// With the two languages swapped the mark is not found, so the favorite look-up depends on
		// which language comes second.
		assertEquals("[]", ids(model.get("french", "english", 0)));
		assertEquals("[5, 6]", ids(model.getProPhrase("english", "french")));
		// "much" matches phrase 5, one of the two phrases getProPhrase returns, so it appears only
		// when the last argument is 2.
		assertEquals("[]", ids(model.search("english", "french", "much", 1)));
		assertEquals("[5]", ids(model.search("english", "french", "much", 2)));
		// Empty text filters nothing: 1 gives phrases 1 to 4, and 2 adds the pro phrases 5 and 6.
		assertEquals("[1, 2, 3, 4]", ids(model.search("english", "french", "", 1)));
		assertEquals("[1, 2, 3, 4, 5, 6]", ids(model.search("english", "french", "", 2)));
	}

	@Test
	public void mainLanguageMissingFromMainReadsEmpty() {
		// An absent language still yields an object, whose id is null, rather than a null result.
		assertEquals(null, new MainModel(RuntimeEnvironment.getApplication()).get("german").getId());
	}

	@Test
	public void upgradeReloadsSeedTablesAndKeepsFavorites() {
		Context context = RuntimeEnvironment.getApplication();
		new PhraseModel(context).updateFavorite("french", 3, 1);
		// Opening at version 2 the database PhraseModel just created; the favorite set above must
		// survive, and main must hold 3 rows.
		SQLiteDatabase db = new DBHelper(context, "tapandsay", null, 2).getWritableDatabase();
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT favorite FROM french WHERE _id = ?", new String[] { "3" }));
		assertEquals(3, DatabaseUtils.queryNumEntries(db, "main"));
		db.close();
	}

	@Test
	public void unzipWritesFoldersAndFilesAndSkipsEntriesLeavingTheDestination() throws Exception {
		File archive = folder.newFile("pack.zip");
		FileOutputStream out = new FileOutputStream(archive);
		out.write(LearnScreenTest.pack("french/", "french/1.wav", "../outside.wav", "spanish/1.wav"));
		out.close();
		File destination = folder.newFolder("files");

		assertTrue(Compress.unzip(archive, destination.getPath()));
		assertTrue(new File(destination, "french").isDirectory());
		// The length check expects the entry's content to be as long as its name, 12 bytes for
		// "french/1.wav".
		assertEquals("french/1.wav".length(), new File(destination, "french/1.wav").length());
		// "../outside.wav" would land in the folder above the destination, so nothing may appear
		// there.
		assertFalse(new File(folder.getRoot(), "outside.wav").exists());
		// No "spanish/" folder entry comes before this file, so unzip has to create the parent
		// folder itself.
		assertTrue(new File(destination, "spanish/1.wav").isFile());
		// A missing archive must give false rather than throw.
		assertFalse(Compress.unzip(new File(folder.getRoot(), "missing.zip"), destination.getPath()));
	}
}
