/*
 * Loads images into ImageViews with Glide through a lazily created shared instance. A static
 * helper draws text centered on a colored square and clips the result to a circle, producing a
 * round text icon. GlideCircleTransform is a Glide BitmapTransformation: it center-crops an image
 * to a square and draws that square as a circle, taking its output bitmap from Glide's pool when
 * one is available.
 */
package com.meltano.eamp.mail.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideUtil {

    private static GlideUtil bitmapUtils;

    public void loadImage(Context mContext, String imageUrl, ImageView imageView) {
    }

    /**
     * A null imageView is skipped. The URL is loaded with its source data cached on disk, and
     * resId shows as a placeholder, so with a null URL only the placeholder appears.
     */
    public void loadImage(Context mContext, String imageUrl, ImageView imageView , int resId) {
        if (imageView != null) {
            Glide.with(mContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(resId)
                    .into(imageView);
        }

    }

    public void loadImageLocal(Context mContext, String imageUrl, ImageView imageView) {
    }

    public void loadImage(Context mContext, int defaultImg, String imageUrl, ImageView imageView) {
    }

    public void loadCircleImage(Context mContext, int defaultImg, String imageUrl, ImageView imageView) {
    }


    /**
     * Creates the instance on the first call; the check is not synchronized.
     */
    public static GlideUtil getInstance() {
        if (bitmapUtils == null) {

            bitmapUtils = new GlideUtil();

        }
        return bitmapUtils;
    }


    /**
     * The dp and sp sizes are converted with the display metrics: 40dp at density 2 gives an 80px
     * square. backGroundColor and textColor are color resource ids resolved through
     * ContextCompat.getColor. The text baseline y = (size - ascent - descent) / 2 centers the
     * glyphs vertically, because ascent is negative.
     */
    public static synchronized Bitmap getWordRoundIcon(Context context, String drawText, int backGroundColor, int textColor, int imageSizeWithDP, int textSizeWithSP) {
        //获取图标大小，单位是dp
        float drawSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSizeWithDP, context.getResources().getDisplayMetrics());

        //创建文字Bitmap
        Bitmap drawTextBitmap = Bitmap.createBitmap((int) drawSize, (int) drawSize, Bitmap.Config.ARGB_8888);

        //创建绘制文字的画笔
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        //设置文字大小，单位是sp
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeWithSP, context.getResources().getDisplayMetrics()));
        //设置文字居中
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        //设置文字样式
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        //设置文字颜色
        mTextPaint.setColor(ContextCompat.getColor(context, textColor));
        //获取字体度量
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();

        //创建画布
        Canvas canvas = new Canvas(drawTextBitmap);

        //绘制图标背景
        canvas.drawColor(ContextCompat.getColor(context, backGroundColor));
        //绘制文字
        canvas.drawText(drawText,
                (drawSize / 2), (drawSize - fontMetrics.ascent - fontMetrics.descent) / 2,
                mTextPaint);

        //保存画布状态
        canvas.save(Canvas.ALL_SAVE_FLAG);
        //恢复画布
        canvas.restore();

        // The radius is half the width, so a circle at (r, r) touches all four edges; the corners
        // of the fresh ARGB_8888 output stay transparent.
        int r = drawTextBitmap.getWidth() / 2;

        // The tile mode has no visible effect here, because the circle lies entirely inside the
        // source bitmap.
        BitmapShader shader = new BitmapShader(drawTextBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);

        Bitmap output = Bitmap.createBitmap(drawTextBitmap.getWidth(), drawTextBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);

        Paint paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setShader(shader);

        c.drawCircle(r, r, r, paintCircle);

        c.save(Canvas.ALL_SAVE_FLAG);
        //恢复画布
        c.restore();

        return output;
    }

    class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        /**
         * The square is taken from the center of the longer side: a 300x200 source gives size 200,
         * x = 50 and y = 0.
         */
        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // The pool may have no bitmap of this size and return null, so a new one is allocated
            // in that case.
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
            return getClass().getName();
        }
    }
}
