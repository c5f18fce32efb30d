/*
 * STAND-IN for com.stripe.android.model.Card (stripe-android, the Stripe payment SDK).
 * Not the real library. Holds the entered card and checks it locally the way the real
 * validateCard() does: a 12 to 19 digit number passing the Luhn check, an expiry month 1-12 that
 * has not passed (two-digit years count in the current century), and a 3 or 4 digit CVC.
 * Only the members the app calls exist here.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private boolean validateNumber() {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear < 100 ? now.get(Calendar.YEAR) / 100 * 100 + expYear : expYear;
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    private boolean validateCVC() {
        return cvc != null && cvc.trim().matches("\\d{3,4}");
    }
}
