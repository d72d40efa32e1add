/*
 * Checks how dictations are stored, purged and named, using a fresh app process with mounted
 * external storage for each test. Dictations are saved through the Dictations singleton and then
 * read back through new SQLLiteDictationDAO instances. The values read therefore come from the
 * database and not from objects already held in memory. Helpers build dictations with named author
 * and worktype and write a small audio file, because purging deletes that file and naming avoids
 * reusing one.
 */
package com.lansalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.EditText;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Worktype;
import com.lansalix.daos.sqllite.SQLLiteDictationDAO;
import com.lansalix.media.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class DictationsTest {
	/**
	 * One day in milliseconds, 86,400,000; the long literal keeps the product from overflowing
	 * when it is multiplied by 5.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcessWithMountedStorage() {
		// The process starts fresh so state from an earlier test, such as the Dictations
		// singleton, is not shared.
		AppProcess.fresh();
		// Storage must be mounted, or the dictation directory cannot be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void newDictationIsStoredReadBackByAFreshDaoAndChangesStatus() throws Exception {
		Dictation dictation = newDictation("Dr Miller", "Letter", Dictation.createDefaultTitle(app));
		dictation.setPriority(true);
		dictation.setfileEOL(true);
		// saved before recording, as the Dictate screen does; the recording then writes the file
		Dictations.getInstance(app).saveDictation(dictation);
		// Saving through the singleton assigns the id that the reads below look up.
		assertNotNull(dictation.getId());
		writeAudio(dictation);

		// A new DAO each time forces a read from the database.
		Dictation read = find(new SQLLiteDictationDAO(app), dictation.getId());
		assertEquals(dictation.getTitle(), read.getTitle());
		assertEquals("Dr Miller", read.getAutor().getName());
		assertEquals("Letter", read.getWorktype().getName());
		assertTrue(read.isPriority());
		assertTrue(read.getfileEOL());
		assertTrue(read.getStatus().isDraft());

		// The status change is saved through the DAO directly and read back with yet another DAO.
		read.setStatus(Dictation.Status.SENT_MS);
		new SQLLiteDictationDAO(app).saveDictation(read);
		Dictation sent = find(new SQLLiteDictationDAO(app), dictation.getId());
		assertEquals(Dictation.Status.SENT_MS, sent.getStatus());
		assertTrue(sent.getStatus().isSent());
		assertFalse(sent.getStatus().isDraft());
	}

	@Test
	public void purgeByDaysRemovesOnlySentDictationsOlderThanTheAge() throws Exception {
		// One five-day-old dictation per status, so each status is checked against the same age.
		Map<Dictation.Status, Dictation> old = new HashMap<Dictation.Status, Dictation>();
		for (Dictation.Status status : Dictation.Status.values()) {
			old.put(status, savedWithAudio(status, System.currentTimeMillis() - 5 * DAY));
		}
		// Sent one day ago, so with an age of 3 days it is younger than the limit and must
		// survive.
		Dictation recentSent = savedWithAudio(Dictation.Status.SENT_DH, System.currentTimeMillis() - DAY);
		SQLLiteDictationDAO dao = new SQLLiteDictationDAO(app);

		// -1 stands for the "Never" setting, so even a five-day-old sent dictation stays.
		Dictations.getInstance(app).purge(-1); // "Never"
		assertNotNull(dao.getDictation(old.get(Dictation.Status.SENT_EMAIL).getId()));

		// With age 3, a dictation five days old (5 > 3) is removed when its status counts as sent,
		// together with its audio file; drafts and other unsent ones stay whatever their age.
		Dictations.getInstance(app).purge(3);
		for (Dictation.Status status : Dictation.Status.values()) {
			Dictation d = old.get(status);
			if (status.isSent()) {
				assertNull(status + " older than 3 days stays", dao.getDictation(d.getId()));
				assertFalse(d.getFile().exists());
			} else {
				assertNotNull(status + " was purged", dao.getDictation(d.getId()));
			}
		}
		assertNotNull(dao.getDictation(recentSent.getId()));
	}

	@Test
	public void titlesAreValidFileNamesAndDefaultTitlesDoNotReuseAFile() throws Exception {
		// Letters, including umlauts, digits, spaces, '-', '_' and '.' pass; the limit is 50
		// characters, so 51 fails, and the empty string, '/' and ':' fail.
		assertTrue(Dictation.isValidTitle("Visit 3-4_Dr. Müller"));
		assertTrue(Dictation.isValidTitle(repeat('a', 50)));
		assertFalse(Dictation.isValidTitle(repeat('a', 51)));
		assertFalse(Dictation.isValidTitle(""));
		assertFalse(Dictation.isValidTitle("a/b"));
		assertFalse(Dictation.isValidTitle("a:b"));

		EditText field = new EditText(app);
		// The filter drops characters a title may not hold and shows the error toast; "Visit 3/4:
		// Dr. Müller" loses its '/' and ':' and becomes "Visit 34 Dr. Müller".
		field.setFilters(TitleFilter.get(app));
		field.setText("Visit 3/4: Dr. Müller");
		assertEquals("Visit 34 Dr. Müller", field.getText().toString());
		assertEquals(app.getString(com.lansalix.R.string.error_dictation_title), ShadowToast.getTextOfLatestToast());
		field.setText(repeat('b', 60));
		// 60 characters typed are cut to the 50 a title may hold.
		assertEquals(50, field.getText().length());

		String first = Dictation.createDefaultTitle(app);
		assertTrue(Dictation.isValidTitle(first));
		File directory = FileHelper.getDictationDirectory(app);
		directory.mkdirs();
		// A file with the first default title now exists, so the next default title must differ
		// from it.
		assertTrue(new File(directory, first + ".ds2").createNewFile());
		String second = Dictation.createDefaultTitle(app);
		assertNotEquals(first, second);
		assertTrue(Dictation.isValidTitle(second));
	}

	/**
	 * Category and delivery get empty names; the dictation's file lies in the app's dictation
	 * directory under the given title.
	 */
	private Dictation newDictation(String autorName, String worktypeName, String title) {
		Autor autor = new Autor();
		autor.setName(autorName);
		Worktype worktype = new Worktype();
		worktype.setName(worktypeName);
		Category category = new Category();
		category.setName("");
		Delivery delivery = new Delivery();
		delivery.setName("");
		return new Dictation(worktype, autor, GlobalSettings.Samplerate.AMRWB,
				FileHelper.getDictationDirectory(app).getAbsolutePath(), title, delivery, 0,
				category);
	}

	private Dictation savedWithAudio(Dictation.Status status, long timestamp) throws IOException {
		// Status and nanoTime make every title, and so every file, distinct within a run.
		Dictation dictation = newDictation("A", "W", status + "_" + System.nanoTime());
		writeAudio(dictation);
		dictation.setStatus(status);
		// The timestamp is the age the purge compares with its limit.
		dictation.setTimestamp(timestamp);
		Dictations.getInstance(app).saveDictation(dictation);
		return dictation;
	}

	private static void writeAudio(Dictation dictation) throws IOException {
		// The directory may not exist yet in a fresh process.
		dictation.getFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dictation.getFile());
		// Writes 3244 zero bytes so the file exists and has content the purge can delete.
		out.write(new byte[44 + 3200]);
		out.close();
	}

	/**
	 * Scans the full list because that is the DAO read path under test; a missing id fails the
	 * test instead of returning null.
	 */
	private static Dictation find(SQLLiteDictationDAO dao, Integer id) {
		for (Dictation d : dao.getDictations()) {
			if (id.equals(d.getId())) {
				return d;
			}
		}
		throw new AssertionError("dictation " + id + " not in the list");
	}

	private static String repeat(char c, int n) {
		char[] chars = new char[n];
		java.util.Arrays.fill(chars, c);
		return new String(chars);
	}
}
