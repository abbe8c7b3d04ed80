/*
 * Turns a dictionary source definition, a type string plus a definition string, into an
 * IDictionarySource. For "csv" it reads a text asset line by line and groups rows into Dictionary
 * objects keyed by upper-cased id. "zq_web" wraps the definition in a ZQDictionarySource, and
 * "zq_zdb" is delegated to DictionaryManager. An empty or unknown type gives null.
 */
package com.lorvetec.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.lorvetec.common.dictionary.source.CSVDictionarySource;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.dictionary.source.ZQDictionarySource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DictionaryParse {

	/**
	 * 解析字典源
	 */
	public static IDictionarySource parseDictionarySource(Context context, String dictionaryId, String sourceType, String sourceDef) {
		if (TextUtils.isEmpty(sourceType))
			return null;

		IDictionarySource source = null;

		// The type is matched case-insensitively, so "CSV" and "Zq_Web" are accepted.
		switch (sourceType.toLowerCase()) {
		case "csv":
			source = parseSource_CSV(context, dictionaryId, sourceDef);
			break;
		case "zq_web":
			source = parseSource_WEB(dictionaryId, sourceDef);
			break;
		case "zq_zdb":
			source = DictionaryManager.getInstance().parseZdbDictionarySource(dictionaryId, sourceDef);
			break;
		default:
			break;
		}

		return source;
	}

	private static IDictionarySource parseSource_WEB(String dictionaryId, String dicUrl) {
		IDictionarySource source = new ZQDictionarySource(dictionaryId, dicUrl);
		return source;
	}

	private static IDictionarySource parseSource_CSV(Context context, String dictionaryId, String dicUrl) {
		List<String> lines = new ArrayList<>();
		// Only "$ASSETS/" definitions are read: "$ASSETS/dic/a.csv" opens asset "dic/a.csv"; any
		// other definition yields a source with an empty map.
		if (dicUrl.startsWith("$ASSETS/"))
			lines = getLines_Assets(context, dicUrl.replace("$ASSETS/", ""));

		IDictionarySource source = lines2DicSource(dictionaryId, lines);

		return source;
	}

	/**
	 * A line whose first field starts with '#' opens a new dictionary named by the rest of that
	 * field; the following lines become its items with one to four comma fields, a single field
	 * being passed as both of the first two constructor arguments, and lines with more than four
	 * fields are skipped.
	 */
	private static IDictionarySource lines2DicSource(String dictionaryId, List<String> lines) {
		CSVDictionarySource source = new CSVDictionarySource(dictionaryId);

		HashMap<String, Dictionary> deps = new HashMap<>();
		source.setDictionaryMap(deps);

		Dictionary dic = null;
		for (String line : lines) {
			line = line.trim();
			if (TextUtils.isEmpty(line))
				continue;

			// String.split drops trailing empty fields, so "A,B," gives two fields and builds a
			// two-argument item.
			String[] vs = line.split(",");
			String v0 = vs[0];

			if (v0.startsWith("#")) {
				// A dictionary is stored only when the next header appears or the loop ends; a
				// repeated id, compared case-insensitively, replaces the earlier entry.
				if (dic != null)
					deps.put(dic.getDictionaryId().toUpperCase(), dic);
				dic = new Dictionary(v0.substring(1));
				continue;
			}

			if (vs.length <= 1) {
				dic.addDictionaryItem(new DictionaryItem(vs[0], vs[0]));
			} else if (vs.length == 2) {
				dic.addDictionaryItem(new DictionaryItem(vs[0], vs[1]));
			} else if (vs.length == 3) {
				dic.addDictionaryItem(new DictionaryItem(vs[0], vs[1], vs[2]));
			} else if (vs.length == 4) {
				dic.addDictionaryItem(new DictionaryItem(vs[0], vs[1], vs[2], vs[3]));
			}

		}

		if (dic != null)
			deps.put(dic.getDictionaryId().toUpperCase(), dic);

		return source;
	}

	/**
	 * Reads every line as UTF-8; on IOException it logs and returns the lines read so far, which
	 * is empty if the asset could not be opened.
	 */
	private static List<String> getLines_Assets(Context context, String fileName) {
		List<String> lines = new ArrayList<>();
		try (InputStream is = context.getAssets().open(fileName);
			 InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			 BufferedReader br = new BufferedReader(isr)) {

			while (true) {
				String line = br.readLine();
				if (line == null)
					break;

				lines.add(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

}
