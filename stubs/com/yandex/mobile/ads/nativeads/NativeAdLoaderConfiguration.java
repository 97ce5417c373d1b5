/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): the ad unit and image
 * options of a loader.
 */
package com.yandex.mobile.ads.nativeads;

public class NativeAdLoaderConfiguration {

    private final String blockId;

    private NativeAdLoaderConfiguration(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockId() {
        return blockId;
    }

    public static class Builder {
        private final String blockId;

        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
            this.blockId = blockId;
        }

        /**
         * Sizes are dropped here; the library's configuration keeps them for loads.
         */
        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration(blockId);
        }
    }
}
