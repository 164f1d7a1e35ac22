/*
 * Checks the order in which the registration validator applies its rules, and the toast each
 * refusal shows. Each refused form must make validate return false and leave the matching string
 * resource as the latest toast, while the accepted form returns true without adding a toast. form
 * builds a RegisterData from five values, and assertRefused checks the false result together with
 * the toast text. The second test covers validateNewPassword, whose checks run in a different
 * order.
 */
package com.dalsaria.abaker.register.helpers;

import android.content.Context;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.register.model.RegisterData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterDataValidatorTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a form through the setters, with repeat going to the repeat-password field and the
     * two booleans to the terms and agreements boxes.
     */
    private static RegisterData form(String mail, String password, String repeat, boolean tos, boolean agreements) {
        RegisterData data = new RegisterData();
        data.setMail(mail);
        data.setPassword(password);
        data.setRpassword(repeat);
        data.setTos(tos);
        data.setAgreements(agreements);
        return data;
    }

    /**
     * Compares against the latest toast, so this proves the message only when validate shows one;
     * message is a string resource id, resolved before comparing.
     */
    private void assertRefused(RegisterData data, int message) {
        assertFalse(RegisterDataValidator.validate(data, context));
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationFormStopsAtTheFirstFailedRule() {
        assertRefused(form("not-a-mail", "secret1", "secret1", true, true), R.string.mail_is_not_valid);
        assertRefused(form("a@example.com", "secret1", "secret1", false, true), R.string.rules_have_to);
        assertRefused(form("a@example.com", "secret1", "secret1", true, false), R.string.rules_have_to);
        // A null password is refused with the length message rather than throwing.
        assertRefused(form("a@example.com", null, null, true, true), R.string.to_short_password);
        assertRefused(form("a@example.com", "12345", "12345", true, true), R.string.to_short_password);
        // The length is right but the repeat differs, so the mismatch message shows only after the
        // length rule has passed.
        assertRefused(form("a@example.com", "secret1", "secret2", true, true), R.string.e_passwords_not_match_valid);
        // Every rule fails here, yet only the mail message appears, because mail is the first rule
        // checked.
        assertRefused(form("not-a-mail", "1", "2", false, false), R.string.mail_is_not_valid);

        int toasts = ShadowToast.shownToastCount();
        assertTrue(RegisterDataValidator.validate(form("a@example.com", "123456", "123456", true, true), context));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void newPasswordIsCheckedForMismatchBeforeLength() {
        // Both passwords are too short, yet the mismatch message wins, so validateNewPassword
        // checks mismatch before length, the reverse of validate.
        assertFalse(RegisterDataValidator.validateNewPassword(context, "123", "456"));
        assertEquals(context.getString(R.string.e_passwords_not_match_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(RegisterDataValidator.validateNewPassword(context, "12345", "12345"));
        assertEquals(context.getString(R.string.to_short_password), ShadowToast.getTextOfLatestToast());
        assertTrue(RegisterDataValidator.validateNewPassword(context, "123456", "123456"));
    }
}
