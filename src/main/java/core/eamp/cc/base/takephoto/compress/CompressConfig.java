/*
 * Compression limits: 100 KB and 1200 pixels on the long side by default, changeable through the
 * nested Builder.
 */
package core.eamp.cc.base.takephoto.compress;

import java.io.Serializable;

/**
 * 压缩要求：文件不超过 maxSize 字节，长边不超过 maxPixel 像素
 */
public class CompressConfig implements Serializable {
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    /**
     * The builder changes a single config instance and create returns that same object, so setters
     * called after create still change it.
     */
    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
