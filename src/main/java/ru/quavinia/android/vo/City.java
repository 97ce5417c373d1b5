package ru.quavinia.android.vo;

/**
 * City entry in the geo list, keyed by cityId and linked to a country. Its featured flag is
 * reported as the active state, and toString yields the name.
 */
public class City implements GeoEntity {

    private Long cityId;
    private String name;
    private Long countryId;
    private boolean featured;
    private Integer sortOrder;

    public City(Long cityId, String name, Long countryId, boolean featured, Integer sortOrder) {
        this.cityId = cityId;
        this.name = name;
        this.countryId = countryId;
        this.featured = featured;
        this.sortOrder = sortOrder;
    }

    @Override
    public Boolean isActive() {
        // Active state is the featured flag, boxed.
        return this.featured;
    }

    @Override
    public Long getGeoId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        // Returns the name, which may be null.
        return name;
    }
}
