/*
 * Plain JUnit tests, run without Robolectric, for FileUtil's folder helpers and
 * Cocos2dxLocaleInfo's currency fields. TemporaryFolder gives each test a fresh root and deletes
 * it afterwards.
 */
package com.solletor.cloud.xianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLocaleInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mkdirMakesMissingParentsAndMkFileDirNeedsASeparator() {
		String path = folder.getRoot() + "/a/b/c";
		assertTrue(FileUtil.mkdir(path));
		assertTrue(new File(path).isDirectory());
		// mkdir on a folder that already exists still returns true.
		assertTrue(FileUtil.mkdir(path));
		assertTrue(FileUtil.mkFileDir(folder.getRoot() + "/d/e/file.dat"));
		assertTrue(new File(folder.getRoot(), "d/e").isDirectory());
		// A bare name has no parent folder to make, so mkFileDir returns false.
		assertFalse(FileUtil.mkFileDir("file.dat"));
	}

	@Test
	public void localeInfoGivesCurrencyOnlyForALocaleWithACountry() {
		// The default locale is JVM-wide, so it is restored in finally whatever the asserts do.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			Cocos2dxLocaleInfo us = new Cocos2dxLocaleInfo();
			assertEquals("USD", us.getCurrencyCode());
			assertEquals("$", us.getCurrencySymbol());
			Locale.setDefault(Locale.ENGLISH);
			Cocos2dxLocaleInfo english = new Cocos2dxLocaleInfo();
			// ENGLISH has a language but no country, and both currency fields come back empty
			// rather than throwing.
			assertEquals("", english.getCurrencyCode());
			assertEquals("", english.getCurrencySymbol());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
