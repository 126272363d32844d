/*
 * A RelativeLayout for outlining a tongue on a photo: its first child is pinch-zoomed and panned,
 * and child views whose content description contains "imgPoint" are draggable control points
 * joined by white lines into a closed polygon. The first layout that finds the points places them
 * at default positions derived from the screen size and dimension resources. A touch on a point
 * moves it; other touches pan or zoom the first child. getPointJson maps point centers back to
 * original-image pixels using the child's scale and the pan, and serializes them with one-based
 * indexes.
 */
package com.quavinix.sdk.wmwtongue.yanzi.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavinix.sdk.bean.TongueCoordinate;
import com.quavinix.sdk.common.DimenUtil;
import com.quavinix.sdk.common.JsonUtil;
import com.quavinix.sdk.common.SdkUtils;
import com.quavinix.sdk.wmwtongue.R;
import com.quavinix.sdk.wmwtongue.yanzi.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CropTongueView extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "ZoomLayout";
    /**
     * onScale clamps zoom to this range; at 1x a single-finger down starts no drag.
     */
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 4f;

    /**
     * Control points in the order findViewsWithText returns them; filled once in onLayout and used
     * for drawing, hit testing and export.
     */
    ArrayList<View> imageViewList = new ArrayList<>();
	/**
	 * Last accepted pinch factor; 0 means none, so the next factor is accepted.
	 */
	private float lastScaleFactor = 0;

	/**
	 * Finger position minus the saved pan, so dx = x - startX resumes from where the last drag
	 * ended.
	 */
	float startX = 0f, startY = 0f;
	/**
	 * dx and dy are the first child's pan in pixels, prevDx and prevDy the pan saved on the last
	 * finger up, maxDx and maxDy the pan limits for the current scale.
	 */
	float dy = 0f, prevDx=0f, prevDy=0f;
	float maxDx=0f, maxDy=0f;
	/**
	 * Zoom of the first child, changed by onScale and applied by applyScaleAndTranslation.
	 */
	public float scale = 1f;

	// The 3 states (events) which the user is trying to perform
	enum Mode {
		NONE, DRAG, ZOOM
	}
	Mode mode = Mode.NONE;
	Rect rectPoint = new Rect();

	ScaleGestureDetector scaleDetector;

    /**
     * Default centers of the eight control points, computed once from the screen size.
     */
    private List<Point> mListPointInit = new ArrayList<>();

    private Paint paint = new Paint();
    public float dx;

	public CropTongueView(Context context) {
		super(context);
		init();
	}

	public CropTongueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropTongueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public CropTongueView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

    final View child(int i) {
		return getChildAt(i);
	}

	private void init() {
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(getContext(), this);

		paint.setColor(Color.WHITE);
		// The px1 dimension's number goes through SdkUtils.dipToPx to give the stroke width.
		float dp = DimenUtil.getDimension(getContext(), R.dimen.px1);
        int lineWidth = SdkUtils.dipToPx(getContext(), dp);
		paint.setStrokeWidth(lineWidth);
	}

    private void initPointPosition() {
        // Runs once; later calls keep the first defaults.
        if(mListPointInit.size() > 0){
            return;
        }

        int nWidth = DisplayUtil.getScreenMetrics(getContext()).x;
        int nHeight = DisplayUtil.getScreenMetrics(getContext()).y;
        //第一行左右控制点的间距
        int firstRowWidth = SdkUtils.dipToPx(getContext(), DimenUtil.getDimension(getContext(), R.dimen.px580));
        //第二行左右控制点的间距
        int secondRowWidth = SdkUtils.dipToPx(getContext(), DimenUtil.getDimension(getContext(), R.dimen.px625));
        //第三行左右控制点的间距
        int thirdRowWidth = SdkUtils.dipToPx(getContext(), DimenUtil.getDimension(getContext(), R.dimen.px500));

        int nTongueHeight = SdkUtils.dipToPx(getContext(), DimenUtil.getDimension(getContext(), R.dimen.px744));
        // The tongue height is split into three equal gaps between the four rows going down the
        // left side.
        int rowGap = nTongueHeight / 3;
        int nMargin = SdkUtils.dipToPx(getContext(), DimenUtil.getDimension(getContext(), R.dimen.px22));

        //col1
        Rect rectLeft = new Rect();
        // Each left point sits half its row width left of screen center: a 1080 px screen and 580
        // px first row give x 250, with its mirror at 830.
        rectLeft.left = (nWidth - firstRowWidth)/2;
        rectLeft.top = (nHeight - nTongueHeight)/2 + nMargin;

        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        //col2 , col3
        rectLeft.left = (nWidth - secondRowWidth)/2;
        rectLeft.top += rowGap;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        rectLeft.left = (nWidth - thirdRowWidth)/2;
        rectLeft.top += rowGap;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        //col4
        rectLeft.left = (nWidth + 0)/2;
        rectLeft.top += rowGap;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        //col5  col6
        rectLeft.left = mListPointInit.get(2).x + thirdRowWidth;
        rectLeft.top = mListPointInit.get(2).y;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        rectLeft.left = mListPointInit.get(1).x + secondRowWidth;
        rectLeft.top = mListPointInit.get(1).y;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        //col7
        rectLeft.left = mListPointInit.get(0).x + firstRowWidth;
        rectLeft.top = mListPointInit.get(0).y;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));

        //col8
        rectLeft.left = mListPointInit.get(0).x + firstRowWidth/2;
        // The top center has no margin, so it sits nMargin above the two top corner points.
        rectLeft.top = (nHeight - nTongueHeight)/2;
        mListPointInit.add(new Point(rectLeft.left, rectLeft.top));


        // Applies the defaults only if the layout holds exactly eight point views.
        resetPointPosition();
    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

        // For n points the array holds 4n floats: the first point opens the first segment, every
        // later point ends one segment and starts the next, and the first point closes the last.
        float[] pts = new float[imageViewList.size() * 4];
        //起点X，起点Y，点X；点Y
        imageViewList.get(0).getHitRect(rectPoint);
        float p0[] = { rectPoint.centerX(), rectPoint.centerY() };
        int ptIndex = 0;
        pts[ptIndex++] = p0[0];
        pts[ptIndex++] = p0[1];
        for(int i=1; i < imageViewList.size(); i++) {
            imageViewList.get(i).getHitRect(rectPoint);
            pts[ptIndex++] = rectPoint.centerX();pts[ptIndex++] = rectPoint.centerY();
            pts[ptIndex++] = rectPoint.centerX();pts[ptIndex++] = rectPoint.centerY();
        }
        pts[ptIndex++] = p0[0];
        pts[ptIndex++] = p0[1];

		canvas.drawLines(pts, paint);
	}

    /***
     * 获取舌形图坐标点
     * @param originalWidth 当前原图宽度
     * @param topOffset 纵向偏移量
     * @return 坐标点的json字符串
     */
    public String getPointJson(float originalWidth, int topOffset) {
        List<TongueCoordinate> tongueCoordinateList = new ArrayList<>();
        TongueCoordinate tongueCoordinate;
        Rect rectPoint = new Rect();

        // Original width over the child's displayed width: a 3000 px image shown 1000 px wide
        // gives 3 at scale 1 and 1.5 at scale 2.
        float scale = originalWidth / (child(0).getWidth()* child(0).getScaleX());
        int index = 1;
	    for (View view  : imageViewList) {
            view.getHitRect(rectPoint);
            // The child scales about its center and is shifted by dx, so its left edge sits at dx
            // - maxDx; adding maxDx - dx measures from that edge, and topOffset is scaled with the
            // child before the ratio applies.
            tongueCoordinate = new TongueCoordinate(index,
                     (int) ((rectPoint.centerX() + maxDx - dx) * scale),
                            (int) ((rectPoint.centerY() + maxDy - dy - topOffset * (child(0).getScaleY()) )* scale));
	        tongueCoordinateList.add(tongueCoordinate);
            index ++;
        }

	    Log.d("tongueCoordinateList", JsonUtil.toJson(tongueCoordinateList));

	    return  JsonUtil.toJson(tongueCoordinateList);
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch stops here, so children get none; the listener set in onLayout handles them
		// all, including point drags.
		return true;
	}

    /**
     * Size of the first point view, used to center a dragged point under the finger.
     */
    int nWidth = 0;
    int nHeight = 0;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//获取所有控制点View列表
        if(imageViewList.size()>0){
            return;
        }
        findViewsWithText(imageViewList, "imgPoint", FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if(imageViewList.size() <= 0){
            return;
        }

        // Needs imageViewList filled first, since resetPointPosition compares list sizes and reads
        // point view sizes.
        initPointPosition();
        nWidth = imageViewList.get(0).getWidth();
        nHeight = imageViewList.get(0).getHeight();

        //设置手拖点坐标
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch inside a point's hit rect centers that point on the finger and consumes
                // the event, skipping pan and zoom; where points overlap the earlier one in the
                // list wins, and a finger that leaves the rect between events falls through to
                // panning.
                for (View view : imageViewList) {
                    view.getHitRect(rectPoint);
                    //判断是否按在控制点上
                    if (rectPoint.contains((int) event.getX(), (int) event.getY())) {
                        view.setX(event.getX() - nWidth / 2);
                        view.setY(event.getY() - nHeight / 2);
                        invalidate();
                        return true;
                    }
                }

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "DOWN");
                        // Record start values
                        if (scale > MIN_ZOOM) {
                            mode = Mode.DRAG;
                            // Subtracting the saved pan continues it: prevDx 40 and a down at x
                            // 300 give startX 260, so moving to 350 yields dx 90.
                            startX = event.getX() - prevDx;
                            startY = event.getY() - prevDy;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            dx = event.getX() - startX;
                            dy = event.getY() - startY;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "UP");
                        mode = Mode.NONE;
                        // The pan is saved on the final finger up, so the next drag resumes from
                        // it.
                        prevDx = dx;
                        prevDy = dy;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers returns to dragging with the start values
                        // from the original down.
                        mode = Mode.DRAG;
                        break;
                }

                // The detector sees every event reaching here and updates scale through onScale.
                scaleDetector.onTouchEvent(event);

                // 图片移动
                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    // Stops ancestors such as a scroll container from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    maxDx = (child(0).getWidth() - (child(0).getWidth() / scale)) / 2 * scale;
                    maxDy = (child(0).getHeight() - (child(0).getHeight() / scale)) / 2 * scale;

                    dx = Math.min(Math.max(dx, -maxDx), maxDx);
                    dy = Math.min(Math.max(dy, -maxDy), maxDy);
                    Log.i(TAG, "Width: " + child(0).getWidth() + ", scale " + scale + ", dx "
                            + dx + ", max " + maxDx);
                    applyScaleAndTranslation();

                }

                return true;
            }
        });
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);

        // A factor is applied only when none is stored or its sign matches the stored one;
        // otherwise the stored factor is reset and this one skipped. The product is clamped, so
        // scale 3.5 times 1.3 gives 4.55, stored as 4.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }


		// Returning true makes the detector measure the next factor from this event.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.i(TAG, "onScaleBegin");
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		Log.i(TAG, "onScaleEnd");
	}

	/**
	 * Only the first child is transformed, so the point views stay where they are while the image
	 * moves under them.
	 */
	final void applyScaleAndTranslation() {
        child(0).setScaleX(scale);
        child(0).setScaleY(scale);
        child(0).setTranslationX(dx);
        child(0).setTranslationY(dy);
	}

    /***
     * 重设圆点坐标
     */
    public void resetPointPosition(){
        // Does nothing unless there is exactly one default per point view; otherwise points keep
        // their layout positions.
        if(mListPointInit.size() != imageViewList.size()){
            return;
        }

        int index = 0;
        int nWidth = imageViewList.get(0).getWidth();
        int nHeight = imageViewList.get(0).getHeight();
        for(View iv: imageViewList){
            // setX and setY place the top-left corner, so half the first point view's size is
            // subtracted to center each point, every point being given that same size.
            iv.setX(mListPointInit.get(index).x - nWidth/2);
            iv.setY(mListPointInit.get(index).y - nHeight/2);
            index++;
        }

        invalidate();
    }
}
