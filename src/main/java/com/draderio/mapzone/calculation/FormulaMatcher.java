/*
 * Loads FORMULA.csv from the configuration folder into a map from formula ID to formula text,
 * which DynamicClass reads directly.
 */
package com.draderio.mapzone.calculation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FormulaMatcher {

	public Map<String, String> formulas;

	public FormulaMatcher(File tsGroupFilePath) throws IOException {
		formulas = new HashMap<String, String>();
		File FORMULAFile = new File(tsGroupFilePath.getAbsolutePath() + "/FORMULA.csv");
		// 读取
		InputStreamReader fisreader = new InputStreamReader(new FileInputStream(FORMULAFile), "UTF-8");
		BufferedReader read = new BufferedReader(fisreader);
		// The first line is skipped as a header. Rows split on '|', with the ID in column 0 and
		// the formula in column 3. A later row with the same ID replaces an earlier one.
		int i = 0;
		String line = null;
		while ((line = read.readLine()) != null) {
			if (i != 0) {
				String[] splits = line.split("\\|");
				String F_ID = splits[0];
				try {
					String Formula = splits[3];
					formulas.put(F_ID, Formula);
				} catch (Exception e) {
					// 列数不足的行跳过
				}
			}
			i++;
		}
		read.close();
		fisreader.close();
	}

}
