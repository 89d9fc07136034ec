/*
 * Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator (the ConvenientBanner library,
 * old pre-2.1 API, which the app's build cannot fetch). Written from the app's calls: ConvenientBanner
 * asks it for one Holder per page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
