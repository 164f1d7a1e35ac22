/*
 * Lets login code show a titled loading dialog and dismiss it.
 */
package com.dalsaria.abaker.login;

public interface LoginDialogInterface {

    void showLoadingDialog(String title);
    void dismissLoadingDialog();

}
