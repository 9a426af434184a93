/*
 * Pins the URL rules of EvterixUrlHelper, the fallback of Language lookups and the way
 * StatusBarColorHolder keeps its colour. Each URL case is built from SITE, so the cases stay on
 * one host.
 */
package com.evterix.mobileapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	private static final String SITE = "https://max.evterix.example";

	/**
	 * Shared by all tests and built with null as its first argument, which the rules tested here
	 * do without.
	 */
	private final EvterixUrlHelper urls = new EvterixUrlHelper(null, SITE, "/public/%s/logon.do", "max");

	@Test
	public void siteUrlsAreMatchedByTheirHost() {
		assertTrue(urls.isEvterixUrl("http://max.evterix.example:8080/page.do"));
		// A host that only begins with the site's host is rejected, and a string with no host
		// gives false.
		assertFalse(urls.isEvterixUrl("https://max.evterix.example.other.example/page.do"));
		assertFalse(urls.isEvterixUrl("no url"));
	}

	@Test
	public void bankIdProviderIsItsDomainOrASubdomainAndNoLookalike() {
		assertTrue(urls.isBankIdServiceProviderUrl("https://funktionstjanster.se/"));
		assertTrue(urls.isBankIdServiceProviderUrl("https://m.funktionstjanster.se/"));
		// A host that ends in the provider's domain with no dot before it is no match. Neither is
		// the domain followed by another domain.
		assertFalse(urls.isBankIdServiceProviderUrl("https://xfunktionstjanster.se/"));
		assertFalse(urls.isBankIdServiceProviderUrl("https://funktionstjanster.se.other.example/"));
		assertTrue(urls.isBankIdUrl("BankID:///?autostarttoken=1"));
	}

	@Test
	public void jsessionidIsRemovedOnlyAtTheEnd() {
		assertEquals(SITE + "/a.pdf", EvterixUrlHelper.cleanupJsessionidFromUrl(SITE + "/a.pdf;jsessionid=AB12"));
		// The session suffix is removed only when nothing follows it. With a query after it, the
		// URL comes back unchanged.
		assertEquals(SITE + "/a.pdf;jsessionid=AB12?x=1",
				EvterixUrlHelper.cleanupJsessionidFromUrl(SITE + "/a.pdf;jsessionid=AB12?x=1"));
	}

	@Test
	public void unknownOrMissingExtensionsCountAsHtml() {
		// A .do page, a page with no extension and an .html page all count as HTML.
		assertTrue(urls.isHtmlUrl(SITE + "/page.do"));
		assertTrue(urls.isHtmlUrl(SITE + "/page"));
		assertTrue(urls.isHtmlUrl(SITE + "/page.html"));
		// A session suffix after the extension does not hide the extension, so the PDF is still
		// not HTML.
		assertFalse(urls.isHtmlUrl(SITE + "/a.pdf;jsessionid=AB12"));
	}

	@Test
	public void welcomePagesAreOnlyOnTheSite() {
		// A path ending in beforeWelcome.do also counts, so the match is not on the exact name
		// welcome.do alone.
		assertTrue(urls.isWelcomePage(SITE + "/beforeWelcome.do"));
		assertFalse(urls.isWelcomePage("https://other.example/welcome.do"));
	}

	@Test
	public void unknownLanguageCodesFallBackToTheDefault() {
		assertEquals(Language.DUTCH_INFORMAL, Language.getLanguageById("nl-informal"));
		// Both an unknown code and null give DEFAULT instead of failing.
		assertEquals(Language.DEFAULT, Language.getLanguageById("xx"));
		assertEquals(Language.DEFAULT, Language.getLanguageById(null));
	}

	@Test
	public void statusBarColourIsKeptOnAnInvalidOne() {
		StatusBarColorHolder holder = new StatusBarColorHolder();
		holder.setStatusBarColor("#336699");
		// An invalid string is ignored, leaving the last valid colour in place, both as text and
		// as its parsed int.
		holder.setStatusBarColor("not a colour");
		assertEquals("#336699", holder.getStatusBarColor());
		assertEquals(Color.parseColor("#336699"), holder.getAndroidStatusBarColor());
	}
}
