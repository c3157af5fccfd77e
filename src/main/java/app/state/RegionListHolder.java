/*
 * Carries the region list fragment that row click handlers receive.
 */
package app.state;

import com.welredex.settings.timezone.FragmentRegionList;

public final class RegionListHolder {
    public final FragmentRegionList fragment;

    public RegionListHolder(FragmentRegionList fragment) {
        this.fragment = fragment;
    }
}
