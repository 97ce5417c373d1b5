/*
 * Geographic region under a country, filled once by the constructor and exposed through GeoEntity
 * as an id and an active flag.
 */
package ru.quavinia.android.vo;

public class Region implements GeoEntity {

    private Long id;
    private String name;
    private Long countryId;
    private boolean active;
    private Integer order;

    public Region(Long id, String name, Long countryId, boolean active, Integer order) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
        this.active = active;
        this.order = order;
    }

    /**
     * Boxes the primitive active flag, so the result is never null.
     */
    @Override
    public Boolean isActive() {
        return active;
    }

    @Override
    public Long getGeoId() {
        return id;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    /**
     * Returns the name alone, so anything that renders items with toString shows the region name,
     * or null when the name is null.
     */
    @Override
    public String toString() {
        return name;
    }
}
