/*
 * Draws a round progress widget: a filled circle, a shadowed background ring, a clockwise arc
 * showing mProgress out of mTotalProgress, and a centre label. The constructor reads the radius,
 * stroke width and colours from the TasksCompletedView attributes and then builds the paints from
 * them, so initAttrs must run before initVariable. Callers push new state through setProgress,
 * which schedules a redraw. onDraw then picks the centre content: a seconds countdown while
 * mCountDown is positive, otherwise the "+price分" text when mIsBottom is set, otherwise the scaled
 * red_paper bitmap.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.pelsaro.and.liuliu.R;

public class CircleProgressView extends View {
    private int mCircleColor;
    private int mRingColor;
    private int mRingBgColor;

    private float mRadius;

    private Paint mCirclePaint; //画实心圆的画笔
    private Paint mRingPaint; //画圆环的画笔
    private Paint mRingPaintBg;
    private Paint mTextPaint; //画字体的画笔

    /**
     * Radius of the ring's centre line. It is set to mRadius plus half the stroke, so the stroke's
     * inner edge meets the filled circle. For example, radius 70 and stroke 10 give 75, and the
     * stroke then covers 70 to 80.
     */
    private float mRingRadius;

    private float mStrokeWidth;

    /**
     * The centre is recomputed from the view size at the start of every onDraw, so these values
     * are only valid during and after a draw.
     */
    private int mXCenter;
    private int mYCenter;
    //总进度
    private int mTotalProgress = 100;
    //当前进度
    private int mProgress;
    private int mPrice;
    //进度条下面红色背景图片
    private Bitmap mBitmap;
    /**
     * Created lazily on the first bitmap draw and kept after that, so its translation reflects the
     * centre as it was at that first draw.
     */
    private Matrix mMatrix;
    private boolean mIsBottom;

    /**
     * Recomputed on each draw for whichever label is shown, then used to centre that label
     * horizontally.
     */
    private float mTxtWidth;
    private float mTxtHeight;
    /**
     * A positive value takes priority over both the price label and the bitmap in onDraw.
     */
    private int mCountDown;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
        // The context is cast to Activity, so this view can only be inflated with an Activity
        // context. The screen metrics read here are only logged.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;   //屏幕高度（像素）
        int width = dm.widthPixels; //屏幕宽度（像素）

        Log.d("--------------", "height=" + height);
        Log.d("--------------", "width=" + width);

    }

    private void initAttrs(Context context, AttributeSet attrs) {

        // defStyleAttr and defStyleRes are 0, so values come only from the XML attributes and the
        // theme. Anything else falls back to the defaults below.
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TasksCompletedView,
                0, 0
        );

        // getDimension returns pixels, and the fallbacks 70 and 10 are used as raw pixel values,
        // not dp.
        mRadius = typeArray.getDimension(R.styleable.TasksCompletedView_radius, 70);
        mStrokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
        mCircleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
        mRingColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFF7500);
        mRingBgColor = typeArray.getColor(R.styleable.TasksCompletedView_ringBgColor, 0xFFFFFFFF);

        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    private void initVariable() {

        //实心圆的画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        //圆环的背景的画笔
        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);
        mRingPaintBg.setShadowLayer(2, 1, 1, 0xFFCCCCCC);

        //圆环的画笔
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        //字体的画笔
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mRingColor);
        // Text size is half the inner radius, so the label scales with the circle; a radius of 70
        // gives 35 px text.
        mTextPaint.setTextSize(mRadius/2);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The full line height from ascent to descent is rounded up. onDraw uses a quarter of it
        // to push the baseline below the centre so the text looks vertically centred.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);


    }

    @Override
    protected void onDraw(Canvas canvas) {

        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        //画实心圆
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        //画圆环背景
        RectF oval = new RectF();
        // A square of side 2 × mRingRadius centred on the view. right and bottom equal left and
        // top plus the diameter.
        oval.left = (mXCenter - mRingRadius);
        oval.top = (mYCenter - mRingRadius);
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

        canvas.drawArc(oval, 0, 360, false, mRingPaintBg);

        //画进度比例弧线
        RectF oval2 = new RectF();
        oval2.left = (mXCenter - mRingRadius);
        oval2.top = (mYCenter - mRingRadius);
        oval2.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval2.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

        // The float cast avoids integer division, which would give 0 for any progress below the
        // total. The arc starts at -90°, the top, and sweeps clockwise; progress 25 of 100 gives a
        // 90° arc ending at three o'clock.
        canvas.drawArc(oval2, -90, ((float) mProgress / mTotalProgress) * 360, false, mRingPaint);

        if (mCountDown>0){
            String txt = mCountDown + "秒";
            mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());

            // x is the centre minus half the measured width. The baseline sits mTxtHeight/4 below
            // the centre; a 40 px line height puts it 10 px down.
            canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter+mTxtHeight/4, mTextPaint );
        }else if (mIsBottom){
            String txt = "+" + mPrice + "分";
            mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
            canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter+mTxtHeight/4, mTextPaint );
        }else{
            // The resource is decoded again on every draw that reaches this branch, but the matrix
            // is built only once.
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_paper);
            if (mMatrix==null){
                mMatrix = new Matrix();
                float scale = 0.6F;
                mMatrix.postScale(scale, scale);//長寬放大縮小的比例
                // postScale runs before postTranslate, so the offset uses the scaled size. A
                // 100×100 bitmap at 0.6 becomes 60×60 and is shifted to the centre minus 30 in
                // each axis.
                mMatrix.postTranslate(mXCenter-mBitmap.getWidth()*scale/2, mYCenter-mBitmap.getHeight()*scale/2);
            }
            // The bitmap is drawn with the ring-background paint, so it carries that paint's
            // shadow layer.
            canvas.drawBitmap(mBitmap, mMatrix, mRingPaintBg);
        }
    }

    /**
     * postInvalidate only queues a redraw and may be called off the UI thread. All four values are
     * stored before it, so the next onDraw sees them together.
     */
    public void setProgress(int progress, int countDown, int price, boolean isBottom) {
        this.mProgress = progress;
        this.mPrice = price;
        this.mCountDown = countDown;
        this.mIsBottom = isBottom;
        postInvalidate();
    }
}
