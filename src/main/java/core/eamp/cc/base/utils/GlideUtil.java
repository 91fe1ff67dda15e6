/*
 * Loads images into ImageViews through Glide request chains that decode to a bitmap, cache the
 * source image on disk, and optionally add a placeholder or a circle crop. The shared instance is
 * created on the first getInstance call. The static getWordRoundIcon does not use Glide: it draws
 * bold text centered on a filled square bitmap, then paints that bitmap as a circle onto a
 * transparent bitmap of the same size. The inner GlideCircleTransform does the same circle step
 * for loaded images after cropping each one to a centered square.
 */
package core.eamp.cc.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import core.eamp.cc.base.application.BaseApplication;

public class GlideUtil {

    private static GlideUtil bitmapUtils = null;

/**
 * @function 加载网络图片
 * @param mContext
 * @param imageUrl
 * @param iv_icon
 */
    public void loadImage(Context mContext, String imageUrl, ImageView iv_icon) {
        // A null view skips the request. The url itself is not checked, so a null or empty string
        // goes to Glide unchanged.
        if (iv_icon != null) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .asBitmap() 
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)// 缓存原图到本地
                    .into(iv_icon);
        }

    }
    /**
     * 加载本地图片
     * @param mContext
     * @param imageUrl
     * @param iv_icon
     */
    public void loadImageLocal(Context mContext, String imageUrl, ImageView iv_icon) {
        // Builds the same request as the three-argument loadImage; nothing here treats a local
        // path differently from a url.
        if (iv_icon != null) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .asBitmap() 
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)// 缓存原图到本地
                    .into(iv_icon);
        }

    }
    /**
     * 加载图片并设置占位图
     *
     * @param defaultImg
     * @param imageUrl
     * @param iv_icon
     */
    public void loadImage(Context mContext, int defaultImg, String imageUrl, ImageView iv_icon) {
        if (iv_icon != null) {
            // Binds the request to the application context rather than mContext, so the load
            // follows the application's lifecycle instead of the calling screen's.
            Glide.with(BaseApplication.getInstance().getApplicationContext())
                    .load(imageUrl)
                    .asBitmap() 
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)// 缓存原图到本地
                    .placeholder(defaultImg)// 设置加载占位图
                    .into(iv_icon);
        }

    }

    public void loadCircleImage(Context mContext, int defaultImg, String imageUrl, ImageView iv_icon){
        if (iv_icon != null) {
            // This is the placeholder loadImage request plus a circle crop. GlideCircleTransform
            // is an inner class, so creating it needs this instance, and mContext is used only for
            // its constructor.
            Glide.with(BaseApplication.getInstance().getApplicationContext())
                    .load(imageUrl)
                    .asBitmap() 
                    .transform(new GlideCircleTransform(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)// 缓存原图到本地
                    .placeholder(defaultImg)// 设置加载占位图
                    .into(iv_icon);
        }
    }

    /**
     * 加载图片并设置占位图
     *
     * @param imageUrl  网络地址
     * @param iv_icon   控件ImageView
     * @param resId     图片资源id
     */
    public void loadImage(Context mContext, String imageUrl, ImageView iv_icon, int resId) {
        // Unlike the other loaders, this chain has no asBitmap, so Glide chooses the decoder and
        // an animated GIF may load as an animated drawable.
        if (iv_icon != null) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)// 缓存原图到本地
                    .placeholder(resId)// 设置加载占位图
                    .into(iv_icon);
        }

    }

    public static GlideUtil getInstance() {
        if (bitmapUtils == null) {
            bitmapUtils = new GlideUtil();
        }
        return bitmapUtils;

    }


    /**
     * 文字圆形图标
     *
     * @param context
     * @param iconImgSrc 显示的文字
     * @param backgroundColor 背景颜色资源id
     * @param textColor 文字颜色资源id
     * @param imageSizeWithDP
     * @param textSizeWithSP
     * @return
     */
    public static synchronized Bitmap getWordRoundIcon(Context context, String iconImgSrc, int backgroundColor,int textColor, int imageSizeWithDP, int textSizeWithSP) {
        // The dp size becomes pixels through display density, so 40 dp at density 2.0 gives an 80
        // px square; the text size is converted from sp the same way. backgroundColor and
        // textColor are color resource ids, not color values.
        float size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, imageSizeWithDP, context.getResources().getDisplayMetrics());
        // The cast drops fractional pixels, and a size that rounds down to 0 makes createBitmap
        // throw.
        Bitmap textBitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSizeWithSP, context.getResources().getDisplayMetrics())
        );
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(ContextCompat.getColor(context, textColor));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawColor(ContextCompat.getColor(context, backgroundColor));
        // ascent is negative, so this baseline centers the glyph box vertically: size 80, ascent
        // -28 and descent 7 give y = (80 + 28 - 7) / 2 = 50.5. x is the center because the paint
        // uses Align.CENTER.
        float x = size / 2.0f, y = (size - fontMetrics.ascent - fontMetrics.descent) / 2.0f;
        //居中显示文字
        canvas.drawText(iconImgSrc, x, y  , textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        //使得原图片为圆形
        int bitmapWidth = textBitmap.getWidth();
        // Both the center and the radius are half the width, which works because the bitmap is
        // square. An odd width such as 81 gives 40.
        int inWidth = bitmapWidth / 2;

        // The output has the same size as textBitmap, so the shader maps pixels one to one, and
        // the circle never reaches past the bitmap's edges.
        BitmapShader bs = new BitmapShader(textBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        Bitmap output = Bitmap.createBitmap(textBitmap.getWidth(), textBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(output);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setShader(bs);

        circleCanvas.drawCircle(inWidth, inWidth, inWidth, circlePaint);
        circleCanvas.save(Canvas.ALL_SAVE_FLAG);
        circleCanvas.restore();
        return output;
    }


    /**
     * @Description GlideCircleTransform Glide圆形图片工具类
     */
    class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }
        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Crops the centered square: a 300 x 200 source gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Reuses a pooled bitmap of this size when Glide has one; otherwise a new bitmap is
            // allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
        @Override
        public String getId() {
            // Glide uses this id in its cache key, so every instance of this transform shares
            // cached results.
            return getClass().getName();
        }
    }

}
