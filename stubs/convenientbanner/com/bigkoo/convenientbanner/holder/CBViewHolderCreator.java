/* Stand-in for the ConvenientBanner library, which no registry serves: makes a holder a page. */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
