/*
 * Panel for setting buffer parameters around the current sketch on the main map. The constructor
 * finds or adds the buffer overlay layer. Each control pushes its value into that layer and
 * redraws the map: square or round shape, a size typed directly or derived from an area, and the
 * side for line-like buffers. geoType chooses which controls show: 0 shows shape and area, any
 * other value shows direction. App configuration can hide single options and force a checked
 * button. The view's starting state and the sketch points are copied into the layer once, when the
 * view is built.
 */
package cn.dradavo.mapzone.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TestBufferAreaLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CreateBufferAreaFragment extends MzTryFragment {

	// 底部工具条关掉按钮
	MzOnClickListener closeListner = new MzOnClickListener() {
		// Closes the panel through MainPageStateBiz first, then has the sketch tool check again
		// whether it can finish.
		@Override
		public void onClick_try(View view) throws Exception {
			MainPageStateBiz.getInstance().closeCreateBufferArea();
			MainPageStateBiz.getInstance().getSketchTool().checkAndPostCanFinishEvent();
		}
	};
	
	/**
	 * 0 selects the shape/area controls, any other value the direction controls. It is read only
	 * when the view is built, so setGeoType must come before onCreateView to change which controls
	 * show.
	 */
	private int geoType = 0;
	private EditText bufferSizeEdit;
	private EditText bufferAreaEdit;
	private View typeLayout;
	private View areaLayout;
	private View sizeLayout;
	private RadioButton squareTypeButton;
	private RadioButton roundTypeButton;
	private RadioGroup typeGroup;
	private RadioButton bufferSizeButton;
	private RadioButton bufferAreaButton;
	private RadioButton directionALL;
	private RadioButton directionRight;
	private RadioButton directionLeft;
	private RadioGroup directionGroup;
	private View directionLayout ;
	
	private MapControl mapControl;
	/**
	 * Shared overlay that holds the buffer type, size, direction and points; every listener below
	 * writes to it.
	 */
	private TestBufferAreaLayer bufferAreaLayer;

	/**
	 * Needs the main map control to exist when the fragment is built. It reuses a buffer layer
	 * already on the map (the last one in the list if several), or adds a new one, so reopening
	 * the panel does not stack layers.
	 */
	public CreateBufferAreaFragment() {
		mapControl = MapzoneApplication.getInstance().getMainMapControl();
		if (bufferAreaLayer == null) {
			List<ILayer> layerList = mapControl.getGeoMap().getOverlayLayers();
			for (ILayer layer : layerList) {
				if (layer instanceof TestBufferAreaLayer) {
					bufferAreaLayer = (TestBufferAreaLayer) layer;
				}
			}
			if (bufferAreaLayer == null) {
				bufferAreaLayer = new TestBufferAreaLayer(mapControl);
				mapControl.getGeoMap().addOverlayLayer(bufferAreaLayer);
			}
		}
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout buffer_area_fragment_layout = (RelativeLayout) inflater
				.inflate(R.layout.buffer_area_fragment_layout, container, false);
		
		//输入法弹出时平移窗口
		getActivity()
			.getWindow()
			.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//竖屏且屏幕较宽时调整layout宽度
		int screenMode = getActivity().getResources().getConfiguration().orientation;
		if (screenMode==Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width in dp: 1080 px at density 2.0 gives 540, over 500, so the panel gets the fixed
			// width from resources. At density 3.0 it gives 360, and the layout width is kept.
			if (dm.widthPixels/dm.density>500) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int)getActivity().getResources().getDimension(R.dimen.main_navigation_input_w),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				buffer_area_fragment_layout.setLayoutParams(layoutParams);
			}
		}
				
		initView(buffer_area_fragment_layout);

		// Redraws so the layer state that initView just pushed is shown.
		mapControl.refreshAll();
		return buffer_area_fragment_layout;
	}

	private void initView(RelativeLayout buffer_area_fragment_layout) {
		bufferSizeEdit = (EditText) buffer_area_fragment_layout
				.findViewById(R.id.edit_buffer_size_edittext);
		bufferAreaEdit = (EditText) buffer_area_fragment_layout
				.findViewById(R.id.edit_buffer_area_edittext);
		typeLayout = buffer_area_fragment_layout.findViewById(R.id.edit_buffer_type_layout);
		areaLayout = buffer_area_fragment_layout.findViewById(R.id.edit_buffer_area_layout);
		sizeLayout = buffer_area_fragment_layout.findViewById(R.id.edit_buffer_size_layout);
		squareTypeButton = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.buffer_type_square);
		roundTypeButton = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.buffer_type_round);
		bufferSizeButton = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_size_button);
		bufferAreaButton = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_area_button);
		typeGroup = (RadioGroup)buffer_area_fragment_layout.findViewById(R.id.buffer_type_group);
		//direction 
		directionLayout = buffer_area_fragment_layout.findViewById(R.id.edit_buffer_direction_layout);
		directionGroup = (RadioGroup) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_direction);
		directionALL = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_direction_all);
		directionRight = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_direction_right);
		directionLeft = (RadioButton) buffer_area_fragment_layout.findViewById(R.id.edit_buffer_direction_left);
		
		// 底部工具条关掉
		ImageButton closeBtn = (ImageButton) buffer_area_fragment_layout.findViewById(R.id.editpop_close);
		closeBtn.setOnClickListener(closeListner);
		
		// radiobutton监听
		bufferSizeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					bufferAreaButton.setChecked(false);
					// Empty text or text that is not a number throws here and is caught, so the
					// size falls back to 0 and is not left stale.
					try {
						bufferAreaLayer.setBufferSize(Double
								.parseDouble(bufferSizeEdit.getText()
										.toString()));
					} catch (Exception e) {
						bufferAreaLayer.setBufferSize(0);
					}
					mapControl.refreshAll();
				}
			}
		});
		bufferAreaButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					bufferSizeButton.setChecked(false);
					try {
						double area = Double.parseDouble(bufferAreaEdit
								.getText().toString());
						// For a square the area is side squared, and the size is half the side:
						// area 400 gives 20 / 2 = 10. For a circle the size is the radius: area
						// 314.16 gives sqrt(100) = 10. The type is read when the area is entered,
						// and the size is recomputed when the type changes.
						if (squareTypeButton.isChecked()) {
							bufferAreaLayer.setBufferSize(Math.sqrt(area) / 2);
						} else {
							bufferAreaLayer.setBufferSize(Math.sqrt(area / Math.PI));
						}
					} catch (Exception e) {
						bufferAreaLayer.setBufferSize(0);
					}
					mapControl.refreshAll();
				}
			}
		});
		// 缓冲类型：3--方形；1--圆形
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==squareTypeButton.getId()) {
					bufferAreaLayer.setBufferType(3);
				}else if(checkedId==roundTypeButton.getId()){
					bufferAreaLayer.setBufferType(1);
				}
				// Calls the area watcher directly, so its guard applies: the size is recomputed
				// only when area mode is checked. In size mode the typed size stays.
				areaEditChangeListener.afterTextChanged(bufferAreaEdit.getText());
				mapControl.refreshAll();
			}
		});
		// 缓冲方向：0--两侧；1--右侧；2--左侧
		directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==directionALL.getId()) {
					bufferAreaLayer.setBufferDirection(0);
				}else if(checkedId==directionRight.getId()){
					bufferAreaLayer.setBufferDirection(1);
				}else if(checkedId==directionLeft.getId()){
					bufferAreaLayer.setBufferDirection(2);
				}
				mapControl.refreshAll();
			}
		});
		
		// Phone input gives a numeric keypad; any text that does not parse as a double ends as
		// size 0 in the handlers.
		bufferAreaEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		bufferAreaEdit.addTextChangedListener(areaEditChangeListener);
		
		bufferSizeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		bufferSizeEdit.addTextChangedListener(sizeEditChangeListener);
		
		// Runs after every listener is attached, so buttons force-checked by the configuration
		// rules already push values to the layer. initBufferAreaLayer then writes the full final
		// state.
		setViewVisibility();
		
		initBufferAreaLayer();
	}
	
	/**
	 * Sets the layer from the buttons as they stand, using the same codes and formulas as the
	 * listeners. A group with no checked button leaves that layer value unchanged.
	 */
	private void initBufferAreaLayer(){
		if (directionALL.isChecked()) {
			bufferAreaLayer.setBufferDirection(0);
		}else if(directionRight.isChecked()){
			bufferAreaLayer.setBufferDirection(1);
		}else if(directionLeft.isChecked()){
			bufferAreaLayer.setBufferDirection(2);
		}
		if (squareTypeButton.isChecked()) {
			bufferAreaLayer.setBufferType(3);
		}else if(roundTypeButton.isChecked()){
			bufferAreaLayer.setBufferType(1);
		}
		if (bufferSizeButton.isChecked()) {
			try {
				bufferAreaLayer.setBufferSize(Double.parseDouble(bufferSizeEdit.getText().toString()));
			} catch (Exception e) {
				bufferAreaLayer.setBufferSize(0);
			}
		}else if (bufferAreaButton.isChecked()) {
			try {
				double area = Double.parseDouble(bufferAreaEdit
						.getText().toString());
				if (squareTypeButton.isChecked()) {
					bufferAreaLayer.setBufferSize(Math.sqrt(area) / 2);
				} else {
					bufferAreaLayer.setBufferSize(Math.sqrt(area / Math.PI));
				}
			} catch (Exception e) {
				bufferAreaLayer.setBufferSize(0);
			} 
		}
		// The sketch points are copied only here, when the view is built.
		bufferAreaLayer.setGeoPoints(MainPageStateBiz.getInstance().getSketchTool().getPoints());
	}
	private TextWatcher sizeEditChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// In area mode, size edits are ignored, so the size derived from the area is not
			// overwritten.
			if (bufferSizeButton.isChecked()) {
				try {
					bufferAreaLayer.setBufferSize(Double.parseDouble(s.toString()));
				} catch (Exception e) {
					bufferAreaLayer.setBufferSize(0);
				}
				mapControl.refreshAll();
			}
		}
	};
	private TextWatcher areaEditChangeListener = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// In size mode, area edits are ignored; this watcher is also called when the shape
				// type changes.
				if (bufferAreaButton.isChecked()) {
					try {
						double area = Double.parseDouble(s.toString());
						if (squareTypeButton.isChecked()) {
							bufferAreaLayer.setBufferSize(Math.sqrt(area) / 2);
						} else {
							bufferAreaLayer.setBufferSize(Math.sqrt(area / Math.PI));
						}
					} catch (Exception e) {
						bufferAreaLayer.setBufferSize(0);
					}
					mapControl.refreshAll();
				}
			}
		};
		
	/**
	 * Later rules override earlier ones. With round off and square on, only square shows and is
	 * checked. With both off, the type row hides and round is checked. With area and size both
	 * off, area mode ends up checked.
	 */
	private void setViewVisibility() {
		if (geoType == 0) {
			typeLayout.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
			directionLayout.setVisibility(View.GONE);
			
			if (!APPConfiguration.BufferArea.isBufferRound) {
				roundTypeButton.setVisibility(View.GONE);
				squareTypeButton.setChecked(true);
			}
			if (!APPConfiguration.BufferArea.isBufferSquare) {
				squareTypeButton.setVisibility(View.GONE);
				roundTypeButton.setChecked(true);
			}
			if (!(APPConfiguration.BufferArea.isBufferRound || APPConfiguration.BufferArea.isBufferSquare)) {
				typeLayout.setVisibility(View.GONE);
				roundTypeButton.setChecked(true);
			}

			if (!APPConfiguration.BufferArea.isBufferArea) {
				areaLayout.setVisibility(View.GONE);
				bufferSizeButton.setChecked(true);
			}
			if (!APPConfiguration.BufferArea.isBufferSize) {
				sizeLayout.setVisibility(View.GONE);
				bufferAreaButton.setChecked(true);
			}
		}else {
			// In this branch the size row keeps its layout visibility and only the direction
			// options are shown.
			typeLayout.setVisibility(View.GONE);
			areaLayout.setVisibility(View.GONE);
			directionLayout.setVisibility(View.VISIBLE);
			
			// If All and Right are off but Left is on, this selects Right and the next rule moves
			// it to Left. If Left and All are off, Right stays selected.
			if (!APPConfiguration.BufferArea.isBufferALL) {
				directionALL.setVisibility(View.GONE);
				directionRight.setChecked(true);
			}
			if (!APPConfiguration.BufferArea.isBufferRight) {
				directionRight.setVisibility(View.GONE);
				directionLeft.setChecked(true);
			}
			if (!APPConfiguration.BufferArea.isBufferLeft) {
				directionLeft.setVisibility(View.GONE);
				if (!APPConfiguration.BufferArea.isBufferALL) {
					directionRight.setChecked(true);
				}else {
					directionALL.setChecked(true);
				}
			}
			
			// With every direction off, the row is hidden and All is checked, so the layer still
			// gets direction 0.
			if (!(APPConfiguration.BufferArea.isBufferALL || APPConfiguration.BufferArea.isBufferRight || APPConfiguration.BufferArea.isBufferLeft)) {
				directionLayout.setVisibility(View.GONE);
				directionALL.setChecked(true);
			}

		}
	}
	
	@Override
	public void onDestroy_try() throws Exception {
		//恢复输入法的窗口调整模式
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		mapControl.refreshAll();
		super.onDestroy_try();
	}
	public TestBufferAreaLayer getBufferAreaLayer() {
		return bufferAreaLayer;
	}

	public int getGeoType() {
		return geoType;
	}

	/**
	 * Forwards to the layer, which exists from the constructor on, so this can be called before
	 * the view is built.
	 */
	public void setGeoType(int geoType) {
		this.geoType = geoType;
		bufferAreaLayer.setGeoType(geoType);
	}

}
