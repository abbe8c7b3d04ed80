package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;

/** The coordinate input (平面坐标, 经纬度, 度分秒) turned into a point of the map's coordinate system. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateTransitionTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    /** On a map in longitude and latitude (CGCS2000), a typed planar coordinate is refused and gives no point. */
    @Test
    public void planarInputOnAGeographicMapGivesNoPoint() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        CoordinateTransition transition = new CoordinateTransition(main);
        transition.view = LayoutInflater.from(main).inflate(R.layout.pw_xy_input, null);
        ((RadioButton) transition.view.findViewById(R.id.xy_radiobutton_m)).setChecked(true);
        ((EditText) transition.view.findViewById(R.id.xy_m_x_coordinate)).setText("38500000");
        ((EditText) transition.view.findViewById(R.id.xy_m_y_coordinate)).setText("3000000");

        assertFalse(transition.handleCoorTrans());
        assertNull(transition.geoPoint);
        assertTrue(ShadowToast.showedToast("当前地图文档坐标系是：经纬度坐标系。不能输入平面坐标，请输入经纬度坐标!"));
    }
}
