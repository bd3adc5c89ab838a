/* Stand-in for the ConvenientBanner library, which no registry serves: a tap on a page. */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
