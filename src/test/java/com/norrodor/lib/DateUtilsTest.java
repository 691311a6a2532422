/*
 * Checks that DateUtils converts between strings and Dates in a given pattern, that a value
 * survives a round trip, and that a date which does not exist is rejected.
 */
package com.norrodor.lib;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {
	static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	@Test
	public void readsADateWithTheJapaneseZoneAndWritesItBack() {
		Date date = DateUtils.exchgString2Date("2026-12-18T09:00:00+09:00", FORMAT);
		// 09:00 at +09:00 is 00:00 UTC, so the expected milliseconds fall exactly on the start of
		// a UTC day.
		assertEquals(1797552000000L, date.getTime());
		assertEquals(date, DateUtils.exchgString2Date(DateUtils.exchgDate2String(date, FORMAT), FORMAT));
		assertEquals("2026/12/18", DateUtils.exchgDate2String(DateUtils.exchgString2Date("2026/12/18", "yyyy/MM/dd"), "yyyy/MM/dd"));
	}

	@Test
	public void refusesADateThatDoesNotExist() {
		// February has no 30th, so parsing must fail with a RuntimeException instead of rolling
		// over into March.
		assertThrows(RuntimeException.class, () -> DateUtils.exchgString2Date("2026/02/30", "yyyy/MM/dd"));
	}
}
