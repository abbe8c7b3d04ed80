/*
 * Loads the project templates bundled in the app's assets and lets the user pick one for a new
 * project. onCreate_try lists every file under the "dttemplates" asset folder and hands the names
 * to LoadDTTemplateAsyncTask, which parses each file off the main thread into a DTTemplate.
 * onPostExecute then builds the adapter, which also drives the detail list. The confirm button
 * reads the selection from that adapter, so it passes null if pressed before loading finishes.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MapTemplatesListAdapter;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程创建齿轮模板页面
 */
public class MapTemplatesActivity extends MzTitleBarActivity {
	private static final String TAG = "MapTemplatesActivity";

	private List<DTTemplate> dtTemplates;
	private ListView lvMapTemplates;
	private ListView lvMapTemplateDetail;
	private MapTemplatesListAdapter adapter;
	public static final String SELECTED_MAPTEMPLATE = "maptemplate";

	/** {@inheritDoc} */
	@Override
	protected void onCreate_try(Bundle arg0) {
		super.onCreate_try(arg0);
		setContentView(R.layout.activity_maptemplate_main);
		setTitle("工程模板");
		// 设置页面名称
		setActionInfo("工程模板");
		//添加确认按钮
		addMenuButton("确定", new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				// The selected template is what CreateMapActivity creates the project from.
				CreateMapActivity.setDtTemplate(adapter == null ? null : adapter.getSelectDtTemplate());
				Intent intent = new Intent();
				intent.putExtra(SELECTED_MAPTEMPLATE, true);
				// The result carries only a true flag under SELECTED_MAPTEMPLATE; the template
				// itself was handed to CreateMapActivity above. Callers match on result code 12.
				setResult(12, intent);
				finish();
			}
		});

		initViews();
		MZLog.MZStabilityLog("MapTemplatesActivity，工程模板");
		try {
			// Only bare file names come back from the listing, so the task prefixes each one with
			// the folder again before opening it.
			String[] files = getResources().getAssets().list("dttemplates");
			new LoadDTTemplateAsyncTask().execute(files);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		lvMapTemplates = (ListView) findViewById(R.id.maptemplate_list);
		lvMapTemplateDetail = (ListView) findViewById(R.id.maptemplate_detail_list);
	}

	/**
	 * 从 assets 文件夹中获取读取文件（文件名为：filename） 返回data JSON对象
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * */
	private JSONObject getTemplateJSONFormAssets(String filename) throws JSONException, IOException {
		// Lines are joined without separators, then every tab and space is removed before parsing,
		// including those inside JSON string values: a value written as "a b" is parsed as "ab".
		InputStream is = getResources().getAssets().open(filename);
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		StringBuffer buffer = new StringBuffer();
		try {
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} finally {
			// Closing the BufferedReader also closes the wrapped asset stream, and the finally
			// block does this even when reading fails.
			br.close();
		}
		String str = buffer.toString();
		str = str.replaceAll("\t", "");
		str = str.replaceAll(" ", "");
		return new JSONObject(str);
	}

	private class LoadDTTemplateAsyncTask extends AsyncTask<String, Void, List<DTTemplate>>{
		@Override
		protected List<DTTemplate> doInBackground(String... params) {
			try {
				List<DTTemplate> dtTemplates = new ArrayList<DTTemplate>();
				// A single unreadable or malformed file aborts the whole load and returns null, so
				// the screen shows no templates rather than a partial list.
				for (String file : params) {
					DTTemplate template = new DTTemplate();
					template.loadFrom(getTemplateJSONFormAssets("dttemplates/" + file));
					dtTemplates.add(template);
				}
				
				return dtTemplates;	
				
			} catch (JSONException e) {
				Log.e(TAG, "JSONException:" + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "JSONException:" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<DTTemplate> result) {
			super.onPostExecute(result);
			// On a null result the adapter stays null and both lists stay empty.
			if (result != null) {
				adapter = new MapTemplatesListAdapter(MapTemplatesActivity.this, result);
				lvMapTemplates.setAdapter(adapter);
				adapter.setDetailList(lvMapTemplateDetail);
			}
		
		}
	}
	
	private JSONObject getTemplateJSONFormHardDisk(String filename) throws JSONException, IOException{
		// Applies the same line joining and whitespace stripping as the assets reader, but opens a
		// path on the file system.
		InputStreamReader isr = new InputStreamReader(new FileInputStream(filename));
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		StringBuffer buffer = new StringBuffer();
		while ((line = br.readLine()) != null) {
			buffer.append(line);
		}
		String str = buffer.toString();
		str = str.replaceAll("\t", "");
		str = str.replaceAll(" ", "");
		return new JSONObject(str);
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean keycodeBack() {
		// Returns false, unlike the other two screens, which return true after handling the back
		// key themselves.
		return false;
	}

}
