/*
 * Checks that StringCheck.checkNumber accepts a string of digits only, refusing a decimal point
 * and null.
 */
package com.jalrizo.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringCheckTest {

  @Test
  public void checkNumberAcceptsDigitsOnly() {
    assertTrue(new StringCheck().checkNumber("1130"));
    assertFalse(new StringCheck().checkNumber("1130.00"));
    assertFalse(new StringCheck().checkNumber(null));
  }
}
