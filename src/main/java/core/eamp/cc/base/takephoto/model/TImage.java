/*
 * Immutable pair of paths for one picked image, the original and the compressed one; the two are
 * equal when no compression ran.
 */
package core.eamp.cc.base.takephoto.model;

/**
 * 取到的一张图：原图与压缩后的路径
 */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
