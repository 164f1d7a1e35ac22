/*
 * Keeps main-screen state in a ViewModel: the last shelf response, tab position, search text, and
 * the last login flag and promotion id. Callers push values through the notify methods. The shelf
 * goes to one LiveData. The login flag and promotion id are compared with the stored ones, and the
 * result is written as two flags into one reused MainSessionData, which is posted to a second
 * LiveData.
 */
package com.dalsaria.abaker.main;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.dalsaria.abaker.multishelf.MultiShelfResponse;

public class MainActivitySession extends ViewModel {

    private MultiShelfResponse multiShelfResponse;
    private MutableLiveData<MultiShelfResponse> mainMultiShelfLiveData;
    private MutableLiveData<MainSessionData> mainSessionLiveData;

    private int tabPosition;
    private String searchText;

    /*
    ensures that data is notified at first time
     */

    private Boolean isCurrentUserLogin = null;
    /**
     * The first pushed id counts as a change unless it is -5.
     */
    private int currentPromotionId = -5;
    /**
     * The same instance is posted every time, so observers always receive one object whose flags
     * were set by the latest notify call.
     */
    private MainSessionData mainSessionData;

    public MainActivitySession() {
        tabPosition = 0;
        mainMultiShelfLiveData = new MutableLiveData<>();
        mainSessionLiveData = new MutableLiveData<>();
        mainSessionData = new MainSessionData();
    }

    public LiveData<MainSessionData> getMainSessionLiveData() {
        return mainSessionLiveData;
    }

    public LiveData<MultiShelfResponse> getMainMultiShelfLiveData() {
        return mainMultiShelfLiveData;
    }

    public MultiShelfResponse getMainMultiShelf() {
        return multiShelfResponse;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }


    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Posts the shelf first, then the session summary. Both use postValue, so this may be called
     * from any thread.
     */
    public void notifyAll(MultiShelfResponse multiShelfResponse, boolean isLogin, int promotionId) {
        notifyMultiShelfChanged(multiShelfResponse);
        notifyMainSession(isLogin, promotionId);
    }

    public void notifyMultiShelfChanged(MultiShelfResponse multiShelfResponse) {
        this.multiShelfResponse = multiShelfResponse;
        mainMultiShelfLiveData.postValue(multiShelfResponse);
    }

    public void notifyLoginChanged(boolean isLogin) {
        // Reuses the stored promotion id, so the posted promotion flag is false.
        notifyMainSession(isLogin, currentPromotionId);
    }

    public void notifyPromotionChanged(int currentPromotionId) {
        // Passes the stored login flag back in, so once a login value is known the posted login
        // flag is false.
        notifyMainSession(isCurrentUserLogin, currentPromotionId);
    }

    private void notifyMainSession(Boolean isLogin, int currentPromotionId) {
        if (currentPromotionId != this.currentPromotionId) {
            mainSessionData.metadata().isPromotionChanged = true;
            this.currentPromotionId = currentPromotionId;
        } else {
            mainSessionData.metadata().isPromotionChanged = false;
        }

        // isCurrentUserLogin starts as null, so the first login value is always reported as a
        // change. A promotion change before any login value passes that null on.
        if (isCurrentUserLogin == null || !isLogin.equals(isCurrentUserLogin)) {
            mainSessionData.metadata().isLoginChanged = true;
            isCurrentUserLogin = isLogin;
        } else {
            mainSessionData.metadata().isLoginChanged = false;
        }
        mainSessionLiveData.postValue(mainSessionData);
    }

}
