/*
 * A card presenter that also reports an integer identifying its view type.
 */
package com.ralrelia.jewelryshopper.presenter;

public interface MultiCardPresenter extends CardPresenter {

    int getViewType();
}
