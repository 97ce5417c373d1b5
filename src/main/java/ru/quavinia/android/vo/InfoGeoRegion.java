/*
 * Holds two Gson-read region lists: the full one under "region" and the top ones under
 * "region_top". Either list is null when its key is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Regions of a country, with the top regions listed apart.
 */
public class InfoGeoRegion {
    @SerializedName("region")
    private List<Region> regions;
    @SerializedName("region_top")
    private List<Region> topRegions;

    public List<Region> getRegions() {
        return regions;
    }

    public List<Region> getTopRegions() {
        return topRegions;
    }
}
