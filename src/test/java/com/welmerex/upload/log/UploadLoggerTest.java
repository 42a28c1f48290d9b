/*
 * Checks that UploadLogger appends timestamped lines to the engine's upload log only while its
 * static debug flag is on, and writes no file otherwise.
 */
package com.welmerex.upload.log;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.client.core.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The upload log: lines appended to the engine's data/tmp/uploadLog.txt only while debugging. */
@RunWith(RobolectricTestRunner.class)
public class UploadLoggerTest {
	@After
	public void tearDown() {
		// The flag is static, so it is reset here or later tests would go on writing.
		UploadLogger.debugEnabled = false;
	}

	@Test
	public void linesAreAppendedOnlyWhileDebugging() throws Exception {
		// init sets the base path that PathUtil resolves the log against.
		ExmobiUtil.init(RuntimeEnvironment.getApplication(), "https://127.0.0.1:8443", null, false);
		File log = new File(PathUtil.getBasePath() + "data/tmp/uploadLog.txt");
		// An earlier run's file is deleted so that the absence check and the line count start
		// clean.
		log.delete();
		UploadLogger.writeToLogFile("not written");
		assertFalse(log.exists());

		UploadLogger.debugEnabled = true;
		UploadLogger.writeToLogFile("part 1 sent");
		UploadLogger.writeToLogFile("part 2 sent");
		List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
		assertEquals(2, lines.size());
		// Each line is four spaces, a timestamp, three spaces, the text, then four trailing
		// spaces.
		assertTrue(lines.get(1), lines.get(1).matches("    \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d   part 2 sent    "));
	}
}
