/*
 * Draws two kinds of markers on the map canvas from a caller-filled list of beans: green numbered
 * circles for aggregate beans, and an icon with an outlined name label for single-person beans.
 * draw converts each bean's position to screen coordinates and stores the result in the bean's
 * screenPoint. mapSelectOne later reads those stored points to hit-test a tap, so a bean can only
 * be hit after it has been drawn at least once. A hit picks the nearest candidate and passes the
 * candidates and its index to the PersonSelected callback. The remaining interface overrides only
 * return null or false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.mz_map_controlas.R;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class PosiAggregationDistributeLayer extends VectorLayer  implements IMapEventListener {

    private Context context;


    public void setPersonSelected(PersonSelected personSelected) {
        this.personSelected = personSelected;
    }

    /**
     * Called by mapSelectOne without a null check whenever at least one candidate is found, so it
     * must be set before taps reach that method.
     */
    private PersonSelected personSelected;
    private Paint circlePaint1;
    private Paint textPaint;
    /**
     * Outer circle radius in raw pixels, not scaled by density; the inner circle is drawn with a
     * fixed radius of 40, leaving a 10 px translucent ring.
     */
    private float circleRadius=50;
    private Bitmap bitmap;
    private Paint imgPaint;
    private Paint imgTextPaint;
    private Rect rect=new Rect();
    /**
     * One point shared by every bean and every layer instance; getScreenPoint overwrites its
     * coordinates before each conversion instead of allocating a new point.
     */
    private static GeoPoint reuse = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
    /**
     * Returned by mapSelectOne to signal a hit; the selected bean itself is reported only through
     * PersonSelected.
     */
    private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(null, "");

    public PosiAggregationDistributeLayer(Context context) {
        this.context = context;
       //  获取手机密度
        float density = getDensity(context);
        // Half-width of the tap square: 24 dp in pixels, e.g. density 3 gives 72 px, so beans
        // within a 144 px square centred on the tap are candidates.
        mClickRadius = 12 * density * 2;


        circlePaint1 = new Paint();
        circlePaint1.setAntiAlias(true);
        circlePaint1.setStyle(Paint.Style.FILL_AND_STROKE);



        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
       // 14 dp shared by both text paints, e.g. density 2 gives 28 px.
       float textSize = density * 14;
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);



        imgPaint = new Paint();
        imgPaint.setColor(Color.BLUE);
        imgPaint.setStyle(Paint.Style.FILL);
        imgPaint.setAntiAlias(true);
        // Decoded once here and reused by every draw for single-person beans.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hly);

         imgTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        imgTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        imgTextPaint.setFakeBoldText(false);
        imgTextPaint.setTextSize(textSize);
        imgTextPaint.setColor(Color.GRAY);

    }
//获取手机密度
    private float getDensity(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // getRealMetrics exists only from API 17, so older versions fall back to getMetrics; only
        // the density is used.
        if (Build.VERSION.SDK_INT >= 17)
            display.getRealMetrics(realMetrics);
        else
            display.getMetrics(realMetrics);
        return realMetrics.density;
    }
    /**
     * draw paints in list order, so later beans cover earlier ones; mapSelectOne scans from the
     * end. After close this field is null.
     */
    public ArrayList<PositionAggregationDistributionBean> aggregationDistributionBeans = new ArrayList<PositionAggregationDistributionBean>();

    public void addAggregationBean(PositionAggregationDistributionBean aggregationBean) {
        aggregationDistributionBeans.add(aggregationBean);
    }

    public void clearAllDataBean() {
        aggregationDistributionBeans.clear();
    }


    @Override
    public void draw(Canvas canvas, MapViewTransform viewTrans, ICancel cancel) {
        if (aggregationDistributionBeans.isEmpty()) return;
        for (PositionAggregationDistributionBean aggregationDistributionBean : aggregationDistributionBeans) {
            // Also caches the screen point inside the bean, which is what mapSelectOne hit-tests
            // against.
            PointF screenPoint = aggregationDistributionBean.getScreenPoint(viewTrans);
            if (aggregationDistributionBean.isSpecificPerson) {
                // Centres the icon horizontally and puts its bottom edge on the point, so the
                // point marks the icon's lower tip; the half width uses integer division.
                canvas.drawBitmap(bitmap, screenPoint.x - bitmap.getWidth() / 2, screenPoint.y - bitmap.getHeight(), imgPaint);
                String name = aggregationDistributionBean.name;
                // Two passes build an outline: a 10 px pink stroke first, then a black fill with
                // no stroke drawn over it.
                imgTextPaint.setStrokeWidth(10);  // 描边宽度
                imgTextPaint.setColor(Color.parseColor("#FFBBFF"));  // 粉色描边
                imgTextPaint.getTextBounds(name, 0, name.length(), rect);
                float height = rect.height();
                // The baseline sits the icon height plus the text height below the point, e.g. y
                // 500, icon 64, text 20 gives 584. The text starts a quarter of the icon width
                // left of the point because this paint keeps the default left alignment.
                canvas.drawText(name, screenPoint.x - bitmap.getWidth() / 4, screenPoint.y + height + bitmap.getHeight(), imgTextPaint);
                imgTextPaint.setColor(Color.BLACK);
                imgTextPaint.setStrokeWidth(0);
                canvas.drawText(name, screenPoint.x - bitmap.getWidth() / 4, screenPoint.y + height + bitmap.getHeight(), imgTextPaint);
            } else {

                // A translucent outer circle (alpha 220) is drawn first, then an opaque inner
                // circle over its centre.
                circlePaint1.setColor(Color.argb(220, 68, 224, 60));
                canvas.drawCircle(screenPoint.x, screenPoint.y, circleRadius, circlePaint1);

                // 绘制绿色圆形背景
                circlePaint1.setColor(Color.rgb(0, 255, 0));
                canvas.drawCircle(screenPoint.x, screenPoint.y, 40, circlePaint1);

                // 计算文字垂直居中的基线
                String num = aggregationDistributionBean.num;
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

                // Font metrics top is negative and bottom positive relative to the baseline, so
                // subtracting their average centres the glyphs on the point, e.g. top -30 and
                // bottom 8 give baseline y + 15 - 4 = y + 11.
                int y = (int) (screenPoint.y - fontMetrics.top/2 - fontMetrics.bottom/2);
                // 绘制数字（在背景中心）
                textPaint.setColor(Color.WHITE);  // 白色字体
                // White 10 px stroke first; the black unstroked fill below leaves a white outline
                // around the count.
                textPaint.setStrokeWidth(10);  // 描边宽度
                canvas.drawText(num, screenPoint.x, y, textPaint);

                // 再绘制黑色文字（填充覆盖白色描边，露出边缘描边）
                textPaint.setColor(Color.BLACK);
                textPaint.setStrokeWidth(0);  // 填充无描边
                canvas.drawText(num, screenPoint.x, y, textPaint);
            }
        }
    }

    public void close() {
        aggregationDistributionBeans.clear();
        // After this, mapSelectOne returns null because it checks for a null list.
        aggregationDistributionBeans=null;
    }

    public MapSelectedObject mapSelectOne(PointF point) {
        // A null return means no hit on this layer.
        if (aggregationDistributionBeans == null || aggregationDistributionBeans.size() <= 0) {
            return null;
        }
        // 点击范围内的候选点
        double left = point.x - mClickRadius;
        double right = point.x + mClickRadius;
        double top = point.y - mClickRadius;
        double bottom = point.y + mClickRadius;
        int count = aggregationDistributionBeans.size();
        List<PositionAggregationDistributionBean> positAggDisBeasFilted = new ArrayList<>();
        PositionAggregationDistributionBean positAggDisBeanValid = null;
        // Scans from the last bean, so the filtered list is in reverse layer order; the index sent
        // to the callback refers to this filtered list.
        for (int i = count - 1; i >= 0; i--) {
            positAggDisBeanValid = aggregationDistributionBeans.get(i);
            PointF p = positAggDisBeanValid.screenPoint;
            // Beans that were never drawn have no screen point and can't be hit.
            if (p == null) continue;
            double x = p.x;
            double y = p.y;
            if (x >= left && x <= right && y >= top && y <= bottom) {
                positAggDisBeasFilted.add(aggregationDistributionBeans.get(i));
            }
        }

        if (positAggDisBeasFilted.size() == 0) {

            return null;
        }

        if(positAggDisBeasFilted.size() == 1){
            clickBean = positAggDisBeasFilted.get(0);
            personSelected.setSeletedPerson(positAggDisBeasFilted,0);
            return EMPTY_SELECT_OBJECT;
        }
        // 多个候选时取离点击位置最近的点
        double distanceMax=Double.MAX_VALUE;
        for (PositionAggregationDistributionBean positAggDisBeasFil : positAggDisBeasFilted) {
            PointF p = positAggDisBeasFil.screenPoint;
            float disX = Math.abs(p.x - point.x);
            float disY = Math.abs(p.y - point.y);
            double distanceI = Math.sqrt(disX*disX+disY*disY);
            if(distanceI< distanceMax){
                distanceMax=distanceI;
                clickBean = positAggDisBeasFil;
            }
        }
      // Position of the winner within the filtered candidates, not within
      // aggregationDistributionBeans.
      int index=  positAggDisBeasFilted.indexOf(clickBean);
        personSelected.setSeletedPerson(positAggDisBeasFilted,index);
        return EMPTY_SELECT_OBJECT;
    }

    private double mClickRadius;
    /**
     * Last chosen bean; it keeps its value between taps and is only overwritten on a new hit.
     */
    private PositionAggregationDistributionBean clickBean;

    public interface PersonSelected {
        void setSeletedPerson(List<PositionAggregationDistributionBean> beans,int index);
    }


    /**
     * The layer reports no coordinate system or envelope and is not projectable; the selection
     * overrides below return null.
     */
    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectShape, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF screenPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    /**
     * The gesture callbacks all return false, leaving each event unconsumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float deltaX, float deltaY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector moveGestureDetector, MapControl mapControl) {
        return false;
    }



    public static class PositionAggregationDistributionBean {



        /**
         * Aggregate bean: draw shows num in the green circle; name, id and status stay null.
         */
        public PositionAggregationDistributionBean(double[] position, String num) {
            this.position = position;
            this.num = num;
            this.isSpecificPerson=false;
        }


        /**
         * Single-person bean: draw shows the icon and name; num stays null.
         */
        public PositionAggregationDistributionBean(double[] position, String id,String name,String status) {
            this.position = position;
            this.id=id;
            this.name=name;
            this.status=status;
            this.isSpecificPerson=true;
        }

        /**
         * getScreenPoint reads index 0 as x and index 1 as y, so it needs at least two elements.
         */
        public double[] position;
        public String num;
        public boolean isSpecificPerson;
        public String name;
        public String id;
        public String status;

        /**
         * Null until the first getScreenPoint call, then holds the last converted position.
         */
        public PointF screenPoint;



        public PointF getScreenPoint(MapViewTransform viewTrans) {
                    reuse.setXY(position[0], position[1]);
            screenPoint = viewTrans.mapPoint2ScreenPoint(reuse);
            return screenPoint;
        }
    }
}
