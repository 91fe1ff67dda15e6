/*
 * Crop options, currently a builder that records whether to use the app's own crop and returns
 * itself for chaining.
 */
package core.eamp.cc.base.takephoto.model;

/**
 * 裁剪选项
 */
public class CropOptions {

    public static class Builder {
        private boolean withOwnCrop;

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            this.withOwnCrop = withOwnCrop;
            return this;
        }
    }
}
