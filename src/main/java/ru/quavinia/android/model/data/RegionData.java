/*
 * Region list and top-region list from the server, mapped by Gson. getRegions sorts regions by
 * numeric id, saveToPreferences stores their ids and names in AppPreferences, and equality
 * compares both lists.
 */
package ru.quavinia.android.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

public class RegionData {
    @Expose
    @SerializedName(value = "region")
    private List<Region> regions = null;
    @Expose
    @SerializedName(value = "region_top")
    private List<RegionTop> topRegions = null;

    public List<Region> getRegions() {
        // In-place numeric sort, repeated on every call; a null list is returned as is.
        if (regions != null) {
            Collections.sort(regions);
        }
        return regions;
    }

    /**
     * regionId is already a String, so String.valueOf returns it unchanged, except that a null id
     * becomes the text "null". An empty list gives null, and a missing "region_top" throws
     * NullPointerException.
     */
    public String getTopRegionId() {
        return !topRegions.isEmpty() ? String.valueOf(topRegions.get(0).getRegionId()) : null;
    }

    /**
     * Ids and names go into parallel lists in sorted order; when there are no regions, nothing is
     * stored.
     */
    public void saveToPreferences () {
        List<Region> regions = this.getRegions();
        List<String> regionIds = new ArrayList<>();
        List<String> regionNames = new ArrayList<>();
        if (regions != null) {
            for (Region region : regions) {
                regionIds.add(region.getRegionId());
                regionNames.add(region.getRegionName());
            }
            AppPreferences.getInstance().setRegionIds(regionIds);
            AppPreferences.getInstance().setRegionNames(regionNames);
        }
    }

    public static class Region implements Comparable{
        @Expose
        @SerializedName(value = "region")
        private String regionName;
        @Expose
        @SerializedName(value = "region_id")
        private String regionId;

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        @Override
        public int compareTo(Object another) {
            // Ordering uses only the numeric id, while equals also checks the name, so two regions
            // with the same id but different names compare as 0 yet are not equal.
            int a = Integer.valueOf(this.getRegionId());
            int b = Integer.valueOf(((Region) another).getRegionId());
            return b < a ? 1 : a == b ? 0 : -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof Region)) return false;

            Region region = (Region) obj;
            // A null regionName or regionId on this object throws NullPointerException; hashCode
            // uses the same two fields so equal regions hash alike.
            return this.regionName.equals(region.regionName)
                    && this.regionId.equals(region.regionId);
        }

        @Override
        public int hashCode() {
            int result = regionName.hashCode();
            result = 31 * result + regionId.hashCode();
            return result;
        }
    }

    public static class RegionTop {
        @Expose
        @SerializedName(value = "region")
        private String regionName;
        @Expose
        @SerializedName(value = "region_id")
        private String regionId;

        public String getRegionId() {
            return regionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof RegionTop)) return false;

            RegionTop region = (RegionTop) obj;
            // Compares name and id in the same way as Region.equals; both fields must be non-null
            // on this object.
            return this.regionName.equals(region.regionName)
                    && this.regionId.equals(region.regionId);
        }

        @Override
        public int hashCode() {
            int result = regionName.hashCode();
            result = 31 * result + regionId.hashCode();
            return result;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RegionData)) return false;

        RegionData regionData = (RegionData) obj;
        // List equality depends on order, so two responses with the same regions compare equal
        // only in the same order; calling getRegions on both first sorts them alike. A null list
        // throws NullPointerException.
        return this.regions.equals(regionData.regions)
                && this.topRegions.equals(regionData.topRegions);
    }

    @Override
    public int hashCode() {
        int result = regions.hashCode();
        result = 31 * result + topRegions.hashCode();
        return result;
    }
}
