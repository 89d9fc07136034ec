/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (the ConvenientBanner library, old pre-2.1
 * API, which the app's build cannot fetch). Written from the app's calls: a page of the banner.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /**
     * Creates the view of one page.
     */
    View createView(Context context);

    /**
     * Fills the page view made by createView with the item at position.
     */
    void UpdateUI(Context context, int position, T data);
}
