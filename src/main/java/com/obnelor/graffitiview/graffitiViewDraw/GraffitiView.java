/*
 * A zoomable drawing view that shows a bitmap fitted to the view, lets the user paint strokes and
 * shapes onto a mutable copy of it, and replays drawing commands that arrive from outside through
 * the teacher paint. Touch input is converted from screen to bitmap coordinates with toX/toY and
 * grows a Path or a shape box; on release the result becomes a DrawPath that goes into mPathStack
 * and mPathStackBackup, is burned into mGraffitiBitmap through mBitmapCanvas, and is serialized to
 * JSON for the listener. onDraw applies the fit scale, the zoom and the pan, then paints the
 * committed bitmap, the stroke in progress and an optional circular magnifier. Undo and the remote
 * commands rebuild the bitmap by recopying the original and redrawing every entry of
 * mPathStackBackup, while mGraffitiOrderData keeps the serialized commands trimmed to the size of
 * that map.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.obnelor.graffitiview.bean.Coordinates;
import com.obnelor.graffitiview.bean.GraffitiOrdermsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBody;
import com.obnelor.graffitiview.util.DensityUtil;
import com.obnelor.graffitiview.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 涂鸦控件
 */
public class GraffitiView extends View {

    /** 初始化错误 */
    public static final int ERROR_INIT = -1;
    /** 保存图片错误 */
    public static final int ERROR_SAVE = -2;
    /**
     * Multiplying by this float before dividing two ints forces float division, as in setBG where
     * pWidth / getWidth() would otherwise truncate.
     */
    private static final float VALUE = 1.0F;
    private final int TIME_SPAN = 80;

    /** 被涂鸦的原始图像 */
    private Bitmap mBitmap;
    /** 涂鸦后的图像 */
    private Bitmap mGraffitiBitmap;
    /** 作画Canvas */
    private Canvas mBitmapCanvas;
    /** 创建涂鸦用橡皮的“底图” */
    private Bitmap mBitmapEraser;
    /** 缩放比例，在屏幕图像初始绘制和真实图像之间 */
    private float mPrivateScale;
    /** 图像在屏幕初始绘制时的宽 */
    private int mPrivateWidth;
    /** 图像在屏幕初始绘制时的高 */
    private int mPrivateHeight;
    /** 中心在X轴的偏移量 */
    private float mCentreTranX;
    /** 中心在Y轴的偏移量 */
    private float mCentreTranY;
    /** 当前缩放比例，在屏幕图像初次绘制和当前绘制之间 */
    private float mScale;
    /** 画笔大小 */
    private float mPaintSize;
    /** X轴偏移量 */
    private float mTransX = 0f;
    /** Y轴偏移量 */
    private float mTransY = 0f;
    /** 存储绘制路径，用于撤销 */
    private CopyOnWriteArrayList<DrawPath> mPathStack = new CopyOnWriteArrayList<DrawPath>();
    /** 用于画笔ShaderMatrix变换 */
    private Matrix mShaderMatrix;
    /** 临时矩阵 */
    private Matrix mMatrixTemp;

    /**
     * Shader over the original bitmap with REPEAT tiling. The COPY pen paints with it, and init
     * also reuses it as the eraser shader when no eraser bitmap is set.
     */
    private BitmapShader mBitmapShader;
    /** 橡皮Shader */
    private BitmapShader mBitmapShaderEraser;
    /**
     * Local stroke in bitmap coordinates. ACTION_DOWN starts it with moveTo and every move adds a
     * quadTo.
     */
    private Path mCurrPath;
    /**
     * Scratch path that doDraw uses to show a tap with no movement as a tiny curve, so mCurrPath
     * itself is left untouched.
     */
    private Path mTempPath;
    /**
     * Shared by the local preview and by draw(Canvas, DrawPath). Stroke width, style and shader
     * are overwritten before each use, so no setting on it lasts from one object to the next.
     */
    private Paint mPaint;
    private Paint mAmplifierPaint;
    private PenType mPen;
    private ShapeType mShape;
    private CopyLocation mCopyLocation;
    private GraffitiColor mColor;
    private GraffitiColor mColorTeacher;
    private Paint mPaintTeacher;
    private Path mCurrPathTeacher;
    private ShapeType mShapeTeacher;
    /**
     * postDrawLineData sends and records a local object only when this equals mCurrentpage.
     */
    public int mTeacherCurrentPage; /** 教师白板所在页数 **/

    /**
     * The shape* fields hold the box of the last remote shape or text in bitmap coordinates.
     * doDraw uses them for the teacher preview and also for a local TEXT_BOX.
     */
    private float shapeLeft;
    private float shapeTop;
    private float shapeRight;
    private float shapeBottom;
    private String drawText = "";


    /** 当前的的触摸点 */
    private float mTouchX;
    /** 当前的的触摸点 */
    private float mTouchY;
    /** 为了避免点只绘制一个像素的处理*/
    private float mLastTouchX;
    /**
     * Previous touch position. Each quadTo uses it as the control point and ends at the midpoint
     * between it and the current touch.
     */
    private float mLastTouchY;

    /** 触摸模式(控制缩放) */
    private int mTouchMode;

    /** 按下时的触摸点 */
    private float mTouchDownX;
    /**
     * Screen point of the last ACTION_DOWN, the start of a local shape. The remote shape setters
     * set mTouchDownX to -1, so the tap test in doDraw fails for their previews.
     */
    private float mTouchDownY;

    /**
     * True from a down that starts a stroke until its up. doDraw paints a preview only while it is
     * set.
     */
    private boolean mIsPainting;
    /**
     * When false, doDraw clips drawing to the bitmap bounds, so strokes outside the image are not
     * shown.
     */
    private boolean mIsDrawableOutside = false;
    /** 是否准备好可以开始调用setPen等函数*/
    private boolean mReady = false;
    /**
     * Set by every single-finger move and cleared by the doDraw that paints the local preview, so
     * the preview is painted in the frame that follows a move.
     */
    private boolean isOnTouchEventDraw = false;
    /**
     * Set by the remote setters. The next doDraw that runs while mIsPainting is true paints the
     * teacher preview instead of the local one and clears this flag.
     */
    private boolean isReceiveOrders = false; /**是否有老师白板命令传过来*/

    private Context mContext;
    private GraffitiListener mGraffitiListener;
    private boolean mEraserImageIsResizeable;
    /**
     * A value of zero or less turns the magnifier off in onDraw.
     */
    private float mAmplifierScale;
    private float mAmplifierRadius;
    private Path mAmplifierPath;
    /**
     * Left offset of the magnifier, min(width, height) / 2 - radius. For a 1080×1920 view the
     * radius is 270 and the offset is 270, so the 540-pixel circle spans 270..810 and sits centred
     * across the width.
     */
    private int mAmplifierHorizonX;

    /**
     * When true, doDraw draws only the untouched bitmap and returns before the preview, the copy
     * marker and drawPosition.
     */
    private boolean isJustDrawOriginal;

    /**
     * Cursor position passed to drawPosition at the end of each doDraw; setLocation updates both
     * values.
     */
    private int positionX = 50;
    private int positionY = 50;

    CursorLocation mCursorLocation;
    /**
     * Supplies the pen and teacher colour strings and the starting shapes. init parses the colours
     * with Color.parseColor, which throws IllegalArgumentException on a string it can't parse.
     */
    private GraffitiParams mGraffitiParams;

    /**
     * Every committed object, local or remote, keyed by its objid as a string. Undo, remote undo
     * and text changes rebuild the bitmap from this map, in HashMap iteration order, which is not
     * insertion order.
     */
    public Map<String, DrawPath> mPathStackBackup = new HashMap<String,DrawPath>();/** 备份映射集合**/
    private GraffitiPathPage mGraffitiPathPage;
    /**
     * Serialized commands for the page, tagged "L" for lines and shapes and "T" for text. Before
     * each append the list is cut back to the size of mPathStackBackup.
     */
    public List<GraffitiOrdermsgBean> mGraffitiOrderData = new ArrayList<>();
    private int objid;
    private String color = "0XFF9000";


    /**
     * Uses a resizable eraser image by default.
     */
    public GraffitiView(Context context, Bitmap bitmap, GraffitiListener listener) {
        this(context, bitmap, true, listener);
    }
    /**
     * @param context
     * @param bitmap 用于涂鸦的Bitmap *必须
     * @param eraserImageIsResizeable 用于橡皮的图片是否可以缩放
     */
    public GraffitiView(Context context, Bitmap bitmap, boolean eraserImageIsResizeable, GraffitiListener listener) {
        super(context);
        mContext = context;
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The listener check comes after mBitmap is stored but before the bitmap check, so a null
        // listener always throws. A null bitmap skips init(), which leaves the paints and shaders
        // null, and onDraw then returns at once because mBitmap is null.
        mBitmap = bitmap;
        mGraffitiListener = listener;
        if(mGraffitiListener == null) {
            throw new RuntimeException("GraffitiListener is null!!!");
        }
        if(bitmap == null) {
            return;
        }
        mEraserImageIsResizeable = eraserImageIsResizeable;
        // Must be set before init(), which reads colours and shapes from it.
        mGraffitiParams = GraffitiParams.getInstance();
        init();
        mCursorLocation = new CursorLocation(50, 50);
    }

    /**
     * 仅允许在OnDraw中调用到，用于绘制自身与放大镜
     * @param canvas
     */
    private void doDraw(Canvas canvas) {
        // canvas.scale is applied first, so the later translate is measured in bitmap units and
        // the screen offset has to be divided by the total scale. With mPrivateScale 0.5, mScale
        // 1, mCentreTranX 40 and mTransX 0, tranX is 80 bitmap units, which is 40 screen pixels.
        float tranX = (mCentreTranX + mTransX) / ((mPrivateScale * mScale));
        float tranY = (mCentreTranY + mTransY) / ((mPrivateScale * mScale));
        canvas.scale(mPrivateScale * mScale, mPrivateScale * mScale);

        canvas.translate(tranX, tranY);
        if(!mIsDrawableOutside) {
            // Clip bounds are in bitmap coordinates because the scale and translate are already
            // applied.
            canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        if(isJustDrawOriginal) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            return;
        } else {
            // mGraffitiBitmap already holds every committed stroke, and the stroke in progress is
            // painted over it.
            canvas.drawBitmap(mGraffitiBitmap, 0, 0, null);
            if(mIsPainting) {
                int now = 0;
                Path path = null;
                // A tap with no movement leaves a path made only of moveTo, which draws nothing.
                // The temporary copy ends half a screen pixel away, so a tap at (100,100) curves
                // to screen (100.5,100.5), and now = 1 moves a shape's end by one pixel.
                if (mTouchDownX == mTouchX && mTouchDownY == mTouchY && mTouchDownX == mLastTouchX && mTouchDownY == mLastTouchY) {
                    mTempPath.reset();
                    mTempPath.addPath(mCurrPath);
                    mTempPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX + 1) / 2), toY((mTouchY + mLastTouchY + 1) / 2));
                    path = mTempPath;
                    now = 1;
                } else {
                    path = mCurrPath;
                }
                // Only the local paint gets the current size here. The teacher paint keeps the
                // width that init or drawTeacher last gave it.
                mPaint.setStrokeWidth(mPaintSize);
                // In a frame where a remote preview is painted, the local preview is skipped, but
                // isOnTouchEventDraw stays set until a later frame uses it.
                if (isReceiveOrders) {
                    if (mShapeTeacher == ShapeType.HAND_WRITE) {
                        draw( canvas,mPen, mPaintTeacher, mCurrPathTeacher, mShaderMatrix,mColorTeacher);
                    } else {
                        draw(canvas, mPen, mShapeTeacher, mPaintTeacher, shapeLeft, shapeTop, shapeRight, shapeBottom, mShaderMatrix, mColorTeacher, mShapeTeacher == ShapeType.TEXT_BOX ? drawText : null);
                    }
                    isReceiveOrders = false;
                }else {
                    if (isOnTouchEventDraw) {
                        if (mShape == ShapeType.HAND_WRITE) {
                            draw(canvas, mPen, mPaint, path, mShaderMatrix, mColor);
                        } else {
                            // A local TEXT_BOX takes its box and text from the shape* fields last
                            // set by a remote command. Every other shape spans from the down point
                            // to the current touch, converted to bitmap coordinates.
                            draw(canvas, mPen, mShape, mPaint, mShape == ShapeType.TEXT_BOX ? shapeLeft : toX(mTouchDownX), mShape == ShapeType.TEXT_BOX ? shapeTop : toY(mTouchDownY), mShape == ShapeType.TEXT_BOX ? shapeRight : toX(mTouchX + now), mShape == ShapeType.TEXT_BOX ? shapeBottom : toY(mTouchY + now), mShaderMatrix, mColor, mShape == ShapeType.TEXT_BOX ? drawText : null);
                        }
                        isOnTouchEventDraw = false;
                    }
                }
            }
            // The stamp marker is drawn in bitmap coordinates, on top of the image and the
            // preview.
            if (mPen == PenType.COPY) {
                mCopyLocation.draw(canvas);
            }
        }

        // 绘制光标位置
        drawPosition(canvas, positionX, positionY);
    }
    /**
     * The paint is set for the pen first, then its style defaults to STROKE and only the fill
     * shapes and the arrow switch to FILL. The circle is centred on the start point with a radius
     * equal to the drag length, so start (0,0) and end (30,40) give a radius of 50. HAND_WRITE has
     * no case here and reaches the exception, so paths must use the path overload.
     */
    private void draw(Canvas canvas, PenType pen, ShapeType shape, Paint paint, float sx, float sy, float dx, float dy, Matrix shaderMatrix, GraffitiColor color, String drawText) {
        resetPaint(pen, paint, shaderMatrix, color);
        paint.setStyle(Paint.Style.STROKE);
        switch (shape) {
            case LINE:
                ShapeDrawer.drawLine(canvas, sx, sy, dx, dy, paint);
                break;
            case HOLLOW_RECT:
            case FILL_RECT:
                if(shape == ShapeType.FILL_RECT) {
                    paint.setStyle(Paint.Style.FILL);
                }
                ShapeDrawer.drawRect(canvas, sx, sy, dx, dy, paint);
                break;
            case HOLLOW_CIRCLE:
            case FILL_CIRCLE:
                if (shape == ShapeType.FILL_CIRCLE) {
                    paint.setStyle(Paint.Style.FILL);
                }
                // Euclidean distance from start to end, used as the radius.
                float radius = (float) Math.sqrt((sx - dx) * (sx - dx) + (sy - dy) * (sy - dy));
                ShapeDrawer.drawCircle(canvas, sx, sy, radius, paint);
                break;
            case HOLLOW_OVAL:
                ShapeDrawer.drawOval(canvas, sx, sy, dx, dy, paint);
                break;
            case ARROW:
                paint.setStyle(Paint.Style.FILL);
                ShapeDrawer.drawArrow(canvas, sx, sy, dx, dy, paint);
                break;
            case TEXT_BOX:
                ShapeDrawer.drawText(canvas, sx, sy, drawText, paint);
                break;
            default:
                throw new RuntimeException("unknown shape:" + shape);
        }
    }
    /**
     * Strokes a free-hand path after the same pen setup, always with STROKE style.
     */
    private void draw(Canvas canvas, PenType pen, Paint paint, Path path, Matrix shaderMatrix, GraffitiColor color) {
        resetPaint(pen, paint, shaderMatrix, color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * Replays a stored object with the shared local paint set to the width stored with that
     * object. Only TEXT_BOX passes its stored text on.
     */
    private void draw(Canvas canvas, DrawPath object) {
        mPaint.setStrokeWidth(object.strokeWidth);

        if(object.shape ==  ShapeType.HAND_WRITE) {
            draw(canvas, object.pen, mPaint, object.path, object.matrix, object.color);
        } else if(object.shape == ShapeType.TEXT_BOX){
            draw(canvas, object.pen, object.shape, mPaint, object.left, object.top, object.right, object.bottom, object.matrix, object.color, object.text);
        } else {
            draw(canvas, object.pen, object.shape, mPaint, object.left, object.top, object.right, object.bottom, object.matrix, object.color, null);
        }
    }

    /**
     * Draws each map value in map iteration order.
     */
    private void draw(Canvas bitmapCanvas, Map<String, DrawPath> pathMap) {
        for (Map.Entry<String, DrawPath> entry : pathMap.entrySet()) {
            DrawPath value = entry.getValue();
            draw(bitmapCanvas, value);
        }
    }

    /**
     * Draws the list in order, oldest first.
     */
    private void draw(Canvas canvas, CopyOnWriteArrayList<DrawPath> pathStack) {
        for (DrawPath object : pathStack) {
            draw(canvas, object);
        }
    }

    /**
     * Same as draw(Canvas, DrawPath) but with the teacher paint, so any text size set by
     * setDrawPaintText applies to remote text.
     */
    private void drawTeacher(Canvas canvas, DrawPath object) {
        mPaintTeacher.setStrokeWidth(object.strokeWidth);
        if(object.shape ==  ShapeType.HAND_WRITE) {
            draw(canvas, object.pen, mPaintTeacher, object.path, object.matrix, object.color);
        } else if(object.shape == ShapeType.TEXT_BOX) {
            draw(canvas, object.pen, object.shape, mPaintTeacher, object.left, object.top, object.right, object.bottom, object.matrix, object.color, object.text);
        } else {
            draw(canvas, object.pen, object.shape, mPaintTeacher, object.left, object.top, object.right, object.bottom, object.matrix, object.color, null);
        }
    }

    /**
     * Throws away every burned stroke by replacing the drawing bitmap with a fresh mutable RGB_565
     * copy of the original, which has no alpha channel. Callers redraw the objects they keep
     * afterwards.
     */
    private void initCanvas() {
        if(mGraffitiBitmap != null) {
            mGraffitiBitmap.recycle();
            mGraffitiBitmap = null;
            System.gc();
        }
        if(mGraffitiBitmap == null) {
            mGraffitiBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
            mBitmapCanvas = new Canvas(mGraffitiBitmap);
        }
    }

    /**
     * Keeps the pan in range on each axis. If the zoomed image is narrower than the view it stays
     * fully inside; if wider, it must cover the view. With view width 1000, mPrivateWidth 1000,
     * mScale 2 and centre 0, mTransX is held between -1000 and 0: 50 becomes 0 and -1200 becomes
     * -1000.
     */
    private void judgePosition() {

        boolean isClamped = false;
        if (mPrivateWidth *mScale < getWidth()) {
            if (mTransX + mCentreTranX < 0){
                mTransX = - mCentreTranX;
                isClamped = true;
            } else if (mTransX + mCentreTranX + mPrivateWidth *mScale > getWidth()) {
                mTransX = getWidth() - mCentreTranX - mPrivateWidth *mScale;
                isClamped = true;
            }
        } else {
            if (mTransX + mCentreTranX > 0){
                mTransX = - mCentreTranX;
                isClamped = true;
            } else if (mTransX + mCentreTranX + mPrivateWidth *mScale < getWidth()) {
                mTransX = getWidth() - mCentreTranX - mPrivateWidth *mScale;
                isClamped = true;
            }
        }
        if (mPrivateHeight *mScale < getHeight()) {
            if (mTransY + mCentreTranY < 0){
                mTransY = - mCentreTranY;
                isClamped = true;
            } else if (mTransY + mCentreTranY + mPrivateHeight *mScale > getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight *mScale;
                isClamped = true;
            }
        } else {
            if (mTransY + mCentreTranY > 0){
                mTransY = - mCentreTranY;
                isClamped = true;
            } else if (mTransY + mCentreTranY + mPrivateHeight *mScale < getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight *mScale;
                isClamped = true;
            }
        }
        // The shader matrix is rebuilt only when a clamp changed the pan.
        if(isClamped) {
            resetMatrix();
        }
    }

    /**
     * Serializes the object just finished on touch as a whiteboard "addobject" message and, when
     * the teacher is on the same page, sends it and records it. It runs before the new object goes
     * into mPathStackBackup, so the trimming below counts only older entries. Shapes other than
     * handwriting, line, hollow oval and hollow rect leave objtype unset.
     */
    private void postDrawLineData(int objid) {

        WhiteBoardBody whiteBoardBody = new WhiteBoardBody();
        WhiteBoardBody.MessageBean messagebean = new WhiteBoardBody.MessageBean();

        messagebean.setType("whiteboard");
        WhiteBoardBody.MessageBean.WhiteboardBean whiteboardbean = new WhiteBoardBody.MessageBean.WhiteboardBean();
        // Drops the first character of the pen colour string and prefixes "0X", so "#FF9000"
        // becomes "0XFF9000".
        whiteboardbean.setColour("0X" + mGraffitiParams.penColor.substring(1));
        whiteboardbean.setDocserver(ServerConfig.getDocServer());
        whiteboardbean.setFiledir(mFileDir);

        whiteboardbean.setCurrentpage(mCurrentpage);
        // mFileid must parse as an int, or Integer.valueOf throws NumberFormatException.
        whiteboardbean.setFileid(Integer.valueOf(mFileid));
        whiteboardbean.setFilename(mFilename);
        whiteboardbean.setPagenum(mPagenum);
        // The image URL is the doc server, the file dir, "/", the current page and ".jpg", so dir
        // "abc" on page 3 ends with "abc/3.jpg".
        whiteboardbean.setImageurl(ServerConfig.getDocServer()+mFileDir+"/"+mCurrentpage+".jpg");
        whiteboardbean.setLinewidth(3);

        whiteboardbean.setObjid(objid);
        if (mShape == ShapeType.HAND_WRITE) {
            whiteboardbean.setObjtype("pen");
        } else if (mShape == ShapeType.LINE) {
            whiteboardbean.setObjtype("shape");
            whiteboardbean.setShapetype("line");
        } else if (mShape == ShapeType.HOLLOW_OVAL){
            whiteboardbean.setObjtype("shape");
            whiteboardbean.setShapetype("emptyellipse");
        } else if (mShape == ShapeType.HOLLOW_RECT) {
            whiteboardbean.setObjtype("shape");
            whiteboardbean.setShapetype("emptyrect");
        }
        // For shapes XYPath holds only the down and up points, so the count is 2; for handwriting
        // it is every recorded point.
        whiteboardbean.setPointcount(XYPath.size());
        whiteboardbean.setSqlid("");
        whiteboardbean.setSubcommand("addobject");

        WhiteBoardBody.MessageBean.WhiteboardBean.RectBean rectbean = new WhiteBoardBody.MessageBean.WhiteboardBean.RectBean();
        // Bounding box of the recorded points, truncated to int. Points (10,40), (30,5) and
        // (20,25) give top 5, left 10, bottom 40 and right 30.
        if (XYPath.size() >= 2) {
            int top = (int)XYPath.get(0).getY();
            int left = (int)XYPath.get(0).getX();
            int bottom = (int)XYPath.get(0).getY();
            int right = (int)XYPath.get(0).getX();
            for (Coordinates xypath : XYPath) {
                if (xypath.getY() < top) {
                    top = (int) xypath.getY();
                }
                if (xypath.getX() < left) {
                    left = (int) xypath.getX();
                }
                if (xypath.getY() > bottom) {
                    bottom = (int) xypath.getY();
                }
                if (xypath.getX() > right) {
                    right = (int) xypath.getX();
                }
            }

            rectbean.setTop(top);
            rectbean.setLeft(left);
            rectbean.setBottom(bottom);
            rectbean.setRight(right);

        }

        List<WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean> list = new ArrayList<>();
        // Only handwriting sends its point list; shapes are described by the rect alone.
        if (mShape == ShapeType.HAND_WRITE) {
            for (int i = 0; i < XYPath.size(); i++) {
                WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean objdataBean = new WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean();
                objdataBean.setX((int) XYPath.get(i).getX());
                objdataBean.setY((int) XYPath.get(i).getY());
                list.add(objdataBean);
            }
        }

        whiteboardbean.setRect(rectbean);
        whiteboardbean.setObjdata(list);
        messagebean.setWhiteboard(whiteboardbean);
        whiteBoardBody.setMessage(messagebean);

        Gson gson=new Gson();
        String s = gson.toJson(whiteBoardBody);
        Logger.infoTagged("白板数据", s);
        if (mTeacherCurrentPage == mCurrentpage) {
            mGraffitiListener.onSend(s);
            // Trims the order list to the size of the backup before appending. With 3 backup
            // entries and 5 orders, the last 2 orders are removed, the new one makes 4, and the
            // put that follows in onTouchEvent brings the backup to 4 as well.
            if (mPathStackBackup.size() == 0) {
                mGraffitiOrderData.clear();
            } else {
                int extraOrders = mGraffitiOrderData.size() - mPathStackBackup.size();
                for (int i = 0; i < extraOrders; i++) {
                    mGraffitiOrderData.remove((mGraffitiOrderData.size() - 1));
                }
            }
            mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(objid), "L", s));
        }
    }

    /**
     * For COPY the shader is offset by the anchor minus the stamp position, so pixels painted near
     * the stamp are taken from the anchored source area. Every other pen gets an identity matrix.
     */
    private void resetMatrix() {
        if(mPen == PenType.COPY) {
            mShaderMatrix.set(null);
            mShaderMatrix.postTranslate(mCopyLocation.anchorX - mCopyLocation.x, mCopyLocation.anchorY - mCopyLocation.y);
        } else {
            mShaderMatrix.set(null);
        }
        mBitmapShader.setLocalMatrix(mShaderMatrix);

        // When the eraser has its own image and that image may be resized, it is pre-scaled to the
        // original size: a 1000-wide bitmap with a 250-wide eraser gives sx = 4.
        if(mPen == PenType.ERASER) {
            if(mBitmapShader == mBitmapShaderEraser) {
                 return;
            }
            mMatrixTemp.reset();
            mBitmapShaderEraser.getLocalMatrix(mMatrixTemp);
            mBitmapShader.getLocalMatrix(mMatrixTemp);
            if(mEraserImageIsResizeable) {
                float sx = VALUE * mBitmap.getWidth() / mBitmapEraser.getWidth();
                float sy = VALUE * mBitmap.getHeight() / mBitmapEraser.getHeight();
                mMatrixTemp.preScale(sx, sy);
            }
            mBitmapShaderEraser.setLocalMatrix(mMatrixTemp);
        }
    }

    /**
     * HAND clears any shader and lets the GraffitiColor set up the paint. COPY uses the matrix
     * stored with the object, so replaying samples the same offset as when it was drawn. When the
     * eraser shares the original-bitmap shader its matrix is cleared, so erasing repaints the
     * original pixels at the same bitmap position. Any other pen keeps the paint's current shader.
     */
    private void resetPaint(PenType pen, Paint paint, Matrix shaderMatrix, GraffitiColor color) {
        switch (pen) {
            case HAND:
                paint.setShader(null);
                color.applyTo(paint, null);
                return;
            case COPY:
                mBitmapShader.setLocalMatrix(shaderMatrix);
                paint.setShader(mBitmapShader);
                break;
            case ERASER:
                if(mBitmapShader == mBitmapShaderEraser) {
                    mBitmapShaderEraser.setLocalMatrix(null);
                }
                paint.setShader(mBitmapShaderEraser);
                break;
            default:
                break;
        }
    }

    /** 设置背景图 */
    private void setBG() {
        // Fits the bitmap to the view by the larger ratio and centres it. A 2000×1000 bitmap in a
        // 1000×800 view gives ratios 2 and 1.25, so the scale is 0.5, the fitted size is 1000×500
        // and mCentreTranY is (800-500)/2 = 150.
        int pWidth = mBitmap.getWidth();
        int pHeight = mBitmap.getHeight();
        float tScale = 1;
        float widthScale = VALUE * pWidth / getWidth();
        float heightScale = VALUE * pHeight / getHeight();
        if (widthScale > heightScale) {
            tScale = tScale / widthScale;
            mPrivateScale = tScale;
            mPrivateWidth = getWidth();
            mPrivateHeight = (int) (pHeight * tScale);
        } else {
            tScale = tScale / heightScale;
            mPrivateScale = tScale;
            mPrivateWidth = (int) (pWidth * tScale);
            mPrivateHeight = getHeight();
        }

        mCentreTranX = (getWidth() - mPrivateWidth) / 2f;
        mCentreTranY = (getHeight() - mPrivateHeight) / 2f;

        // Called on every size change, so it recopies the original and drops every stroke burned
        // so far.
        initCanvas();
        resetMatrix();
        // Math.min of two ints divided by 4 is integer division, so the radius is truncated before
        // it becomes a float.
        mAmplifierRadius = Math.min(getWidth(), getHeight()) / 4;
        mAmplifierPath = new Path();
        mAmplifierPath.addCircle(mAmplifierRadius, mAmplifierRadius, mAmplifierRadius, Path.Direction.CCW);

        mAmplifierHorizonX = (int) (Math.min(getWidth(), getHeight()) / 2 - mAmplifierRadius);
        invalidate();
    }

    /**
     * 设置缩放为1
     */
    public void centrePic() {
        // With zoom 1 and no pan the fitted image is centred, so judgePosition finds nothing to
        // clamp.
        mScale = 1;
        mTransX = 0;
        mTransY = 0;
        judgePosition();
        invalidate();
    }

    /**
     * 清除本地绘制路径并重置画布
     */
    public void clear() {
        // Clears only the local stack. mPathStackBackup keeps its entries, so a later rebuild from
        // it (undo, undoServer) draws them again.
        mPathStack.clear();
        initCanvas();
        invalidate();
    }

    /**
     * 清除本地画布及路径
     */
    public void clearDraw() {
        // Puts a 10×10 placeholder in place of the drawing bitmap, so until initCanvas runs again
        // the view shows that placeholder instead of the image. postInvalidate lets this be called
        // off the UI thread.
        mPathStack.clear();
        mPathStackBackup.clear();
        if(mGraffitiBitmap != null) {
            mGraffitiBitmap.recycle();
        }
        mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        mBitmapCanvas = new Canvas(mGraffitiBitmap);
        postInvalidate();
    }

    /**
     * 服务器 白板命令画笔清屏
     */
    public void clearService() {
        // Drops the remote state and resets the bitmap without redrawing anything, and leaves
        // mPathStack as it is.
        mPathStackBackup.clear();
        mGraffitiOrderData.clear();
        initCanvas();
        postInvalidate();
        Logger.infoTagged("undoServer", "服务器白板命令画笔清屏");
    }

    /**
     * Hook called at the end of each doDraw with the cursor position. It does nothing here, and as
     * a public method a subclass can override it.
     */
    public void drawPosition(Canvas canvas, int positionX, int positionY) {
    }

    public float getAmplifierScale() {
        return mAmplifierScale;
    }

    public GraffitiColor getGraffitiColor() {
        return mColor;
    }

    /**
     * Flattens a received message into a WhiteBoardBean, turning the int fileid into a string.
     * Message, whiteboard, rect and objtype must be non-null, and point data is copied only for
     * "pen".
     */
    public WhiteBoardBean getGraffitiLineData(WhiteBoardBody whiteBoardBody) {
        WhiteBoardBean bean = new WhiteBoardBean();
        bean.setColour(whiteBoardBody.getMessage().getWhiteboard().getColour());
        bean.setDocserver(ServerConfig.getDocServer());
        bean.setFiledir(whiteBoardBody.getMessage().getWhiteboard().getFiledir());
        bean.setCurrentpage(whiteBoardBody.getMessage().getWhiteboard().getCurrentpage());
        bean.setFileid("" + whiteBoardBody.getMessage().getWhiteboard().getFileid());
        bean.setFilename(whiteBoardBody.getMessage().getWhiteboard().getFilename());
        bean.setPagenum(whiteBoardBody.getMessage().getWhiteboard().getPagenum());
        bean.setImageurl(whiteBoardBody.getMessage().getWhiteboard().getImageurl());
        bean.setLinewidth(whiteBoardBody.getMessage().getWhiteboard().getLinewidth());
        bean.setObjid(whiteBoardBody.getMessage().getWhiteboard().getObjid());
        bean.setObjtype(whiteBoardBody.getMessage().getWhiteboard().getObjtype());
        bean.setShapetype(whiteBoardBody.getMessage().getWhiteboard().getShapetype());
        bean.setPointcount(whiteBoardBody.getMessage().getWhiteboard().getPointcount());
        bean.setSqlid(whiteBoardBody.getMessage().getWhiteboard().getSqlid());
        bean.setSubcommand(whiteBoardBody.getMessage().getWhiteboard().getSubcommand());
        WhiteBoardBean.RectBean rectBean = new WhiteBoardBean.RectBean();
        rectBean.setTop(whiteBoardBody.getMessage().getWhiteboard().getRect().getTop());
        rectBean.setLeft(whiteBoardBody.getMessage().getWhiteboard().getRect().getLeft());
        rectBean.setBottom(whiteBoardBody.getMessage().getWhiteboard().getRect().getBottom());
        rectBean.setRight(whiteBoardBody.getMessage().getWhiteboard().getRect().getRight());
        bean.setRect(rectBean);
        if (whiteBoardBody.getMessage().getWhiteboard().getObjtype().equals("pen")) {
            List<WhiteBoardBean.ObjdataBean> list = new ArrayList<WhiteBoardBean.ObjdataBean>();
            for (int i = 0; i < whiteBoardBody.getMessage().getWhiteboard().getObjdata().size(); i++) {
                WhiteBoardBean.ObjdataBean dataBean = new WhiteBoardBean.ObjdataBean();
                dataBean.setX(whiteBoardBody.getMessage().getWhiteboard().getObjdata().get(i).getX());
                dataBean.setY(whiteBoardBody.getMessage().getWhiteboard().getObjdata().get(i).getY());
                list.add(dataBean);
            }
            bean.setObjdata(list);
        }
        return bean;
    }

    /**
     * 当前页轨迹路径
     *
     * @return
     */
    public GraffitiPathPage getGraffitiPathPage() {
        // A new page object is built on each call. When mFileid is empty a random int with "-"
        // appended is used as the id, for example "42-".
        mGraffitiPathPage = new GraffitiPathPage();
        mGraffitiPathPage.setCurrentPage(mCurrentpage);
        if (TextUtils.isEmpty(mFileid)) {
            mGraffitiPathPage.setFileid(new Random().nextInt() + "-");
        } else {
            mGraffitiPathPage.setFileid(mFileid);
        }
        mGraffitiPathPage.setmPathMap(mPathStackBackup);
        Logger.infoTagged("getGraffitiPathPage", "获取当前页轨迹路径");
        return mGraffitiPathPage;
    }

    /** 是否允许被涂鸦的图片全部绘制(在被缩放后超出原图的范围的话)  */
    public boolean getIsDrawableOutside() {
        return mIsDrawableOutside;
    }

    public float getPaintSize() {
        return mPaintSize;
    }

    public PenType getPen() {
        return mPen;
    }

    public float getScale() {
        return mScale;
    }

    public ShapeType getShape() {
        return mShape;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Public, so calling it again resets the zoom, paint size, colours, pen and shapes. Without an
     * eraser bitmap the eraser shares the original-bitmap shader. The copy stamp starts at
     * (150,150) and onSizeChanged moves it to the view centre.
     */
    public void init() {
        mScale = 1;
        mPaintSize = 3;
        mColor = new GraffitiColor(Color.parseColor(mGraffitiParams.penColor));
        mPaint = new Paint();
        mPaint.setStrokeWidth(mPaintSize);
        mPaint.setColor(Color.parseColor(mGraffitiParams.penColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mColorTeacher = new GraffitiColor(Color.parseColor(mGraffitiParams.teacherColor));
        mPaintTeacher = new Paint();
        mPaintTeacher.setStrokeWidth(mPaintSize);
        mPaintTeacher.setColor(Color.parseColor(mGraffitiParams.teacherColor));
        mPaintTeacher.setStyle(Paint.Style.STROKE);
        mPaintTeacher.setAntiAlias(true);
        mPaintTeacher.setStrokeJoin(Paint.Join.ROUND);
        mPaintTeacher.setStrokeCap(Paint.Cap.ROUND);

        mPen = PenType.HAND;
        mShape = mGraffitiParams.shape;
        mShapeTeacher = mGraffitiParams.teacherShape;
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        if(mBitmapEraser != null){
            mBitmapShaderEraser = new BitmapShader(mBitmapEraser, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
        } else {
            mBitmapShaderEraser = mBitmapShader;
        }
        mShaderMatrix = new Matrix();
        mMatrixTemp = new Matrix();
        mTempPath = new Path();
        mCopyLocation = new CopyLocation(150, 150, mPaintSize);

        mAmplifierPaint = new Paint();
        mAmplifierPaint.setColor(0xaaffffff);
        mAmplifierPaint.setStyle(Paint.Style.STROKE);
        mAmplifierPaint.setAntiAlias(true);
        mAmplifierPaint.setStrokeJoin(Paint.Join.ROUND);
        mAmplifierPaint.setStrokeCap(Paint.Cap.ROUND);
        // Ring width of the magnifier, 10 dp converted to pixels.
        mAmplifierPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 10));
    }

    public boolean isJustDrawOriginal() {
        return isJustDrawOriginal;
    }

    /** 是否修改过图片，被修改过的图片才需要保存 */
    public boolean isModified() {
        // Only local strokes count, so remote drawing alone never marks the image as modified.
        return mPathStack.size() != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until both bitmaps exist and are live; clearDraw and initCanvas
            // recycle the old drawing bitmap.
            if (mBitmap == null || mGraffitiBitmap == null
                    || mBitmap.isRecycled() || mGraffitiBitmap.isRecycled()) {
                return;
            }
            canvas.save();
            doDraw(canvas);
            canvas.restore();
            if (mAmplifierScale > 0) {
                canvas.save();
                // The magnifier goes to the bottom when the finger is within its diameter of the
                // top edge, and to the top otherwise, so it never covers the finger.
                if (mTouchY <= mAmplifierRadius * 2) {
                    canvas.translate(mAmplifierHorizonX, getHeight() - mAmplifierRadius * 2);
                } else {
                    canvas.translate(mAmplifierHorizonX, 0);
                }
                canvas.clipPath(mAmplifierPath);
                canvas.drawColor(0xffebebeb); // 背景色
                canvas.save();
                // doDraw already applies mScale, so dividing by it makes the magnifier zoom
                // mAmplifierScale relative to the fitted image whatever the current zoom.
                float scale = mAmplifierScale / mScale;
                canvas.scale(scale, scale);
                // Maps the screen touch point to the circle centre: a point p lands at scale × (p
                // − mTouchX) + radius, which is the radius when p is the touch point.
                canvas.translate(-mTouchX +  mAmplifierRadius / scale, -mTouchY + mAmplifierRadius / scale);
                doDraw(canvas);
                canvas.restore();
                ShapeDrawer.drawCircle(canvas, mAmplifierRadius, mAmplifierRadius, mAmplifierRadius, mAmplifierPaint);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        if (mBitmap != null) {
            // setBG must run before toX/toY, which depend on the scale and centring it computes.
            setBG();
            mCopyLocation.moveTo(toX(w / 2), toY(h / 2));
        }
        // onReady fires only on the first size change.
        if(!mReady) {
            mGraffitiListener.onReady();
            mReady = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Counts fingers; ACTION_MOVE ignores input while two or more are down.
                mTouchMode = 1;
                mLastTouchX = mTouchX = mTouchDownX = event.getX();
                mLastTouchY = mTouchY = mTouchDownY = event.getY();
                // XYPath restarts with the down point in bitmap coordinates; postDrawLineData
                // reads it on release.
                mCoordinates = new Coordinates();
                mCoordinates.setX(toX(event.getX()));
                mCoordinates.setY(toY(event.getY()));
                XYPath.clear();
                XYPath.add(mCoordinates);
                // 复制图章 按下时确认选择的中心点 如果按在图章上拖动
                if (mPen == PenType.COPY && mCopyLocation.contains(toX(mTouchX), toY(mTouchY))) {
                    mCopyLocation.moving = true;
                    mCopyLocation.pressed = false;
                } else {
                    // pressed用于标识是否是第一次确认选择中心点
                    if (mPen == PenType.COPY) {
                        // Only the first press after a stamp drag sets the anchor; later presses
                        // reuse it.
                        if (!mCopyLocation.pressed) {
                            mCopyLocation.anchor(toX(mTouchX), toY(mTouchY));
                            resetMatrix();
                        }
                        mCopyLocation.pressed = true;
                    }
                    mCopyLocation.moving = false;
                    mCurrPath = new Path();
                    mCurrPath.moveTo(toX(mTouchDownX), toY(mTouchDownY));

                    mIsPainting = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode += 1;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode -= 1;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode >= 2) {
                } else {
                    isOnTouchEventDraw = true;

                    // Each move makes the previous point the quad control and ends at the
                    // midpoint, which smooths the line. A move from (0,0) to (10,20) curves to the
                    // midpoint (5,10) in screen terms before conversion.
                    mLastTouchX = mTouchX;
                    mLastTouchY = mTouchY;
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    if (mCopyLocation.moving) {
                        mCopyLocation.moveTo(toX(mTouchX), toY(mTouchY));
                    } else {
                        // 先移动再画
                        if (mPen == PenType.COPY) {
                            // The stamp follows the finger by how far the touch has moved from the
                            // anchor, in bitmap coordinates.
                            mCopyLocation.moveTo(mCopyLocation.x + toX(mTouchX) - mCopyLocation.anchorX, mCopyLocation.y + toY(mTouchY) - mCopyLocation.anchorY);
                        }
                        // Shapes record only their down and up points; handwriting records every
                        // move.
                        if (mShape == ShapeType.HAND_WRITE) {
                            mCurrPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX) / 2), toY((mTouchY + mLastTouchY) / 2));
                            mCoordinates = new Coordinates();
                            mCoordinates.setX(toX(event.getX()));
                            mCoordinates.setY(toY(event.getY()));
                            XYPath.add(mCoordinates);
                        }
                    }
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture still commits
                // its stroke.
                mTouchMode = 0;
                mLastTouchX = mTouchX;
                mLastTouchY = mTouchY;
                mTouchX = event.getX();
                mTouchY = event.getY();
                // A tap with no movement is pushed one screen pixel right and down, so the stored
                // object has a nonzero size.
                if (mTouchDownX == mTouchX && mTouchDownY == mTouchY && mTouchDownX == mLastTouchX && mTouchDownY == mLastTouchY) { // 对点的处理
                    // 画个 1px大小的点(短线)而不是长方形
                    mTouchX += 1;
                    mTouchY += 1;
                }
                //复制图章 抬起时候按着的如果是图章
                if (mCopyLocation.moving) {
                    // 结束
                    mCopyLocation.moveTo(toX(mTouchX), toY(mTouchY));
                    mCopyLocation.moving = false;
                } else if(mIsPainting) {
                    if (mPen == PenType.COPY) {
                        mCopyLocation.moveTo(mCopyLocation.x + toX(mTouchX) - mCopyLocation.anchorX, mCopyLocation.y + toY(mTouchY) - mCopyLocation.anchorY);
                    }
                    DrawPath object = null;
                    if(mShape == ShapeType.HAND_WRITE) {
                        mCurrPath.quadTo(toX(mLastTouchX), toY(mLastTouchY), toX((mTouchX + mLastTouchX) / 2), toY((mTouchY + mLastTouchY) / 2));
                        // A copy of the colour and, for COPY, a copy of the shader matrix are
                        // stored, so later pen or colour changes do not alter the object.
                        object = DrawPath.create(mPen, mShape, mPaintSize, mColor.copy(), mCurrPath, mPen == PenType.COPY ? new Matrix(mShaderMatrix) : null);
                    }else {
                        object = DrawPath.create(mPen, mShape,mPaintSize, mColor.copy(), toX(mTouchDownX), toY(mTouchDownY), toX(mTouchX), toY(mTouchY), mPen == PenType.COPY ? new Matrix(mShaderMatrix) : null, null);
                    }
                    mCoordinates = new Coordinates();
                    mCoordinates.setX(toX(event.getX()));
                    mCoordinates.setY(toY(event.getY()));
                    XYPath.add(mCoordinates);
                    // The absolute value of a random int becomes the objid for both the message
                    // and the backup key.
                    Random random = new Random();
                    int i = random.nextInt();
                    postDrawLineData(Math.abs(i));/** 发送白板数据 **/
                    mPathStackBackup.put("" + Math.abs(i),object);
                    mPathStack.add(object);
                    // Burns the object into the drawing bitmap right away; onDraw then shows it
                    // from mGraffitiBitmap.
                    draw(mBitmapCanvas, object);
                    mIsPainting = false;
                }
                invalidate();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * An empty or null map returns early and leaves both the backup and the order list as they
     * are. Otherwise the backup is replaced, the order list is cleared and refilled from orderData
     * when that is non-empty, and the bitmap is rebuilt from the given map.
     */
    public void restoreDrawPath(Map<String, DrawPath> mPathMap, String orderData) {
        if (mPathMap == null || mPathMap.size() == 0) {
            return;
        }
        mPathStackBackup.clear();
        mPathStackBackup.putAll(mPathMap);
        mGraffitiOrderData.clear(); /** 本页的白板所有数据**/
        if (orderData != null && !orderData.equals("")) {
            Gson gson=new Gson();
            Type type1 = new TypeToken<List<GraffitiOrdermsgBean>>(){}.getType();
            mGraffitiOrderData = gson.fromJson(orderData, type1);
        }
        initCanvas();
        draw(mBitmapCanvas, mPathMap);
        postInvalidate();
        Logger.infoTagged("restoreDrawPath", "恢复轨迹 mPathStackBackup.size() = " + mPathStackBackup.size());
    }

    public void setAmplifierScale(float scale) {
        mAmplifierScale = scale;
        invalidate();
    }

    public void setColor(int color) {
        mColor.setColor(color);
        postInvalidate();
    }
    public void setColor(int color,String c) {
        mColor.setColor(color);
        this.color = c;
        postInvalidate();
    }

    public void setColor(Bitmap bitmap) {
        if (mBitmap == null) {
            return;
        }
        // Ignored when no bitmap was given to the constructor.
        mColor.setBitmap(bitmap);
        invalidate();
    }

    public void setColor(Bitmap bitmap, Shader.TileMode tileX, Shader.TileMode tileY) {
        if (mBitmap == null) {
            return;
        }
        mColor.setShader(bitmap, tileX, tileY);
        invalidate();
    }

    public void setColorTeacher(int color) {
        mColorTeacher.setColor(color);
        postInvalidate();
    }

    private Coordinates mCoordinates;
    private List<Coordinates> XYPath = new ArrayList<>();

    /**
     * Builds a remote free-hand stroke one point per call, in bitmap coordinates. Index 0 starts a
     * new path and sets colour, shape and pen, so it must come first. Each call curves to the
     * midpoint of (cX,cY) and (cX1,cY1). With pointCount 3 the stroke is stored under objId and
     * burned on index 2.
     */
    public void setDrawPaint(float cX, float cY, float cX1, float cY1, int pointCount, int pointIndex, int color, float lineWidth, int objId) {
        if (pointIndex == 0) {
            setColorTeacher(color);
            mShapeTeacher = ShapeType.HAND_WRITE;
            // Sets the shared pen, so the local pen becomes HAND as well.
            mPen = PenType.HAND;
            mCurrPathTeacher = new Path();
            mCurrPathTeacher.moveTo(cX, cY);

            isReceiveOrders = true;
        }
        mCurrPathTeacher.quadTo(cX, cY, (cX1 + cX) / 2, (cY1 + cY) / 2);

        // 最后一个点时保存并绘制整条路径
        if (pointCount == pointIndex + 1) {
            DrawPath object = DrawPath.create(mPen, mShapeTeacher, mPaintSize, mColorTeacher.copy(), mCurrPathTeacher, mPen == PenType.COPY ? new Matrix(mShaderMatrix) : null);
            mPathStackBackup.put("" + objId, object);
            // Without a canvas, drawing goes to a 10×10 placeholder bitmap.
            if (mBitmapCanvas == null) {
                mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                mBitmapCanvas = new Canvas(mGraffitiBitmap);
            }
            drawTeacher(mBitmapCanvas, object);
            postInvalidate();

        }

    }

    /**
     * Draws one remote shape or text box and stores it under objid. An unrecognized shapeType
     * keeps the previous teacher shape.
     */
    public void setDrawPaintEmptyRect(float cX, float cY, float cX1, float cY1, int color, String shapeType, String text, int objid) {
        mPen = PenType.HAND;
        mIsPainting = true;
        isReceiveOrders = true;
        shapeLeft = cX;
        shapeTop = cY;
        shapeRight = cX1;
        shapeBottom = cY1;
        setColorTeacher(color);
        mTouchDownX = -1;
        if ("emptyrect".equals(shapeType)) {
            mShapeTeacher = ShapeType.HOLLOW_RECT;
        } else if ("emptyellipse".equals(shapeType)) {
            mShapeTeacher = ShapeType.HOLLOW_OVAL;
        } else if ("line".equals(shapeType)) {
            mShapeTeacher = ShapeType.LINE;
        } else if ("text".equals(shapeType)) {
            mShapeTeacher = ShapeType.TEXT_BOX;
            drawText = text;
            // FontMetrics.top is negative, so this moves the text baseline below the box top: cY
            // 100 with top -30 gives 130.
            shapeTop = cY - mPaintTeacher.getFontMetrics().top;
        }

        // drawText is replaced only for "text", but replay passes the stored text on only for
        // TEXT_BOX.
        DrawPath object = DrawPath.create(mPen, mShapeTeacher, mPaintSize, mColorTeacher.copy(), shapeLeft, shapeTop, shapeRight, shapeBottom, null, drawText);
        mPathStackBackup.put("" + objid, object);
        if (mBitmapCanvas == null) {
            mGraffitiBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
            mBitmapCanvas = new Canvas(mGraffitiBitmap);
        }
        drawTeacher(mBitmapCanvas, object);

        postInvalidate();

    }

    /**
     * The top edge moves up by 5 pixels. The text size stays on the teacher paint for later remote
     * text, and mBitmapCanvas must already exist.
     */
    public void setDrawPaintText(float left, float top, float right, float bottom, String text, int color, int textSize, int objid) {
        mPen = PenType.HAND;
        mShapeTeacher = ShapeType.TEXT_BOX;
        mTouchDownX = -1;

        mIsPainting = true;
        isReceiveOrders = true;
        shapeLeft = left;
        shapeTop = top - 5;
        shapeRight = right;
        shapeBottom = bottom;
        drawText = text;
        mPaintTeacher.setTextSize(textSize);
        setColorTeacher(color);

        DrawPath object = DrawPath.create(mPen, mShapeTeacher, mPaintSize, mColorTeacher.copy(), shapeLeft, shapeTop, shapeRight, shapeBottom, null, drawText);
        mPathStackBackup.put("" + objid, object);
        drawTeacher(mBitmapCanvas, object);
        postInvalidate();
    }

    public void setDrawShapeType() {
        mShape = ShapeType.HAND_WRITE;
    }

    public void setIsDrawableOutside(boolean mIsDrawableOutside) {
        this.mIsDrawableOutside = mIsDrawableOutside;
    }

    public void setJustDrawOriginal(boolean isJustDrawOriginal) {
        this.isJustDrawOriginal = isJustDrawOriginal;
        invalidate();
    }

    /**
     * 设置光标位置
     *
     * @param x
     * @param y
     */

    public void setLocation(int x, int y) {
        positionX = x;
        positionY = y;
        postInvalidate();
    }

    /**
     * setPaintSize redraws on the UI thread; setPaintSizePost can be called from any thread.
     */
    public void setPaintSize(float size) {
        mPaintSize = size;
        invalidate();
    }
    public void setPaintSizePost(float size) {
        mPaintSize = size;
        postInvalidate();
    }
    public void setPen(PenType pen) {
        if(pen == null){
            throw new RuntimeException("Pen can't be null");
        }

        mPen = pen;
        // The shader matrix depends on the pen, so it is rebuilt on every change.
        resetMatrix();
        invalidate();
    }

    public void setScale(float scale) {
        // The zoom is not bounded here; only the pan is clamped to it.
        mScale = scale;
        judgePosition();
        resetMatrix();
        invalidate();
    }

    public void setShape(ShapeType shape) {
        if (shape == null) {
            throw new RuntimeException("DrawShape can't be null");
        }
        mShape = shape;
        invalidate();
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        judgePosition();
        resetMatrix();
        invalidate();
    }

    /**
     * Unlike setTrans, this rebuilds the shader matrix only when judgePosition clamps.
     */
    public void setTransX(float transX) {
        mTransX = transX;
        judgePosition();
        invalidate();
    }

    public void setTransY(float transY) {
        mTransY = transY;
        judgePosition();
        invalidate();
    }

    public void setWhiteBoardBeanInfo(WhiteBoardBean whiteBoardBean) {
        if (whiteBoardBean == null) {
            return;
        }

        Logger.debugTagged("whiteBoardBean", whiteBoardBean.toString());

        try {
            //保存教材信息
			if (whiteBoardBean.getPagenum() != 0) {
				this.mPagenum = whiteBoardBean.getPagenum();
			}
			if (whiteBoardBean.getCurrentpage() != 0) {
				this.mCurrentpage = whiteBoardBean.getCurrentpage();
			}
			if (!TextUtils.isEmpty(whiteBoardBean.getFileid())) {
				this.mFileid = whiteBoardBean.getFileid();
			}
			if (!TextUtils.isEmpty(whiteBoardBean.getFilename())) {
				this.mFilename = whiteBoardBean.getFilename();
			}
            if (!TextUtils.isEmpty(whiteBoardBean.getFiledir())) {
                this.mFileDir = whiteBoardBean.getFiledir();
            }
        } catch (Exception e) {
            Logger.errorTagged("GraffitiView", "教材信息解析错误");
            e.printStackTrace();
        }

        Logger.debugTagged("WhiteBoardBean",
                "mPagenum = " + mPagenum
                        +",  mCurrentpage = " + mCurrentpage
                        + ",  mFileid = " + mFileid
                        + ",  mFilename = " + mFilename

        );
    }

    /**
     * Serializes a received line or shape into the message format postDrawLineData uses and
     * records it as an "L" order after the same trimming; the backup map is not touched. Fileid
     * must parse as an int and objtype must be non-null.
     */
    public void storeGraffitiLineData(WhiteBoardBean whiteBoardBean) {

        WhiteBoardBody whiteBoardBody = new WhiteBoardBody();
        WhiteBoardBody.MessageBean messagebean = new WhiteBoardBody.MessageBean();

        messagebean.setType("whiteboard");
        WhiteBoardBody.MessageBean.WhiteboardBean whiteboardbean = new WhiteBoardBody.MessageBean.WhiteboardBean();
        whiteboardbean.setColour(whiteBoardBean.getColour());
        whiteboardbean.setDocserver(ServerConfig.getDocServer());
        whiteboardbean.setFiledir(whiteBoardBean.getFiledir());

        whiteboardbean.setCurrentpage(whiteBoardBean.getCurrentpage());
        whiteboardbean.setFileid(Integer.parseInt(whiteBoardBean.getFileid()));
        whiteboardbean.setFilename(whiteBoardBean.getFilename());
        whiteboardbean.setPagenum(whiteBoardBean.getPagenum());
        whiteboardbean.setImageurl(whiteBoardBean.getImageurl());
        whiteboardbean.setLinewidth(whiteBoardBean.getLinewidth());

        whiteboardbean.setObjid(whiteBoardBean.getObjid());
        whiteboardbean.setObjtype(whiteBoardBean.getObjtype());
        whiteboardbean.setShapetype(whiteBoardBean.getShapetype());
        whiteboardbean.setPointcount(whiteBoardBean.getPointcount());
        whiteboardbean.setSqlid(whiteBoardBean.getSqlid());
        whiteboardbean.setSubcommand(whiteBoardBean.getSubcommand());

        WhiteBoardBody.MessageBean.WhiteboardBean.RectBean rectbean = new WhiteBoardBody.MessageBean.WhiteboardBean.RectBean();
        if (whiteBoardBean.getRect() != null) {
            rectbean.setTop(whiteBoardBean.getRect().getTop());
            rectbean.setLeft(whiteBoardBean.getRect().getLeft());
            rectbean.setBottom(whiteBoardBean.getRect().getBottom());
            rectbean.setRight(whiteBoardBean.getRect().getRight());
        }
        whiteboardbean.setRect(rectbean);

        if (whiteBoardBean.getObjtype().equals("pen")) {
            List<WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean> list = new ArrayList<>();
            for (int i = 0; i < whiteBoardBean.getObjdata().size(); i++) {
                WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean objdataBean = new WhiteBoardBody.MessageBean.WhiteboardBean.ObjdataBean();
                objdataBean.setX(whiteBoardBean.getObjdata().get(i).getX());
                objdataBean.setY(whiteBoardBean.getObjdata().get(i).getY());
                list.add(objdataBean);
            }
            whiteboardbean.setObjdata(list);
        }
        messagebean.setWhiteboard(whiteboardbean);
        whiteBoardBody.setMessage(messagebean);

        Gson gson=new Gson();
        String jsonStr = gson.toJson(whiteBoardBody);

        if (mPathStackBackup.size() == 0) {
            mGraffitiOrderData.clear();
        } else {
            int extraOrders = mGraffitiOrderData.size() - mPathStackBackup.size();
            for (int i = 0; i < extraOrders; i++) {
                mGraffitiOrderData.remove((mGraffitiOrderData.size() - 1));
            }
        }
        mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(whiteboardbean.getObjid()), "L", jsonStr));


    }
    /**
     * Records a received text message as a "T" order after trimming the list to the backup size.
     */
    public void storeGraffitiTextData(TextWhiteBoardBean.MessageBean messageBean) {
        TextWhiteBoardBean beanText = new TextWhiteBoardBean();
        beanText.setMessage(messageBean);
        Gson gson=new Gson();
        String jsonStr = gson.toJson(beanText);
        if (mPathStackBackup.size() == 0) {
            mGraffitiOrderData.clear();
        } else {
            int extraOrders = mGraffitiOrderData.size() - mPathStackBackup.size();
            for (int i = 0; i < extraOrders; i++) {
                mGraffitiOrderData.remove((mGraffitiOrderData.size() - 1));
            }
        }
        mGraffitiOrderData.add(new GraffitiOrdermsgBean(String.valueOf(messageBean.getWhiteboard().getObjid()), "T", jsonStr));
    }
    private String mFileDir;
    private int mPagenum = 1; /** 教材总页数  **/
    private int mCurrentpage = 1; /** 当前页数 **/
    private String mFileid = "1";/** 教材ID **/
    private String mFilename = "";/** 教材名称  **/

    /**
     * Inverse of toX: returns the mTransX that puts bitmap point x under screen point transX,
     * since screen = x × scale + centre + trans.
     */
    public final float toTransX(float transX, float x) {
        return -x * (mPrivateScale * mScale) + transX - mCentreTranX;
    }
    public final float toTransY(float transY, float y) {
        return -y * (mPrivateScale * mScale) + transY - mCentreTranY;
    }
    /**
     * Screen to bitmap coordinate. With centre 100, no pan and total scale 0.5, screen 300 maps to
     * 400.
     */
    public final float toX(float x) {
        return (x - mCentreTranX - mTransX) / (mPrivateScale * mScale);
    }

    public final float toY(float y) {
        return (y - mCentreTranY - mTransY) / (mPrivateScale * mScale);
    }
    /**
     * Takes the last local stroke out of mPathStack and mPathStackBackup, then rebuilds from
     * mPathStackBackup, so remote strokes stay.
     */
    public void undo() {
        if (mPathStack.size() > 0) {
            // The stack does not keep the random key, so the backup entry is removed through
            // values() by the object itself.
            mPathStackBackup.values().remove(mPathStack.remove(mPathStack.size() - 1));
            initCanvas();
            draw(mBitmapCanvas, mPathStackBackup);
            invalidate();
        }
    }
    /**
     * 服务器 白板命令画笔撤销
     * @param objid
     */
    public void undoServer(String objid) {
        // An id that is not present changes nothing in the map but still triggers a rebuild.
        if (mPathStackBackup.size() > 0) {
            mPathStackBackup.remove("" + objid);
            initCanvas();
            draw(mBitmapCanvas,mPathStackBackup);
            postInvalidate();
            Logger.infoTagged("undoServer", "服务器白板命令画笔撤销");
        }
    }
    /**
     * 服务器 白板命令画笔轨迹文字的修改
     * @param objid
     * @param changeText */
    public void undoTextChangeServer(int objid, String changeText) {
        // Changes the text of the stored object and redraws it, then rewrites each order with the
        // same id by parsing it as a text message, setting the new string and storing it again as
        // "T".
        if (mPathStackBackup.size() > 0 && mPathStackBackup.containsKey("" + objid)) {
            DrawPath drawPath = mPathStackBackup.get("" + objid);
            drawPath.text = changeText;
            mPathStackBackup.put("" + objid,drawPath);
            initCanvas();
            draw(mBitmapCanvas,mPathStackBackup);
            postInvalidate();
            Logger.infoTagged("undoTextChangeServer", "服务器白板命令画笔轨迹文字的修改");
        }
        for (int i = 0; i < mGraffitiOrderData.size(); i++) {
            GraffitiOrdermsgBean bean = mGraffitiOrderData.get(i);
            if (bean.getObjId().equals(String.valueOf(objid))) {
                Gson gson = new Gson();
                String orderMsg = bean.getOrderMsg();
                TextWhiteBoardBean textWhiteBoardBean = gson.fromJson(orderMsg, TextWhiteBoardBean.class);
                textWhiteBoardBean.getMessage().getWhiteboard().getObjdata().setString(changeText);
                mGraffitiOrderData.set(i, new GraffitiOrdermsgBean(bean.getObjId(), "T", gson.toJson(textWhiteBoardBean)));
            }
        }
    }

}
