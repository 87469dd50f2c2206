/*
 * Draws a circular progress ring: a light full-circle track, a gradient arc running clockwise from
 * the top to the current angle, and an icon centred inside. onMeasure sizes the view and calls
 * updateGeometry, which sets the arc rectangle, centre and start angle that onDraw reads.
 * setProgress turns a 0–1 fraction into degrees and redraws. The icon is decoded at construction,
 * recycled on detach and decoded again on the next attach.
 */
package com.mimeren.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CustomProgressBar extends View {

    public static final String TAG = "FileProgressView";

    private static final int DEFAULT_SIZE = ToastUtils.dpToPx(100);//默认大小
    /**
     * Both paints use this width. onMeasure subtracts it and onDraw shifts by half of it, so the
     * stroke, which is centred on the arc path, stays inside the view.
     */
    private static final float STROKE_WIDTH = ToastUtils.dpToPx(8); // 设置进度条宽度
    private static int count = 0;
    private float viewWidth;
    private float viewHeight;
    // 画笔
    private Paint backgroundPaint;
    private Paint progressPaint;
    // 中心坐标
    private float centerX;
    private float centerY;

    // 圆弧区域
    private RectF arcRect;
    // 进度条半径
    private float radius;

    // 进度条起始角度
    private float startAngle;
    // 当前进度角度
    private float sweepAngle=0;
    // 动画
    private ValueAnimator sweepAnimator;

    private int baseSize;

    private int baseSizeCopy;

    // 图标
    private Bitmap iconBitmap;

    //设置渐变色的颜色数组
    private int[] gradientColors = new int[2];

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    //动态设置View大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth;
        int mHeight;
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        if (widthModel == MeasureSpec.EXACTLY) {
            // Example: an exact width of 100 dp with the 8 dp stroke gives a 92 dp arc rectangle;
            // after the 4 dp shift, the stroke's edges land at 0 and 100 dp.
            viewWidth = MeasureSpec.getSize(widthMeasureSpec)-STROKE_WIDTH;
            AppLog.debug(TAG, "mViewWide => "+viewWidth);
            mWidth = widthMeasureSpec;
        } else {
            // Non-exact specs measure as DEFAULT_SIZE, and viewWidth and viewHeight follow that
            // size.
            viewWidth = DEFAULT_SIZE-STROKE_WIDTH;
            mWidth = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
        }

        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        if (heightModel == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec)-STROKE_WIDTH;
            AppLog.debug(TAG, "mViewHeight => "+viewHeight);
            mHeight = heightMeasureSpec;
        } else {
            viewHeight = DEFAULT_SIZE-STROKE_WIDTH;
            mHeight = MeasureSpec.makeMeasureSpec(DEFAULT_SIZE, MeasureSpec.EXACTLY);
        }
        super.onMeasure(mWidth, mHeight);
        // arcRect was built in initPaints with a zero size, so it only gets its real bounds here,
        // once the size above is known.
        updateGeometry();
    }

    private void updateGeometry(){
        baseSize = ToastUtils.dpToPx(119);
        baseSizeCopy = baseSize;
        // 计算进度条半径和位置
        radius = viewWidth / 2;
        arcRect.left = 0;
        arcRect.top = 0;
        arcRect.right = viewWidth;
        arcRect.bottom = viewHeight;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Half the stroke divided by the radius is the angle, in radians, that a round cap covers.
        // Example: 4 dp over a 46 dp radius is about 0.087 rad, roughly 4.98°.
        float sweepAngleRadius = STROKE_WIDTH / 2 / radius;
        // 计算起始角度（半个画笔宽度对应的角度）
        startAngle = (float) ((sweepAngleRadius * (180 / Math.PI)));
        AppLog.debug(TAG, "startAngle => "+startAngle);

    }
    // 初始化画笔
    private void initPaints() {
        // 渐变色
        gradientColors[0] = Color.parseColor("#5CD5FF");
        gradientColors[1] = Color.parseColor("#2FABFF");

        //1.1 初始化进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        //2.1 初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);//抗锯齿
        backgroundPaint.setColor(Color.parseColor("#DFF2FE"));
        backgroundPaint.setStyle(Paint.Style.STROKE);//设置空心
        backgroundPaint.setStrokeWidth(STROKE_WIDTH);//设置画笔宽度

        // 计算进度条半径和位置
        arcRect = new RectF(0, 0, viewWidth, viewHeight);

        //初始化图标
        iconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                R.drawable.kk_file_cancel);
    }

    // 开始动画
    private void startAnimation(float percent) {
        // 计算目标进度
        if(percent <=0){
            return;
        }
        // Cancelling first leaves one animator writing sweepAngle. From the first frame on, each
        // update replaces it with the 0–360 value over 3000 ms, so percent only gates the start.
        cancelAnimation();
        sweepAngle = percent * 360;
        // 创建进度动画
        sweepAnimator = ValueAnimator.ofFloat(
                0, 360);
        sweepAnimator.setInterpolator(new LinearInterpolator()); // 匀速动画
        sweepAnimator.setDuration(3000); // 动画时长
        // 更新监听器
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate(); // 触发重绘
            }
        });
        sweepAnimator.start();  // 启动动画
    }

    // 取消动画
    private void cancelAnimation() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
    }

    public void setProgress(float percent) {
        // Example: 0.5 becomes 180°, drawn as about 175° starting at 4.98°; 0.01 gives 3.6°, which
        // is below the start angle, so only the track shows.
        sweepAngle = percent * 360;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 将画布原点偏移半个画笔宽度
        canvas.translate(STROKE_WIDTH / 2, STROKE_WIDTH / 2);
        // 绘制背景圆弧
        canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);
        // 保存画布状态用于渐变旋转
        canvas.save();
        // 将画布旋转到渐变起始位置
        canvas.rotate(-90, centerX, centerY);
        // SweepGradient默认从右侧开始
        SweepGradient gradient = new SweepGradient(centerX, centerY, gradientColors[0], gradientColors[1]);
        // With the canvas turned −90°, the gradient's first colour sits at the top and blends
        // clockwise into the second.
        progressPaint.setShader(gradient);
        // 绘制进度圆弧
        // 角度不为正时不绘制
        float correctedSweep = sweepAngle - startAngle;
        if (correctedSweep > 0) {
            // Starting at startAngle lets the round cap reach back to about 0°, the top.
            // Shortening the sweep by the same amount keeps the arc's end at sweepAngle.
            canvas.drawArc(arcRect, startAngle, correctedSweep, false, progressPaint);
        }
        // 恢复画布状态
        canvas.restore();
        // 绘制icon
        canvas.drawBitmap(iconBitmap,(viewWidth-iconBitmap.getWidth())/2,(viewHeight-iconBitmap.getHeight())/2,backgroundPaint);
        // The icon above was drawn after the rotation was undone, so it stays upright, centred in
        // the arc rectangle.
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching recycles the bitmap, so a view that is attached again needs a freshly decoded
        // icon before it draws.
        if(iconBitmap==null || iconBitmap.isRecycled()){
            iconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                    R.drawable.kk_file_cancel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(iconBitmap!=null && !iconBitmap.isRecycled()){
            iconBitmap.recycle();
        }
        cancelAnimation();
    }
}
