/*
 * Tests whether a string consists only of the digits 0 to 9.
 */
package com.jalrizo.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCheck {
    public boolean checkNumber(String strNumber) {
        try {
            // The star lets "" match and return true; a null argument makes matcher throw, and the
            // catch returns false.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(strNumber);
            if (isNum.matches()) {
               return true;
            }
            else {
               return false;
            }
        }
        catch (Exception e) {
               return false;
        }
    }

}
