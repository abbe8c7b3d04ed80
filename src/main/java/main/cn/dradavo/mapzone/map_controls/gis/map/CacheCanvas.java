/*
 * Holds an off-screen ARGB bitmap of the rendered map, along with the view transform and render
 * serial id that produced it. reSize must run before any drawing, because it creates the bitmap
 * and the canvas that every draw call writes to. Content moves between instances in three ways: as
 * a plain copy (draw, drawCover), as a repositioned and rescaled copy after the view pans or zooms
 * (drawSkew), or out to a caller's bitmap (drawToBitmap). A rolling-shutter mode can then erase a
 * left or right strip.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class CacheCanvas {
  
  
  
  public Object lockObject = new Object() ;
  Rect dstRect = new Rect();
  Rect srcRect = new Rect();
  private Bitmap cacheBitmap;
 
  
  /**
   * Serial id of the render whose pixels this cache holds; draw, drawCover and drawSkew copy it
   * from their source.
   */
  private int renderSeialId; 
  
  private Canvas canvas;
  private Paint paint = new Paint();
  private Paint rollingShutterPaint = new Paint();
  
  // 地图唯一显示范围
  private MapViewTransform transform;
  
  private boolean isInited;
  
  private int originalWidth;
  private int originalHeight;
  
  /**
   * 0 draws no shutter, 1 erases right of the split, 2 erases left of it; any other value draws
   * nothing.
   */
  private int rollingShutterMode;
  private double rollingShutterProportion;
  
  public CacheCanvas() {
    // The fixed CLEAR mode makes every rectangle drawn with this paint erase to transparent, which
    // drawRollingShutter relies on.
    rollingShutterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }
  
  public void reSize(MapViewTransform transform, int width, int height) {
    isInited = true;
    
    this.transform = transform;
    // A zero or negative size falls back to 1, so a 0 x 800 request gives a 1 x 800 bitmap. Old
    // pixels are discarded, and the transform is kept by reference, whereas setTransform clones
    // it.
    cacheBitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(cacheBitmap);
  }
  
  public void clear(){
    // CLEAR sets every pixel, alpha included, to transparent. Switching back to SRC makes later
    // drawBitmap calls with this shared paint replace pixels instead of blending over them.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    canvas.drawPaint(paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }
  
  public void clear(Canvas canvas){
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    canvas.drawPaint(paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }
  
  public void setTransform(MapViewTransform transform) {
    // 克隆引用值
    this.transform = transform.clone();
  }
  
  public Canvas getCanvas() {
    return canvas;
  }
  
  public Bitmap getBitmap() {
    return cacheBitmap;
  }
  
  public void draw(CacheCanvas target) {
    // Clearing first leaves no stale pixels where the source is smaller. The transform is cloned,
    // so later changes to the source do not move this copy.
    clear();
    Bitmap bitmap = target.getBitmap();
    
    canvas.drawBitmap(bitmap, 0, 0, paint);
    setSerialId(target.getSerialId());
    // 复制变换信息
    setTransform(target.transform);
    
  }
  
  public void drawCover(CacheCanvas target) {
    // Unlike draw, nothing is cleared, so pixels outside the source bitmap keep their old content.
    Bitmap bitmap = target.getBitmap();
    canvas.drawBitmap(bitmap, 0, 0, paint);
    setSerialId(target.getSerialId());
    // 复制变换信息
    setTransform(target.transform);
  }
  
  /**
   * 将另一缓存按当前变换后的位置绘制到本画布
   * 
   * @param from
   */
  public void drawSkew(CacheCanvas from) {
    clear();
    Bitmap bitmap = from.getBitmap();
    
    MapViewTransform fromTransform = from.getTransform();
    
    // 目标矩形坐标vs窗口偏移量 => 定位
    PointF skewVector = fromTransform.mapPoint2ScreenPoint(transform.screenPoint2MapPoint(0, 0));
    
    // 目标矩形从 0,0开始，是相对坐标系。
    dstRect.left = 0;
    dstRect.top = 0;
    dstRect.right = (int) (transform.getScreenCenterX() * 2);
    dstRect.bottom = (int) (transform.getScreenCenterY() * 2);
    
    // 根据分辨率计算缩放
    double k = transform.getResolutionInMapUnit() / fromTransform.getResolutionInMapUnit();
    // 缩放后的尺寸
    int fromSreenWidth = (int) (transform.getScreenCenterX() * 2 * k);
    int fromSreenHeight = (int) (transform.getScreenCenterY() * 2 * k);
    
    // The source rect starts where this view's top-left pixel falls on the source screen and spans
    // k times this view's size. With this view at 2 map units per pixel, the source at 1, and a
    // 1000-pixel-wide view, k is 2, so 2000 source pixels shrink into 1000.
    srcRect.left = (int) skewVector.x;
    srcRect.top = (int) skewVector.y;
    srcRect.right = (int) skewVector.x + fromSreenWidth;
    srcRect.bottom = (int) skewVector.y + fromSreenHeight;
    
    canvas.drawBitmap(from.getBitmap(), srcRect, dstRect, paint);
    // Only the serial id comes from the source; this cache keeps its own transform, which already
    // describes the new view.
    setSerialId(from.getSerialId());
    
  }
  
  public void drawToBitmap(Bitmap bitmap) {
    
    if(cacheBitmap == null)return;
    
    if (bitmap == null) {
      Bitmap.createBitmap(cacheBitmap);
    } else {
      Canvas canvas = new Canvas(bitmap);
      // The target is cleared first, so the cache drawn at the origin is not blended over old
      // content.
      clear(canvas);
      canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }
  }
  
  public MapViewTransform getTransform() {
    return transform;
  }
  
  public void setSerialId(int serialId) {
    this.renderSeialId = serialId;
  }
  
  public int getSerialId() {
    return renderSeialId;
  }
  
  public boolean isInited() {
    return isInited;
  }

  public int getOriginalHeight() {
    return originalHeight;
  }

  public void setOriginalHeight(int originalHeight) {
    this.originalHeight = originalHeight;
  }

  public int getOriginalWidth() {
    return originalWidth;
  }

  public void setOriginalWidth(int originalWidth) {
    this.originalWidth = originalWidth;
  }

  public Paint getPaint() {
    return paint;
  }

  public int getRollingShutterMode() {
    return rollingShutterMode;
  }

  public void setRollingShutterMode(int rollingShutterMode) {
    this.rollingShutterMode = rollingShutterMode;
  }

  public void setRollingShutterProportion(double rollingShutterProportion) {
    this.rollingShutterProportion = rollingShutterProportion;
  }
    
  /*
   * 画卷帘遮罩 
   */
  public void drawRollingShutter() {
  
    // The sizes come from originalWidth and originalHeight, not the bitmap. With width 1000 and
    // proportion 0.3, mode 2 erases x 0 to 300 and mode 1 erases x 300 to 1000.
    if (rollingShutterMode == 0) return;
    
    if (rollingShutterMode == 2) {
      canvas.drawRect(0, 0, (int) (originalWidth * rollingShutterProportion), originalHeight, rollingShutterPaint);
    } else if (rollingShutterMode == 1) {
      canvas.drawRect((int) (originalWidth * rollingShutterProportion), 0, originalWidth, originalHeight, rollingShutterPaint);
    }
    
  }
  
}
