/*
 * Checks three helpers: the phone number formatter on a live EditText, date conversion to and from
 * the server's text form, and how the settings screen handles a height that was not chosen.
 */
package com.telnovik.lifescale.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;

import com.telnovik.lifescale.LifescaleTestBase;
import com.telnovik.lifescale.R;
import com.telnovik.lifescale.activity.LifescaleActivity_;

import java.util.Date;

import org.junit.Test;

public class UtilRulesTest extends LifescaleTestBase {

    @Test
    public void phoneFieldFormatsAsTypedAndBackspaceOverADashDropsTheDigitBeforeIt() {
        EditText field = new EditText(app());
        field.addTextChangedListener(new PhoneNumerFormatter(field));
        // Digits are appended one at a time so the formatter runs after each keystroke. Eleven
        // digits with a leading 1 give 1-555-123-4567.
        for (char digit : "15551234567".toCharArray()) {
            field.append(String.valueOf(digit));
        }
        assertEquals("1-555-123-4567", field.getText().toString());

        field.setText("555");
        assertEquals("555-", field.getText().toString());
        // Deleting only the dash at index 3 of 555- also removes the 5 before it, leaving 55.
        field.getText().delete(3, 4);
        assertEquals("55", field.getText().toString());
    }

    @Test
    public void datesRoundTripInTheServersFormatAndUnreadableOnesGiveNull() {
        Date date = new Date(1767341045000L);
        assertEquals(date, DateUtils.toDate(DateUtils.fromDate(date)));
        // Empty or unreadable text gives null rather than an exception.
        assertNull(DateUtils.toDate(""));
        assertNull(DateUtils.toDate("yesterday"));
    }

    @Test
    public void settingsKeepTheStoredHeightWhenNoneIsChosen() {
        LifescaleActivity_ main = openMainScreen("sam@company.example", "newstart");
        pick(main, "Settings");
        assertEquals("", ((Spinner) main.findViewById(R.id.heightSpinner)).getSelectedItem().toString());
        click(main, R.id.saveButton);
        assertNull(provider().getActiveAccount().height);
    }
}
