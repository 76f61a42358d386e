/*
 * Plain JUnit tests, without Robolectric, of the static rules in UrlUtils: which URLs belong to
 * the site, which go to BrowserActivity on a phone or a tablet, the home URL, tablet new-cars
 * intent URLs, tel: detection and version parsing. The routing in the screen tests follows these
 * rules.
 */
package com.welrivel.mobileplatform;

import static com.welrivel.mobileplatform.MainScreenTest.BASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The URL and version rules that the screens route by. */
public class UrlUtilsTest {

    @Test
    public void siteUrlsExcludeTheCompanyPages() {
        assertTrue(UrlUtils.isSiteUrl(BASE + "/research/"));
        assertTrue(UrlUtils.isSiteUrl("https://m.autosite.example/"));
        assertFalse(UrlUtils.isSiteUrl("https://other.example/"));
        assertFalse(UrlUtils.isSiteUrl("https://www.otherautosite.example/"));
        assertFalse(UrlUtils.isSiteUrl("not a url"));
        assertFalse(UrlUtils.isSiteUrl(BASE + "/company/terms-of-service/"));
        assertFalse(UrlUtils.isSiteUrl(BASE + "/company/privacy-policy/"));
        assertFalse(UrlUtils.isSiteUrl(BASE + "/company/copyrights-and-trademarks/"));
    }

    @Test
    public void phonesOpenListingsAndToolsInTheBrowser() {
        // Phones send listings, tools, switchview and any foreign host to the browser; the
        // new-cars landing page, both forms of the root and research stay in the main screen.
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/used-cars/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/new-cars/ford/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/whats-my-car-worth/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/cars-for-sale/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/global/switchview/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser("https://other.example/", false));
        assertTrue(UrlUtils.shouldOpenInBrowser("https://otherautosite.example/", false));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE + "/new-cars/", false));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE + "/", false));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE, false));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE + "/research/", false));
    }

    @Test
    public void tabletsAlsoOpenTheSiteRootButNotSwitchview() {
        // On a tablet the root goes to the browser too, while switchview stays out.
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE + "/", true));
        assertTrue(UrlUtils.shouldOpenInBrowser(BASE, true));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE + "/global/switchview/", true));
        assertFalse(UrlUtils.shouldOpenInBrowser(BASE + "/new-cars/", true));
    }

    @Test
    public void homeIsTheSiteRootOnly() {
        // Only the root with its trailing slash is home; the bare BASE is not.
        assertTrue(UrlUtils.isHomeUrl(BASE + "/"));
        assertFalse(UrlUtils.isHomeUrl(BASE));
        assertFalse(UrlUtils.isHomeUrl(BASE + "/research/"));
        assertFalse(UrlUtils.isHomeUrl("https://other.example/"));
        assertFalse(UrlUtils.isHomeUrl("https://otherautosite.example/"));
    }

    @Test
    public void newCarsIntentUrlsAreForTabletsOnly() {
        // Tablets only: /new-cars/ exactly, a buy-new intent query, and a /tablet/ page with a
        // page query match, while a make page under /new-cars/ or /tablet/ without a query does
        // not.
        assertTrue(UrlUtils.isNewCarsIntentUrl(BASE + "/new-cars/", true));
        assertTrue(UrlUtils.isNewCarsIntentUrl(BASE + "/cars/?intent=buy-new", true));
        assertTrue(UrlUtils.isNewCarsIntentUrl(BASE + "/tablet/ford/?page=2", true));
        assertFalse(UrlUtils.isNewCarsIntentUrl(BASE + "/tablet/ford/", true));
        assertFalse(UrlUtils.isNewCarsIntentUrl(BASE + "/new-cars/ford/", true));
        assertFalse(UrlUtils.isNewCarsIntentUrl("https://other.example/new-cars/", true));
        assertFalse(UrlUtils.isNewCarsIntentUrl("https://otherautosite.example/new-cars/", true));
        assertFalse(UrlUtils.isNewCarsIntentUrl(BASE + "/new-cars/", false));
    }

    @Test
    public void telAndVersionNumbers() {
        assertTrue(UrlUtils.isTelUrl("tel:5551234"));
        assertFalse(UrlUtils.isTelUrl(null));
        // "2.1.3" gives 2001003, that is 2×1000000 + 1×1000 + 3; a string without three parts, an
        // empty string or null gives 0.
        assertEquals(2001003, UrlUtils.parseVersion("2.1.3"));
        assertEquals(0, UrlUtils.parseVersion("2.1"));
        assertEquals(0, UrlUtils.parseVersion(""));
        assertEquals(0, UrlUtils.parseVersion(null));
    }
}
