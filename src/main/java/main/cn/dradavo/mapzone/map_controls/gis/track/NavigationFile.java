/*
 * Keeps navigation segments as text lines in one fixed file under Mapzone/navFile on external
 * storage, one line per timestamp. initPath creates the folder and the file. writeNavPoints reads
 * the whole file, replaces the line whose time matches or adds a new one, then rewrites the file.
 * readNavPointsByPath parses such lines back into NavBean objects. A single lazily created
 * instance is shared, and its path does not use the currentPath field inherited from TrackFile.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class NavigationFile extends TrackFile {
	public static NavigationFile instance;
	private static final String fileName = "navigation";
	private static final String SUFFIX = ".txt";
	private static final String TRACKNAME = "navFile";

	private NavigationFile() {

	}

	public static NavigationFile getInstance() {
		if (instance == null) {
			instance = new NavigationFile();
		}
		return instance;
	}

	public void initPath() {
		createFileDir(getParentPath(TRACKNAME));
		createFile();
	}

	public void createFile() {
		File file = new File(getCurrentPath());
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			MapControl.saveError(e);
		}
	}

	@Override
	public String getCurrentPath() {
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ "Mapzone" + "/"
				+ TRACKNAME + "/";
		return path + "/" + fileName + SUFFIX;
	}

	/**
	 * A record looks like startX:x,startY:y,time:t,endX:x,endY:y, with a trailing comma.
	 * split(",") drops the trailing empty string, so a record splits into exactly five parts.
	 */
	public void writeNavPoints(GeoPoint location, GeoPoint newPoint, long npsTime) {
		if (location == null || newPoint == null) {
			return;
		}
		FileOutputStream fos = null;
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		boolean isAppend = false;
		try {
			File file = new File(getCurrentPath());
			// If the file is missing, FileReader throws, the error is saved and nothing is
			// written.
			reader = new BufferedReader(new FileReader(file));
			String buff = "";
			while ((buff = reader.readLine()) != null) {
				String[] split = buff.split(",");
				long time = 0;
				// Lines that don't split into five parts keep time 0, so they are copied unchanged
				// unless npsTime is 0.
				if (split.length == 5) {
					// The limit of 2 splits only at the first colon, so "time:5000" yields "5000".
					String[] split2 = split[2].split(":", 2);
					time = Long.parseLong(split2[1]);
				}
				if (npsTime == time) {
					isAppend = true;
					sb.append("startX:" + location.getX() + "," + "startY:" + location.getY()
							+ "," + "time:" + npsTime + "," + "endX:" + newPoint.getX() + ","
							+ "endY:" + newPoint.getY() + "," + LINE_STRING);
				} else {
					sb.append(buff + LINE_STRING);
				}
			}

			// After the loop buff is always null, so a new record is appended whenever no line
			// matched.
			if (isAppend == false && buff == null) {
				sb.append("startX:" + location.getX() + "," + "startY:" + location.getY() + ","
						+ "time:" + npsTime + "," + "endX:" + newPoint.getX() + "," + "endY:"
						+ newPoint.getY() + "," + LINE_STRING);
			}
			// Opening without append truncates the file, so the rebuilt buffer replaces everything
			// that was there before.
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes());

		} catch (FileNotFoundException e) {
			MapControl.saveError(e);
		} catch (UnsupportedEncodingException e) {
			MapControl.saveError(e);
		} catch (IOException e) {
			MapControl.saveError(e);
			return;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					MapControl.saveError(e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					MapControl.saveError(e);
				}
			}
		}
	}

	/** 按路径读取导航点 */
	public ArrayList<NavBean> readNavPointsByPath(String navPath) {
		ArrayList<NavBean> navBeans = new ArrayList<NavBean>();
		BufferedReader reader = null;
		try {
			File file = new File(navPath);
			reader = new BufferedReader(new FileReader(file));
			String buff = "";
			while ((buff = reader.readLine()) != null) {

				NavBean navBean = null;
				double startX = 0;
				double startY = 0;
				long time = 0;
				double endX = 0;
				double endY = 0;

				String[] split = buff.split(",");
				// Only five-part lines become beans; other lines are skipped. The text after each
				// colon is parsed, so a non-numeric value throws NumberFormatException, which the
				// catches below do not handle.
				if (split.length == 5) {
					String[] split2_1 = split[0].split(":");
					startX = Double.parseDouble(split2_1[1]);

					String[] split2_2 = split[1].split(":");
					startY = Double.parseDouble(split2_2[1]);

					String[] split2_3 = split[2].split(":");
					time = Long.parseLong(split2_3[1]);

					String[] split2_4 = split[3].split(":");
					endX = Double.parseDouble(split2_4[1]);

					String[] split2_5 = split[4].split(":");
					endY = Double.parseDouble(split2_5[1]);

					navBean = new NavBean(startX, startY, endX, endY, time);
					navBeans.add(navBean);
				}
			}

		} catch (FileNotFoundException e) {
			MapControl.saveError(e);
		} catch (UnsupportedEncodingException e) {
			MapControl.saveError(e);
		} catch (IOException e) {
			MapControl.saveError(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					MapControl.saveError(e);
				}
			}
		}
		// If an I/O error is caught, the beans parsed up to that point are returned.
		return navBeans;
	}

}
