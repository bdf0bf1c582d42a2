/*
 * Supplies ImageSizeMemo instances to Dagger through the no-argument constructor, and create()
 * always hands back one shared factory object.
 */
package com.obnelia.launcher.ui.home.mediascrape;

import dagger.internal.Factory;

public final class ImageSizeMemo_Factory implements Factory<ImageSizeMemo> {
    @Override
    public ImageSizeMemo get() {
        return newInstance();
    }

    public static ImageSizeMemo_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ImageSizeMemo newInstance() {
        return new ImageSizeMemo();
    }

    /**
     * The nested holder class delays building INSTANCE until create() first touches it.
     */
    private static final class InstanceHolder {
        private static final ImageSizeMemo_Factory INSTANCE = new ImageSizeMemo_Factory();
    }
}
