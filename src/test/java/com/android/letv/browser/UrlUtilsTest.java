/*
 * Checks UrlUtils address handling. smartUrlFilter lower-cases an upper-case scheme and turns a
 * bare host into an http URL with a trailing slash. For plain words it returns null, or in the
 * one-argument form a SEARCH_URL query with the space encoded as %20. fixUrl restores the slashes
 * missing after the scheme.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void smartUrlFilterKeepsSchemesGuessesHostsAndSearchesWords() {
        assertEquals("https://a.example/x", UrlUtils.smartUrlFilter("HTTPS://a.example/x", false));
        assertEquals("http://www.example.com/", UrlUtils.smartUrlFilter("www.example.com", false));
        assertNull(UrlUtils.smartUrlFilter("two words", false));
        assertEquals(UrlUtils.SEARCH_URL + "two%20words", UrlUtils.smartUrlFilter("two words"));
    }

    @Test
    public void fixUrlMendsTheSchemeSlashes() {
        assertEquals("http://a.example", UrlUtils.fixUrl("http:/a.example"));
        assertEquals("http://a.example", UrlUtils.fixUrl("HTTP:a.example"));
    }
}
