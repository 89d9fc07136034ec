/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (the ConvenientBanner library,
 * old pre-2.1 API, which the app's build cannot fetch). Written from the app's calls.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    /**
     * A banner page was clicked; position is the index of its item in the list given to setPages.
     */
    void onItemClick(int position);
}
