/*
 * Checks that LocalizedStrings returns a language's text for a string index, treats Java's old
 * Hebrew code like the current one, and falls back to English for an unknown or null language or a
 * missing entry.
 */
package com.appbrain.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizedStringsTest {
	@Test
	public void knownLanguageGivesItsText() {
		assertEquals("Scarica", LocalizedStrings.getLocalizedString(3, "it"));
		// Java's old code for Hebrew finds the same text as the current one.
		assertEquals(LocalizedStrings.getLocalizedString(0, "he"), LocalizedStrings.getLocalizedString(0, "iw"));
	}

	@Test
	public void unknownLanguageOrMissingEntryFallsBackToEnglish() {
		assertEquals("Not now", LocalizedStrings.getLocalizedString(0, "xx"));
		assertEquals("Not now", LocalizedStrings.getLocalizedString(0, null));
		// Dutch has entry 4 but not entry 3, so entry 3 falls back to English while entry 4 stays
		// Dutch.
		assertEquals("Download", LocalizedStrings.getLocalizedString(3, "nl"));
		assertEquals("Wil je meer gratis apps?", LocalizedStrings.getLocalizedString(4, "nl"));
	}
}
