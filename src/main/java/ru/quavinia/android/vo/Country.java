package ru.quavinia.android.vo;

/**
 * Country entry in the geo list with an id, name, enabled flag and sort order. The enabled flag is
 * reported as the active state, and toString returns the name.
 */
public class Country implements GeoEntity {

    private Long countryId;
    private String name;
    private boolean enabled;
    private Integer sortOrder;

    public Country(Long countryId, String name, boolean enabled, Integer sortOrder) {
        this.countryId = countryId;
        this.name = name;
        this.enabled = enabled;
        this.sortOrder = sortOrder;
    }

    @Override
    public Boolean isActive() {
        // Active state is the enabled flag, boxed.
        return this.enabled;
    }

    @Override
    public Long getGeoId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        return name;
    }
}
