/*
 * Wraps the single TImage passed to takeSuccess.
 */
package core.eamp.cc.base.takephoto.model;

/**
 * 取图结果
 */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
