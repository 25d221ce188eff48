package com.ralrelia.jewelryshopper.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an interface for what can be customized on a LoadingLayout. See
 * {@link LoadingLayout} for a description of what each method is for.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);

    /**
     * Set the Drawable to be used in the LoadingLayout.
     *
     * @param imageDrawable - Custom Drawable
     */
    void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to be displayed when pulling to refresh AND releasing to
     * refresh.
     *
     * @param label - Label to set
     */
    void setLastUpdatedLabel(CharSequence label);

}
