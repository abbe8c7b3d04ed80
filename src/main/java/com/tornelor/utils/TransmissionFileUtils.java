/*
 * Provides two file helpers: one copies an asset from the app package into a given folder, and the
 * other rewrites the file entries of DataSource elements in an XML file. Both report IO and XML
 * failures only by printing the stack trace. copyXmlToSdCard also returns false on failure, while
 * upDatamzmap returns nothing.
 */
package com.tornelor.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransmissionFileUtils {
	private static final int BUFFER = 1024;
	private static final String VERSION_KEY = "version";

	/**
	 * 复制Asset里的xml到sd卡
	 *
	 * @param context 上下文
	 * @param soureFilePath Asset中的文件路径
	 * @param sdCardPath 目标目录
	 * @param soureFileName 目标文件名
	 * @return 成功true, 失败false
	 */
	public static boolean copyXmlToSdCard(Context context, String soureFilePath, String sdCardPath, String soureFileName) {

		File file;
		int BUFFER = 1024;
		byte[] data = new byte[BUFFER];
		int count;
		// Both streams close automatically when the block ends, including on failure.
		try (InputStream is = context.getAssets().open(soureFilePath);
				BufferedInputStream bis = new BufferedInputStream(is)) {
			// The target folder must already exist, since createNewFile creates only the file; an
			// IOException there ends in false.
			file = new File(sdCardPath + "/" + soureFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Overwrite mode: if the target file already exists, the asset bytes replace its
			// content.
			try (FileOutputStream fos = new FileOutputStream(file, false)) {
				// Each pass reads at most 1024 bytes and writes exactly count bytes, so a short
				// final chunk is copied without stale trailing bytes.
				while ((count = bis.read(data, 0, 1024)) != -1) {
					fos.write(data, 0, count);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 更改mzmap.xml文件的内容
     *
     * @param filePathFull  文件路经带后缀名
     * @param strNewfileName 改动的部分
     */
	public static void upDatamzmap(String filePathFull, String strNewfileName) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体，不支持该特性的解析器则保持默认
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();

			File xmlFile = new File(filePathFull);
			Document document = builder.parse(xmlFile);
			document.normalize();
			// Every DataSource element in the document is visited, at any depth.
			NodeList dataSourceNodeList = document.getElementsByTagName("DataSource");
			for (int i = 0; i < dataSourceNodeList.getLength(); i++) {
				// 得到DataSource里面的所有节点（包涵TextNode的Node）
				NodeList dataSourceChildrens = dataSourceNodeList.item(i).getChildNodes();
				for (int j = 0; j < dataSourceChildrens.getLength(); j++) {
					// 得到所有节点的元素Node（不包含TextNode的Node）
					if (dataSourceChildrens.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) dataSourceChildrens.item(j);
						// getAttribute returns an empty string when the attribute is missing, so
						// elements without a name are left alone. setTextContent replaces all
						// child nodes with the new text.
						if (element.getAttribute("name").equals("file")) {
							// 设置文本内容
							element.setTextContent(strNewfileName);
						}

					}
				}
			}

			DOMSource domsource = new DOMSource(document);
			// The result overwrites the same file that was parsed, indented by the transformer.
			File file = new File(filePathFull);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				StreamResult sr = new StreamResult(fos);
				TransformerFactory factory_1 = TransformerFactory.newInstance();
				Transformer tran = factory_1.newTransformer();
				tran.setOutputProperty(OutputKeys.INDENT, "yes");
				tran.transform(domsource, sr);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}
}
