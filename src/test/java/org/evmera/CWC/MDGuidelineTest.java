/*
 * Tests MDGuideline's static helpers under Robolectric. They cover loading a guideline from assets
 * into its maps and tab list, reading asset and private files, formatting durations, the per-tag
 * cache directory, the sync queue and the update-check lists. MDGuideline keeps its state in
 * static fields shared across tests, so each test starts by resetting the launch fields and
 * re-running applicationDidFinishLaunching.
 */
package org.evmera.CWC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MDGuidelineTest {

	private Context context;

	@Before
	public void launchApp() {
		context = RuntimeEnvironment.getApplication();
		MDGuideline.intialLaunch = true;
		MDGuideline.guidelineList = null;
		MDGuideline.applicationDidFinishLaunching(context);
	}

	@Test
	public void loadGuidelineWithTagReadsAssetOrFails() {
		// guideline holds the index fields while guidelineAbout holds the about block. logo
		// appears only in guidelineAbout and is null in guideline.
		assertTrue(MDGuideline.loadGuidelineWithTag("sample_one"));
		assertEquals("sample_one", MDGuideline.guideline.get("tag"));
		assertEquals("Sample Guideline One", MDGuideline.guideline.get("title"));
		assertEquals("Sample Society", MDGuideline.guideline.get("publisher"));
		assertEquals("2.1", MDGuideline.guideline.get("version"));
		assertEquals("7", MDGuideline.guideline.get("versionCode"));
		assertEquals("2023", MDGuideline.guideline.get("year"));
		assertNull(MDGuideline.guideline.get("logo"));
		assertEquals("Sample Guideline One", MDGuideline.guidelineAbout.get("title"));
		assertEquals("Sample Society", MDGuideline.guidelineAbout.get("publisher"));
		assertEquals("2.1", MDGuideline.guidelineAbout.get("version"));
		assertEquals("7", MDGuideline.guidelineAbout.get("versionCode"));
		assertEquals("logo_one.png", MDGuideline.guidelineAbout.get("logo"));
		assertEquals("Writing committee", MDGuideline.guidelineAbout.get("mainCredits"));
		assertEquals("Reviewers", MDGuideline.guidelineAbout.get("extendedCredits"));
		assertEquals("Sample data, not for clinical use.", MDGuideline.guidelineAbout.get("disclaimer"));
		assertEquals("© 2023 Sample Society", MDGuideline.guidelineAbout.get("copyright"));
		assertEquals(Arrays.asList("videos", "summary", "algorithms", "references"), MDGuideline.guidelineTabs);
		
		// Loading a second tag replaces guidelineTabs rather than adding to it.
		assertTrue(MDGuideline.loadGuidelineWithTag("exemple_fr"));
		assertEquals(Arrays.asList("summary", "calculators", "drugs", "library"), MDGuideline.guidelineTabs);
		
		// An unknown tag returns false instead of throwing.
		assertFalse(MDGuideline.loadGuidelineWithTag("missing"));
	}

	@Test
	public void stringWithContentsOfAssetFileReadsWholeAssetOrEmpty() throws Exception {
		// The expected text is read straight from the asset source on disk, through a path
		// relative to the module directory the test runs in.
		String expected = new String(Files.readAllBytes(Paths.get("src/main/assets/exemple_fr.xml")), StandardCharsets.UTF_8);
		assertEquals(expected, MDGuideline.stringWithContentsOfAssetFile("exemple_fr.xml"));
		// A missing asset yields an empty string, not an exception.
		assertEquals("", MDGuideline.stringWithContentsOfAssetFile("missing.xml"));
	}

	@Test
	public void formatSecondsFollowsItsExamples() {
		// Worked cases: 3725 is 1 h 2 min 5 s, giving "01:02:05". 125 is 2 min 5 s, giving
		// "02:05". Under a minute only seconds with "s" are shown, and zero is "00s". 90000 is 25
		// h, so hours are not wrapped into days.
		assertEquals("01:02:05", MDGuideline.formatSeconds(3725));
		assertEquals("02:05", MDGuideline.formatSeconds(125));
		assertEquals("45s", MDGuideline.formatSeconds(45));
		assertEquals("00s", MDGuideline.formatSeconds(0));
		assertEquals("25:00:00", MDGuideline.formatSeconds(90000));
	}

	@Test
	public void fileWrittenIntoTagDirectoryCountsAsCached() throws Exception {
		// sample_two is loaded first, so the calls without a tag answer for it; an empty file
		// written into its directory is enough to count as cached.
		MDGuideline.loadGuidelineWithTag("sample_two");
		File directory = MDGuideline.fileForGuidelineTag("sample_two");
		new FileOutputStream(new File(directory, "chapter1.html")).close();
		
		assertTrue(MDGuideline.isFilenameCachedForGuidelineTag("chapter1.html", "sample_two"));
		assertTrue(MDGuideline.isFilenameCached("chapter1.html"));
		assertFalse(MDGuideline.isFilenameCached("chapter2.html"));
		assertFalse(MDGuideline.isFilenameCachedForGuidelineTag("chapter1.html", "sample_one"));
		// For a cached file the path given back is the bare filename.
		assertEquals("chapter1.html", MDGuideline.cachedPathForFilename("chapter1.html"));
	}

	@Test
	public void syncQueueTakesEachPathOnceAndOnlyWhileConnected() {
		MDGuideline.loadGuidelineWithTag("sample_one");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is saved so it can be restored after simulating no
		// connection.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		
		// With no active network the add is dropped and nothing is queued.
		shadowOf(cm).setActiveNetworkInfo(null);
		MDGuideline.addToSyncQueueWithFilenameForGuidelineTag("index.xml", "sample_one");
		assertTrue(MDGuideline.syncQueuePaths.isEmpty());
		
		shadowOf(cm).setActiveNetworkInfo(connected);
		// The second identical add is ignored. The three parallel lists each gain one entry, the
		// full server path built from tag and filename.
		MDGuideline.addToSyncQueueWithFilenameForGuidelineTag("index.xml", "sample_one");
		MDGuideline.addToSyncQueueWithFilenameForGuidelineTag("index.xml", "sample_one");
		assertEquals(Arrays.asList("https://guidelines.example/data/mdguideline/sample_one/index.xml"), MDGuideline.syncQueuePaths);
		assertEquals(Arrays.asList("index.xml"), MDGuideline.syncQueueFilenames);
		assertEquals(Arrays.asList("sample_one"), MDGuideline.syncQueueGuidelineTags);
	}

	@Test
	public void finishedIndexMarksTagLatest() {
		// The update-check list is seeded so the test can watch the tag move out of it.
		MDGuideline.guidelineTagsRequiringUpdateCheck.add("sample_one");
		
		// A finished file other than index.xml leaves both lists as they are.
		MDGuideline.syncQueueItemFinishedWithFilenameForGuidelineTag("chapter1.html", "sample_one");
		assertEquals(Arrays.asList("sample_one"), MDGuideline.guidelineTagsRequiringUpdateCheck);
		assertTrue(MDGuideline.guidelineTagsMarkedLatest.isEmpty());
		
		// Only index.xml finishing moves the tag from requiring an update check to marked latest.
		MDGuideline.syncQueueItemFinishedWithFilenameForGuidelineTag("index.xml", "sample_one");
		assertTrue(MDGuideline.guidelineTagsRequiringUpdateCheck.isEmpty());
		assertEquals(Arrays.asList("sample_one"), MDGuideline.guidelineTagsMarkedLatest);
	}

	@Test
	public void getContentsForFilenameReadsFilesOrTriesServer() throws Exception {
		MDGuideline.loadGuidelineWithTag("sample_one");
		// A private file is written with a CRLF line break and no final newline.
		FileOutputStream out = context.openFileOutput("notes.txt", Context.MODE_PRIVATE);
		out.write("first\r\nsecond".getBytes(StandardCharsets.UTF_8));
		out.close();
		
		// The contents come back line by line joined with "\n", each line ending in one, so CRLF
		// becomes LF and a trailing newline is added.
		assertEquals("first\nsecond\n", MDGuideline.getContentsForFilename("notes.txt"));
		// guidelines.example points at this machine, where no server listens.
		assertEquals("", MDGuideline.getContentsForFilename("absent.txt"));
		
		// A server stream that breaks after one line gives no partial text.
		Method convert = MDGuideline.class.getDeclaredMethod("convertStreamToString", InputStream.class);
		// setAccessible is needed because convertStreamToString is not public.
		convert.setAccessible(true);
		// SequenceInputStream delivers the first line, then reaches a stream whose read throws,
		// simulating a connection that drops mid-read.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream("first\n".getBytes(StandardCharsets.UTF_8)), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// Reflection wraps what the method throws in InvocationTargetException. Checking the cause
		// shows the IOException propagates rather than partial text being returned.
		InvocationTargetException failed = assertThrows(InvocationTargetException.class, () -> convert.invoke(null, broken));
		assertTrue(failed.getCause() instanceof IOException);
	}
}
