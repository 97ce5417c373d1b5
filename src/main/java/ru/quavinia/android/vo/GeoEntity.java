/*
 * Common view of geo list entries: an id plus an active flag.
 */
package ru.quavinia.android.vo;

/**
 * A country, region or city of the geo lists.
 */
public interface GeoEntity {

    Long getGeoId();

    Boolean isActive();
}
