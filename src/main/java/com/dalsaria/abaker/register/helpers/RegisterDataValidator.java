/*
 * Checks registration and new-password input in a fixed order. It shows a long Toast for the first
 * rule that fails and returns false there, so only one message appears per call; true means every
 * rule passed.
 */
package com.dalsaria.abaker.register.helpers;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.dalsaria.abaker.register.model.RegisterData;

import pl.telleria.multikiosk.R;

public class RegisterDataValidator {
  public static boolean validate(RegisterData data, Context context){
    if (!Patterns.EMAIL_ADDRESS.matcher(data.getMail()).matches()) {
      Toast.makeText(context, R.string.mail_is_not_valid, Toast.LENGTH_LONG).show();
      return false;
    }

    if (!data.isTos() || !data.isAgreements()) {
      Toast.makeText(context, R.string.rules_have_to, Toast.LENGTH_LONG).show();
      return false;
    }

    // The null and length check runs before the equality test below, so equals is never called on
    // a null password. A five-character password such as "abc12" stops here.
    if (data.getPassword() == null ||
        data.getPassword().length() < 6) {
      Toast.makeText(context, R.string.to_short_password, Toast.LENGTH_LONG).show();
      return false;
    }

    if (!data.getPassword().equals(data.getRpassword())) {
      Toast.makeText(context, R.string.e_passwords_not_match_valid, Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  public static boolean validateNewPassword(Context context, String newPassword, String repeatNewPassword) {
    // Match is checked before length here, so "abc" against "abd" reports a mismatch rather than a
    // short password.
    if (!newPassword.equals(repeatNewPassword)) {
      Toast.makeText(context, R.string.e_passwords_not_match_valid, Toast.LENGTH_LONG).show();
      return false;
    }

    if (newPassword.length() < 6) {
      Toast.makeText(context, R.string.to_short_password, Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }
}
