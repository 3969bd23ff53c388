/*
 * Pins how UrlBuilder adds parameters to a base address and encodes their values, checked through
 * build().toString(), and that the static decode reverses the encoding.
 */
package com.gardelia.app.tramera.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBuilderTest {

	@Test
	public void separatorDependsOnTheQueryAlreadyInThePath() throws Exception {
		// No '?' in the base gets one added before the first pair.
		assertEquals("http://h.example/p?m=get",
		        new UrlBuilder("http://h.example/p").setParameter("m", "get").build().toString());
		// A trailing '?' is reused rather than doubled.
		assertEquals("http://h.example/p?m=get",
		        new UrlBuilder("http://h.example/p?").setParameter("m", "get").build().toString());
		// An existing query gets '&' before the new pair.
		assertEquals("http://h.example/p?a=1&m=get",
		        new UrlBuilder("http://h.example/p?a=1").setParameter("m", "get").build().toString());
		// With no parameters the base comes back unchanged.
		assertEquals("http://h.example/p", new UrlBuilder("http://h.example/p").build().toString());
	}

	@Test
	public void valuesAreEncodedAndIntsKeptAsGiven() throws Exception {
		// The value is encoded as UTF-8 bytes, each written as %XX, and the space becomes '+', as
		// in form encoding, not %20.
		assertEquals("http://h.example/p?name=%E4%B8%AD+a",
		        new UrlBuilder("http://h.example/p").setParameter("name", "中 a").build().toString());
		assertEquals("http://h.example/p?app_id=7",
		        new UrlBuilder("http://h.example/p").setParameter("app_id", 7).build().toString());
	}

	@Test
	public void decodeUndoesTheEncoding() throws Exception {
		assertEquals("中 a", UrlBuilder.decode("%E4%B8%AD+a"));
	}
}
