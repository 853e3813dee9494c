/*
 * Overlays freehand strokes and simple shapes on top of a WebView page, keeping them as
 * page-relative data so they can be redrawn at any view size. In SCALE mode touches go to the
 * WebView, and a tap with little movement fires the click listener. In DRAW mode touches build a
 * smoothed Path that is painted into an offscreen bitmap, which onDraw composites over the web
 * content. Finished strokes are stored per file and page in mGraffitiInfoList, with a per-page
 * undo/redo pair of lists. initData must run after measurement, because the content rectangle it
 * computes from mViewWidth/mViewHeight drives every coordinate conversion.
 */
package com.obnelor.graffitiview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.bean.GraffitiShapeBean;
import com.obnelor.graffitiview.util.ColorUtils;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.interfaces.OnWebClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 带涂鸦的webview
 */
public class DrawableWebView extends WebView {

    /**
     * Starts in SCALE, so touches reach the web content until setMode(Mode.DRAW) is called.
     */
    private Mode mMode = Mode.SCALE;
    /**
     * Previous touch or replay point in view pixels, used as the control point of the next
     * quadratic segment.
     */
    private float mLastX;
    private float mLastY;
    private Paint mPaint;
    private Path mPath;
    private int mDrawSize;
    /**
     * Set when a draw gesture began outside the content rectangle, so the first in-bounds MOVE
     * starts a fresh sub-path instead of extending from a stale point.
     */
    private boolean mIsInvalidDown;
    /**
     * Offscreen ARGB bitmap that accumulates all drawn annotations; it is created lazily at the
     * view's size on the first draw and persists until the view is discarded.
     */
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;

    /**
     * Left as an identity Matrix, so the buffer is drawn at the view's origin with no scaling.
     */
    private Matrix mBufferMatrix;

    /**
     * Saved annotations for pages the user has left, grouped by file id and then by page number;
     * filled by changePage.
     */
    private List<GraffitiInfo> mGraffitiInfoList;
    /**
     * Live annotations of the page currently shown; restoreCanvs repaints exactly this list, and
     * undo pops from its end.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> mGraffitiDataBeanList;
    /**
     * Points of the stroke in progress, already converted to page units; emptied when the stroke
     * ends.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> mCoordinatesBeanLists;

    /**
     * Redo stack: undone entries are pushed here and popped by restoreGraffiti; a new hand-drawn
     * stroke, a page change or clearGraffiti empties it.
     */
    private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> mRevokeGraffitiDataLists;
    /**
     * A value of 0 is treated as "no file loaded yet", which stops changePage from saving or
     * loading anything.
     */
    private int mFileID;
    private int mCurrentPage;
    private OnDrawTouchListener mOnDrawTouchListener;
    private Context mContext;

    /**
     * Shape tags written into each stored entry and compared with equals when redrawing or
     * building messages.
     */
    public String SHAPE_PEN = "pen";
    public String SHAPE_LINE = "line";
    public String SHAPE_RECT = "rect";
    public String SHAPE_OVAL = "oval";
    public String SHAPE_TEXT = "text";
    /**
     * Hex colour used both for the live paint and as the colour string stored with each hand-drawn
     * stroke.
     */
    public String PENCOLOR = "#FF9000";

    public DrawableWebView(Context context) {
        super(context);
        init();
        this.mContext = context;
    }

    public DrawableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.mContext = context;
    }

    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        this.mContext = context;
    }

    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        this.mContext = context;
    }

    public DrawableWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
        this.mContext = context;
    }

    /**
     * Sets up a round-capped, anti-aliased 3 px stroke paint and the annotation lists; the null
     * checks let restoreCanvs call it again without discarding existing lists.
     */
    private void init() {
        mPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawSize = 3;
        mPaint.setStrokeWidth(mDrawSize);
        mPaint.setColor(Color.parseColor(PENCOLOR));
        if (mGraffitiInfoList == null) {
            mGraffitiInfoList = new ArrayList<>();
        }
        if (mGraffitiDataBeanList == null) {
            mGraffitiDataBeanList = new ArrayList<>();
        }
        if (mRevokeGraffitiDataLists == null) {
            mRevokeGraffitiDataLists = new ArrayList<>();
        }
    }

    public Mode getMode() {
        return mMode;
    }

    public enum Mode {
        /**
         * 画笔模式
         */
        DRAW,

        /**
         * 缩放模式
         */
        SCALE
    }

    public void setOnDrawTouchListener(OnDrawTouchListener onDrawTouchListener) {
        this.mOnDrawTouchListener = onDrawTouchListener;
    }

    private float mClickDownX;
    private float mClickDownY;
    private boolean isWebClicked;
    private OnWebClickListener mOnWebClickListener;

    /**
     * 设置点击事件回调
     *
     * @param onWebClickListener 回调接口
     */
    public void setOnWebClickListener(OnWebClickListener onWebClickListener) {
        this.mOnWebClickListener = onWebClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels before use, so stored points and tap
        // thresholds work on integer positions.
        float x = (int) event.getX();
        float y = (int) event.getY();
        if (mMode == Mode.SCALE) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mClickDownX = x;
                    mClickDownY = y;
                    isWebClicked = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A tap survives only while the finger stays within 16 px of the down point on
                    // both axes; for example down at (100,100) and move to (110,120) cancels it
                    // because dy is 20.
                    if (Math.abs(x - mClickDownX) < 16 && Math.abs(y - mClickDownY) < 16) {
                        isWebClicked = true;
                    } else {
                        isWebClicked = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The click listener fires on UP only for a tap, and super.onTouchEvent still
                    // runs, so the WebView sees the same gesture.
                    if (isWebClicked && mOnWebClickListener != null) {
                        mOnWebClickListener.onWebClick();
                    }
                    break;
                // Multi-touch pointer events are consumed here and never reach the WebView.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return true;
            }
            return super.onTouchEvent(event);
        } else {
            boolean isShouldSetInvaildDown = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mPath == null) {
                        mPath = new Path();
                    }
                    // Only a down inside the page's content rectangle starts a stroke; outside it
                    // the gesture is flagged so the first in-bounds move can start it instead.
                    if (x >= mContentLeft && x <= mContentRight && y >= mContentTop && y <= mContentBottom) {
                        mLastX = x;
                        mLastY = y;
                        mPaint.setColor(Color.parseColor(PENCOLOR));
                        mPath.moveTo(x, y);
                    } else {
                        isShouldSetInvaildDown = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves outside the content rectangle are ignored, so a stroke that leaves the
                    // page pauses and resumes from the last in-bounds point.
                    if (y >= mContentTop && y <= mContentBottom && x >= mContentLeft && x <= mContentRight) {
                        Logger.errorTagged("move", "x:" + x + " y:" + y);
                        if (mIsInvalidDown) {
                            mLastX = x;
                            mLastY = y;
                            mPaint.setColor(Color.parseColor(PENCOLOR));
                            mPath.moveTo(x, y);
                            mIsInvalidDown = false;
                        }
                        // Smooths the line by using the previous point as control and the midpoint
                        // as end; from (100,100) to (110,120) the segment ends at (105,110).
                        mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);

                        // The buffer is created here on the first move, so drawing before layout,
                        // while width or height is 0, would fail in Bitmap.createBitmap.
                        if (mBufferBitmap == null) {
                            mBufferBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                            mBufferCanvas = new Canvas(mBufferBitmap);
                            mBufferMatrix = new Matrix();
                            mBufferCanvas.drawColor(Color.TRANSPARENT);
                        }
                        // Redraws the whole growing path each move; earlier segments are simply
                        // painted over themselves.
                        mBufferCanvas.drawPath(mPath, mPaint);
                        invalidate();

                        if (mCoordinatesBeanLists == null) {
                            mCoordinatesBeanLists = new ArrayList<>();
                        }
                        // Stores the point in page units by removing the content offset and
                        // dividing by the scale; with left 0, top 555 and scale 1.35, a touch at
                        // (540,960) is saved as (400,300).
                        mCoordinatesBeanLists.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean((int) ((x - mContentLeft) / mContentSacle), (int) ((y - mContentTop) / mContentSacle)));
                        mLastX = x;
                        mLastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the path is reset; the pixels already painted into the buffer stay
                    // visible.
                    mPath.reset();
                    // A tap with no in-bounds movement produces no stored stroke.
                    if (mCoordinatesBeanLists == null || mCoordinatesBeanLists.isEmpty()) {
                        return true;
                    }
                    GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
                    List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBean = new ArrayList<>();
                    // Long strokes are downsampled to 200 points by even spacing; 500 points give
                    // a step of 2.5, picking indices 0, 2, 5, 7 and so on up to 497.
                    if (mCoordinatesBeanLists.size() > 200) {
                        float jump = (float) mCoordinatesBeanLists.size() / 200;
                        for (int i = 0; i < 200; i++) {
                            ListCoordinatesBean.add(mCoordinatesBeanLists.get((int) (i * jump)));
                        }
                    } else {
                        for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean b : mCoordinatesBeanLists) {
                            ListCoordinatesBean.add(b);
                        }
                    }
                    graffitiDataBean.setCoordinates(ListCoordinatesBean);
                    // Each stroke gets a random non-negative id that revokeGraffiti returns and
                    // revokeGraffiti(int) matches on.
                    graffitiDataBean.setGraffitiId(Math.abs(new Random().nextInt()));
                    graffitiDataBean.setGraffitiShape(SHAPE_PEN);
                    graffitiDataBean.setGraffitiColor(PENCOLOR);
                    if (mGraffitiDataBeanList == null) {
                        mGraffitiDataBeanList = new ArrayList<>();
                    }
                    // The draw listener is called before the stroke is stored, and it must have
                    // been set before drawing in DRAW mode.
                    mOnDrawTouchListener.onDrawData(graffitiDataBean);

                    mGraffitiDataBeanList.add(graffitiDataBean);
                    mCoordinatesBeanLists.clear();
                    // A new stroke discards the redo history, as in a usual undo model.
                    mRevokeGraffitiDataLists.clear();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return true;
                default:
                    break;
            }
            if (isShouldSetInvaildDown) {
                mIsInvalidDown = true;
            }
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured size is cached for initData, which computes the content rectangle from it.
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
    }

    private double mScale;

    @Override
    protected void onDraw(Canvas canvas) {
        // Web content is drawn first and the annotation buffer on top, so annotations scroll with
        // neither zoom nor scroll of the page.
        super.onDraw(canvas);
        if (mBufferBitmap != null) {
            canvas.drawBitmap(mBufferBitmap, mBufferMatrix, null);
        }
    }

    /**
     * Switches to the given page, then fits a pageWidth x pageHeight page into the view, keeping
     * its aspect ratio and centring it. The rectangle is set after changePage, but the redraw that
     * changePage posts runs about 10 ms later and so already uses the new scale.
     */
    public void initData(int fileID, int currentPage, int pageWidth, int pageHeight) {
        changePage(fileID, currentPage);
        this.mFileID = fileID;
        this.mCurrentPage = currentPage;
        // With a zero page dimension the previous content rectangle and scale are kept.
        if (pageWidth != 0 && pageHeight != 0) {
            float widthRatio = mViewWidth / (pageWidth * 1.0f);
            float heightRatio = mViewHeight / (pageHeight * 1.0f);
            // The view is relatively wider than the page, so height limits the fit; a 1920x1080
            // view and an 800x600 page give scale 1.8, a 1440 px wide page and left/right margins
            // of 240.
            if (widthRatio > heightRatio) {
                mContentSacle = heightRatio;
                mContentLeft = (mViewWidth - pageWidth * mViewHeight / (pageHeight * 1.0f)) / 2;
                mContentTop = 0;
                mContentRight = mViewWidth - mContentLeft;
                mContentBottom = mViewHeight - mContentTop;
            } else if (widthRatio == heightRatio) {
                mContentSacle = widthRatio;
                mContentLeft = 0;
                mContentTop = 0;
                mContentRight = mViewWidth;
                mContentBottom = mViewHeight;
            } else {
                // The view is relatively taller, so width limits the fit; a 1080x1920 view and an
                // 800x600 page give scale 1.35, a page 810 px high and top 555, bottom 1365.
                mContentSacle = widthRatio;
                mContentLeft = 0;
                mContentTop = (mViewHeight - pageHeight * mViewWidth / (pageWidth * 1.0f)) / 2;
                mContentRight = mViewWidth;
                mContentBottom = mViewHeight - mContentTop;
                Logger.errorTagged("move", "top:" + mContentTop + " bottom:" + mContentBottom);
            }
        }
    }

    private float mContentTop;
    private float mContentLeft;
    private float mContentRight;
    private float mContentBottom;
    private float mContentSacle;
    private int mViewWidth;
    private int mViewHeight;
    private float mTouchLastX;
    private float mTouchLastY;
    private boolean isSingleFinger;
    private float mLastDistance;

    /**
     * Wipes the buffer to full transparency by painting with CLEAR, then restores normal blending
     * so later strokes draw normally; nothing happens until a path exists, that is, after the
     * first touch or programmatic draw.
     */
    public void clearCanvs() {
        if (mBufferCanvas != null && mPaint != null && mPath != null) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mBufferCanvas.drawPaint(mPaint);
            mPaint.setXfermode(null);
            mPath.reset();
            invalidate();
        }
    }

    /**
     * Repaints every entry of mGraffitiDataBeanList into the buffer, converting page units back to
     * view pixels; it does not erase first, so callers clear the buffer before calling it.
     */
    final void restoreCanvs() {
        try {
            if (mPaint == null) {
                init();
            }

            if (mBufferBitmap == null) {
                mBufferBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                mBufferCanvas = new Canvas(mBufferBitmap);
                mBufferMatrix = new Matrix();
            }
            // A transparent fill in the default blend mode leaves existing pixels as they are;
            // erasing is left to clearCanvs.
            mBufferCanvas.drawColor(Color.TRANSPARENT);

            for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean : mGraffitiDataBeanList) {
                String graffitiShape = graffitiDataBean.getGraffitiShape();

                // Stored colours go through ColorUtils.toHexColor before parsing, so entries can
                // hold colours in a different form from the # hex used by the paint.
                mPaint.setColor(Color.parseColor(ColorUtils.toHexColor(graffitiDataBean.getGraffitiColor())));

                // An entry with no shape ends the whole redraw, so entries after it stay undrawn.
                if (graffitiShape == null) {
                    return;
                } else if (graffitiShape.equals(SHAPE_PEN)) {
                    List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBea = graffitiDataBean.getCoordinates();
                    Logger.errorTagged("pointsize", "pointsize:" + ListCoordinatesBea.size());
                    if (ListCoordinatesBea != null && ListCoordinatesBea.size() > 0) {
                        if (ListCoordinatesBea.size() > 0) {
                            mPath.moveTo(ListCoordinatesBea.get(0).getX(), ListCoordinatesBea.get(0).getY());
                            for (int i = 0; i < ListCoordinatesBea.size(); i++) {
                                float x;
                                float y;
                                // The first point only positions the path and paints a dot, so a
                                // one-point stroke stays visible.
                                if (i == 0) {
                                    x = mContentLeft + ListCoordinatesBea.get(i).getX() * mContentSacle;
                                    y = mContentTop + ListCoordinatesBea.get(i).getY() * mContentSacle;
                                    mLastX = x;
                                    mLastY = y;
                                    mPath.moveTo(mLastX, mLastY);
                                    mBufferCanvas.drawPoint(mLastX, mLastY, mPaint);
                                    invalidate();
                                } else {
                                    x = mContentLeft + ListCoordinatesBea.get(i).getX() * mContentSacle;
                                    y = mContentTop + ListCoordinatesBea.get(i).getY() * mContentSacle;
                                    // Uses the same midpoint smoothing as live drawing, so a
                                    // replayed stroke matches how it looked when drawn.
                                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                                    mBufferCanvas.drawPath(mPath, mPaint);
                                    invalidate();
                                    mLastX = x;
                                    mLastY = y;
                                }
                            }
                        }
                    }
                    // Resetting between entries stops one stroke's path from being joined to the
                    // next.
                    mPath.reset();
                } else {
                    List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBea = graffitiDataBean.getCoordinates();
                    mPaint.setColor(Color.parseColor(ColorUtils.toHexColor(graffitiDataBean.getGraffitiColor())));
                    String graffitiText = graffitiDataBean.getGraffitiText();
                    // Shapes need exactly two corners, the start and end points; any other count
                    // is skipped.
                    if (ListCoordinatesBea.size() != 2) {
                        continue;
                    }
                    float left = mContentLeft + ListCoordinatesBea.get(0).getX() * mContentSacle;
                    float top = mContentTop + ListCoordinatesBea.get(0).getY() * mContentSacle;
                    float right = mContentLeft + ListCoordinatesBea.get(1).getX() * mContentSacle;
                    float bottom = mContentTop + ListCoordinatesBea.get(1).getY() * mContentSacle;
                    if (graffitiShape.equals(SHAPE_LINE)) {
                        mPath.moveTo(left, top);
                        mPath.lineTo(right, bottom);
                    } else if (graffitiShape.equals(SHAPE_RECT)) {
                        mPath.addRect(left, top, right, bottom, Path.Direction.CCW);
                    } else if (graffitiShape.equals(SHAPE_OVAL)) {
                        RectF oval = new RectF(left, top, right, bottom);
                        mPath.addOval(oval, Path.Direction.CCW);
                    } else if (graffitiShape.equals(SHAPE_TEXT)) {
                        // Text is filled at size 40 with its baseline-left at the first corner,
                        // and the style is set back to STROKE so later shapes are outlined.
                        mPaint.setTextSize(40);
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setStyle(Paint.Style.FILL);
                        mBufferCanvas.drawText(graffitiText, left, top, mPaint);
                        mPaint.setStyle(Paint.Style.STROKE);
                    }
                    // For text the path is empty here, so only the line, rectangle and oval shapes
                    // are drawn by this call.
                    mBufferCanvas.drawPath(mPath, mPaint);
                    invalidate();
                    mPath.reset();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves the live annotations under the current file and page, then loads those of the new page
     * and schedules a redraw. Nothing happens while no file is loaded or when the target equals
     * the current page.
     */
    public void changePage(int newFileID, int newPageID) {
        Logger.errorTagged("changePage0", "fileID" + newFileID + ",mFileID" + mFileID);
        if (mFileID != 0 && (mFileID != newFileID || mCurrentPage != newPageID)) {
            Logger.errorTagged("changePage1", "fileID" + newFileID + ",mFileID" + mFileID);
            boolean isValidTarget = false;
            GraffitiInfo graffitiInfo = null;
            List<GraffitiInfo.GraffitiPageBean> graffitiPageBeanList = null;
            // The buffer and the redo stack are cleared first, so undo history never crosses
            // pages.
            clearCanvs();
            mRevokeGraffitiDataLists.clear();
            for (GraffitiInfo info : mGraffitiInfoList) {
                if (info.getFileId() == mFileID) {
                    graffitiPageBeanList = info.getGraffitiPage();
                    for (GraffitiInfo.GraffitiPageBean pageBean : graffitiPageBeanList) {
                        if (mCurrentPage == pageBean.getCurrentPage()) {
                            // The saved page gets a copy, because the live list is cleared right
                            // after and would otherwise empty the saved data.
                            List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> list = new ArrayList<>();
                            for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean b : mGraffitiDataBeanList) {
                                list.add(b);
                            }
                            pageBean.setGraffitiData(list);
                            mGraffitiDataBeanList.clear();
                            isValidTarget = true;
                        }
                    }

                    graffitiInfo = info;
                }
            }

            // No saved entry exists for this page yet, so a new page record holding a copy of the
            // live list is appended.
            if (!isValidTarget) {
                GraffitiInfo.GraffitiPageBean graffitiPageBean = new GraffitiInfo.GraffitiPageBean();
                List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> list = new ArrayList<>();
                for (GraffitiInfo.GraffitiPageBean.GraffitiDataBean b : mGraffitiDataBeanList) {
                    list.add(b);
                }
                graffitiPageBean.setCurrentPage(mCurrentPage);
                graffitiPageBean.setGraffitiData(list);
                mGraffitiDataBeanList.clear();
                // When the file is also new, the page list starts empty and is attached to a newly
                // created file record below.
                if (graffitiPageBeanList == null) {
                    graffitiPageBeanList = new ArrayList<>();
                }
                graffitiPageBeanList.add(graffitiPageBean);
            }

            if (graffitiInfo == null) {
                graffitiInfo = new GraffitiInfo();
                graffitiInfo.setFileId(mFileID);
                mGraffitiInfoList.add(graffitiInfo);
            }

            graffitiInfo.setGraffitiPage(graffitiPageBeanList);
            Gson gson = new Gson();
            // The whole store is serialised only for logging.
            String json = gson.toJson(mGraffitiInfoList);
            Logger.errorTagged("json", json);
            mFileID = newFileID;
            mCurrentPage = newPageID;

            for (GraffitiInfo info : mGraffitiInfoList) {
                if (info.getFileId() == mFileID) {
                    graffitiPageBeanList = info.getGraffitiPage();
                    for (GraffitiInfo.GraffitiPageBean pageBean : graffitiPageBeanList) {
                        if (mCurrentPage == pageBean.getCurrentPage()) {
                            // The live list becomes the saved page's own list object, so later
                            // drawing and undo change the stored page directly; if the page has no
                            // saved entry the live list stays empty.
                            mGraffitiDataBeanList = pageBean.getGraffitiData();
                        }
                    }
                }
            }

            // The redraw is posted rather than run at once, so that initData can finish setting
            // the content rectangle before the points are mapped back.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreCanvs();
                }
            }, 10);

        }
    }

    /**
     * Moves the newest live entry to the redo stack and repaints the rest, returning its id so it
     * can be reported elsewhere; returns 0 when there is nothing to undo.
     */
    public int revokeGraffiti() {
        int i = 0;
        if (mGraffitiDataBeanList.size() > 0) {
            clearCanvs();
            i = mGraffitiDataBeanList.get(mGraffitiDataBeanList.size() - 1).getGraffitiId();
            mRevokeGraffitiDataLists.add(mGraffitiDataBeanList.get(mGraffitiDataBeanList.size() - 1));
            mGraffitiDataBeanList.remove(mGraffitiDataBeanList.size() - 1);
            restoreCanvs();
        }
        return i;
    }

    /**
     * Moves the newest undone entry back to the live list and repaints, returning it as an
     * "addgraffiti" whiteboard message so it can be re-sent; returns null when the redo stack is
     * empty.
     */
    public AddGraffitiBean restoreGraffiti() {
        AddGraffitiBean addGraffitiBean = null;
        if (mRevokeGraffitiDataLists.size() > 0) {
            clearCanvs();

            GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = mRevokeGraffitiDataLists.get(mRevokeGraffitiDataLists.size() - 1);
            int graffitiId = graffitiDataBean.getGraffitiId();
            String graffitiColor = graffitiDataBean.getGraffitiColor();
            String graffitiShape = graffitiDataBean.getGraffitiShape();
            String graffitiText = graffitiDataBean.getGraffitiText();
            List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBea = graffitiDataBean.getCoordinates();

            // 将恢复的涂鸦封装成添加涂鸦的消息
            addGraffitiBean = new AddGraffitiBean();
            AddGraffitiBean.MessageBean messageBean = new AddGraffitiBean.MessageBean();
            AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean.MessageBean.WhiteboardBean();
            AddGraffitiBean.MessageBean.WhiteboardBean.RectBean rectBean = new AddGraffitiBean.MessageBean.WhiteboardBean.RectBean();
            // Pen strokes travel as their full point list; every other shape is sent as a rect
            // built from the first two coordinates, so such entries must have at least two.
            if (graffitiShape.equals(SHAPE_PEN)) {
                whiteboardBean.setObjdata(ListCoordinatesBea);
            } else {
                rectBean.setLeft(ListCoordinatesBea.get(0).getX());
                rectBean.setTop(ListCoordinatesBea.get(0).getY());
                rectBean.setRight(ListCoordinatesBea.get(1).getX());
                rectBean.setBottom(ListCoordinatesBea.get(1).getY());
            }
            whiteboardBean.setFileid(mFileID);
            whiteboardBean.setCurrentpage(mCurrentPage);
            whiteboardBean.setColour(graffitiColor);
            whiteboardBean.setObjid(graffitiId);
            whiteboardBean.setSubcommand("addgraffiti");
            whiteboardBean.setObjtype(graffitiShape);
            whiteboardBean.setString(graffitiText);
            whiteboardBean.setRect(rectBean);
            messageBean.setType("whiteboard");
            messageBean.setWhiteboard(whiteboardBean);
            addGraffitiBean.setMessage(messageBean);

            mGraffitiDataBeanList.add(mRevokeGraffitiDataLists.get(mRevokeGraffitiDataLists.size() - 1));
            mRevokeGraffitiDataLists.remove(mRevokeGraffitiDataLists.size() - 1);
            restoreCanvs();
        }
        return addGraffitiBean;
    }

    /**
     * Empties the saved data for every page record matching this file and page, then the live and
     * redo lists and the buffer. The live list is cleared separately, whichever page is showing.
     */
    public void clearGraffiti(int FileId, int CurrentPage) {
        for (GraffitiInfo info : mGraffitiInfoList) {
            if (FileId == info.getFileId()) {
                List<GraffitiInfo.GraffitiPageBean> graffitiPageBeanList = info.getGraffitiPage();
                for (GraffitiInfo.GraffitiPageBean pageBean : graffitiPageBeanList) {
                    if (CurrentPage == pageBean.getCurrentPage()) {
                        pageBean.getGraffitiData().clear();
                    }
                }
            }
        }
        mGraffitiDataBeanList.clear();
        mRevokeGraffitiDataLists.clear();
        clearCanvs();
    }

    /**
     * Undoes every live entry whose id matches, pushing each onto the redo stack; the iterator's
     * remove avoids a ConcurrentModificationException while scanning.
     */
    public void revokeGraffiti(int graffitiID) {
        if (mGraffitiDataBeanList.size() > 0) {
            clearCanvs();

            Iterator<GraffitiInfo.GraffitiPageBean.GraffitiDataBean> iterator = mGraffitiDataBeanList.iterator();
            while (iterator.hasNext()) {
                GraffitiInfo.GraffitiPageBean.GraffitiDataBean bean = iterator.next();
                if (graffitiID == bean.getGraffitiId()) {
                    mRevokeGraffitiDataLists.add(bean);
                    iterator.remove();
                }
            }
            restoreCanvs();
        }
    }

    /**
     * Adds a stroke received from elsewhere and paints it incrementally on top of the buffer
     * without a full redraw. The entry is always tagged as a pen stroke, whatever shape it
     * carried.
     */
    public void drawGraffiti(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
        graffitiDataBean.setGraffitiShape(SHAPE_PEN);
        mGraffitiDataBeanList.add(graffitiDataBean);

        Gson gson = new Gson();
        String str = gson.toJson(mGraffitiDataBeanList);
        Logger.errorTagged("drawGraffiti", str);

        if (mBufferBitmap == null) {
            mBufferBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
            mBufferMatrix = new Matrix();
        }

        if (mPath == null) {
            mPath = new Path();
        }

        float x = 0;
        float y = 0;
        // A separate path keeps this replay from touching mPath, which may hold a stroke being
        // drawn by hand.
        Path tempPath = new Path();
        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBea = graffitiDataBean.getCoordinates();
        Logger.errorTagged("pointsize", "pointsize:" + (ListCoordinatesBea == null ? 0 : ListCoordinatesBea.size()));
        if (ListCoordinatesBea != null && ListCoordinatesBea.size() > 0) {
            if (ListCoordinatesBea.size() > 0) {
                mPaint.setColor(Color.parseColor(ColorUtils.toHexColor(graffitiDataBean.getGraffitiColor())));
                for (int i = 0; i < ListCoordinatesBea.size(); i++) {
                    if (i == 0) {
                        x = mContentLeft + ListCoordinatesBea.get(i).getX() * mContentSacle;
                        y = mContentTop + ListCoordinatesBea.get(i).getY() * mContentSacle;
                        // A single-point stroke is drawn as a dot; otherwise the first point only
                        // positions the path.
                        if (ListCoordinatesBea.size() == 1) {
                            mBufferCanvas.drawPoint(x, y, mPaint);
                        } else {
                            tempPath.moveTo(x, y);
                        }
                        invalidate();
                    } else {
                        float curveX = mContentLeft + ListCoordinatesBea.get(i).getX() * mContentSacle;
                        float curveY = mContentTop + ListCoordinatesBea.get(i).getY() * mContentSacle;
                        // Same midpoint smoothing as live drawing: the previous point is the
                        // control and the midpoint to the new point is the end.
                        tempPath.quadTo(x, y, (curveX + x) / 2, (curveY + y) / 2);
                        mBufferCanvas.drawPath(tempPath, mPaint);
                        invalidate();
                        x = curveX;
                        y = curveY;
                    }
                }
            }
            tempPath.reset();
        }
    }

    /**
     * Paints a line, rectangle, oval or text received as page-unit corners, then records it in the
     * live list so undo and page changes include it. An unrecognised shape draws nothing but is
     * still recorded.
     */
    public void drawGraffitiShape(int graffitiId, GraffitiShapeBean graffitiShapeBean) {
        String shape = graffitiShapeBean.getShape();

        if (mBufferBitmap == null) {
            mBufferBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
            mBufferMatrix = new Matrix();
        }
        if (mPath == null) {
            mPath = new Path();
        }

        // Drawing transparent in the default blend mode leaves earlier annotations in place, so
        // the shape is added on top.
        mBufferCanvas.drawColor(Color.TRANSPARENT);
        mPaint.setColor(Color.parseColor(ColorUtils.toHexColor(graffitiShapeBean.getColor())));
        String graffitiText = graffitiShapeBean.getText();
        float left = mContentLeft + graffitiShapeBean.getLeft() * mContentSacle;
        float top = mContentTop + graffitiShapeBean.getTop() * mContentSacle;
        float right = mContentLeft + graffitiShapeBean.getRight() * mContentSacle;
        float bottom = mContentTop + graffitiShapeBean.getBottom() * mContentSacle;
        if (shape.equals(SHAPE_LINE)) {
            mPath.moveTo(left, top);
            mPath.lineTo(right, bottom);
        } else if (shape.equals(SHAPE_RECT)) {
            mPath.addRect(left, top, right, bottom, Path.Direction.CCW);
        } else if (shape.equals(SHAPE_OVAL)) {
            RectF oval = new RectF(left, top, right, bottom);
            mPath.addOval(oval, Path.Direction.CCW);
        } else if (shape.equals(SHAPE_TEXT)) {
            mPaint.setTextSize(40);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setStyle(Paint.Style.FILL);
            mBufferCanvas.drawText(graffitiText, left, top, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mBufferCanvas.drawPath(mPath, mPaint);
        invalidate();

        mPath.reset();
        GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean = new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
        graffitiDataBean.setGraffitiShape(shape);
        graffitiDataBean.setGraffitiId(graffitiId);
        // The colour is stored as received and converted again by ColorUtils.toHexColor whenever
        // restoreCanvs replays it.
        graffitiDataBean.setGraffitiColor(graffitiShapeBean.getColor());
        if (shape.equals(SHAPE_TEXT)) {
            graffitiDataBean.setGraffitiText(graffitiText);
        }
        List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> ListCoordinatesBea = new ArrayList<>();
        // Corners are stored in page units, not view pixels, so restoreCanvs can rescale them
        // after initData changes the fit.
        ListCoordinatesBea.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean(graffitiShapeBean.getLeft(), graffitiShapeBean.getTop()));
        ListCoordinatesBea.add(new GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean(graffitiShapeBean.getRight(), graffitiShapeBean.getBottom()));
        graffitiDataBean.setCoordinates(ListCoordinatesBea);
        mGraffitiDataBeanList.add(graffitiDataBean);

    }

    /**
     * Entering DRAW resets blending and stroke width, in case clearing or other paint changes left
     * them altered; switching to SCALE leaves the paint as it is.
     */
    public void setMode(Mode mode) {
        if (mode == mMode) {
            return;
        }
        this.mMode = mode;
        if (mode == Mode.DRAW) {
            mPaint.setXfermode(null);
            mPaint.setStrokeWidth(mDrawSize);
        }
    }

    /** 跳到网页课件的某一页 */
    public void gotoPage(int slide) {
        // Runs a script in the loaded page that calls its Presentation object; the slide number is
        // inserted as a plain integer literal.
        loadUrl("javascript:Presentation.GotoSlide(" + slide + ")");
    }

    public void nextPage() {
        loadUrl("javascript:Presentation.Next()");
    }

    public void prevPage() {
        loadUrl("javascript:Presentation.Prev()");
    }

    /** 当前页 */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** 把一帧书写画到网页课件上 */
    public void drawFrame(String fileId, int page, String frame) {
        // The frame text is spliced into the script unchanged, so it must already be a valid
        // JavaScript expression such as an object literal; fileId and page are not used.
        loadUrl("javascript:drawPage(" + frame + ")");
    }

    /** 重新载入网页课件并回到某一页 */
    public void refresh(String fileId, int page) {
        // Asks the page script to reload the presentation with the given page; fileId is not used.
        loadUrl("javascript:Presentation.LoadPres(\"pres\"," + page + ")");
    }
}
