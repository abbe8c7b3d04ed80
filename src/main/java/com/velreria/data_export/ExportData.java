/*
 * Builds an update package from a database file and the files beside it, and keeps a log of which
 * name and version pairs were exported. exportConfigData checks that log first, then
 * executExportData copies the chosen parts into a staging folder named after the export, writes
 * XML descriptors, zips the folder into one .mzz file, deletes the folder and records the
 * name_version line. The order of steps matters because exportConfigFile decides which entries to
 * write by looking in the staging folder for the database zip and the map document. Most helpers
 * wrap I/O and XML failures in RuntimeException, which the public method turns into -2, while
 * exportConfigFile prints its errors and carries on.
 */
package com.velreria.data_export;

import android.text.TextUtils;

import com.velreria.data_update.FileUtils;
import com.velreria.data_update.UpdateConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Has no fields, so each call works only from its arguments and the file system.
 */
public class ExportData implements UpdateConstants {

	/**
	 * Returns -1 when this name and version are already recorded, -2 when an exception was caught,
	 * otherwise 0.
	 */
	public int exportConfigData(String targetBinPath, String sourceBinPath, String exportName, String version, List<String> typeList) {
		int nResult = 0;
		try {

			// The log lives in the parent of targetBinPath, so exports to sibling folders share
			// one log.
			if (isExportedCurrentVersion(targetBinPath, exportName, version)) {
				return -1;
			}

			// A null typeList throws inside executExportData and is caught below, giving -2.
			nResult = executExportData(targetBinPath, sourceBinPath, exportName, version, typeList);

		} catch (Exception e) {
			e.printStackTrace();
			nResult = -2;
		}

		return nResult;
	}

	/**
	 *
	 * @param targetBinPath 导出目录
	 * @param sourceBinPath 数据库文件路径
	 * @param exportName 增量包名称
	 * @param version 版本号
	 */
	private int executExportData(String targetBinPath, String sourceBinPath, String exportName, String version, List<String> typeList)
	{
		// For targetBinPath "/out", exportName "pkg" and version "2", this gives "pkg_2", and the
		// staging folder is "/out/pkg/".
		String exportFullName = exportName+"_"+version;
		String exportPath = targetBinPath+"/"+exportName+"/";
		FileUtils.createFile(exportPath);

		// Either database type gives one copy of the database as update.zdb; the type list only
		// changes the commands written into its descriptor.
		if(typeList.contains("字典") || typeList.contains("质检"))
		{
			String dbUpdatePath = FileUtils.createFile(exportPath + "DbUpdate/");
			// 导出数据库
			exportZDB(dbUpdatePath, sourceBinPath);
			// 生成数据库更新配置文件
			exportZDBConfigFile(dbUpdatePath, typeList);
			// 压缩文件
			zipDatabaseFile(dbUpdatePath);
			// The DbUpdate folder is deleted only after zipping, and the zip is written to its
			// parent, so the zip remains.
			FileUtils.delFile(dbUpdatePath);
		}

		if(typeList.contains("地图文档")
				|| typeList.contains("高级设置")
				|| typeList.contains("表单"))
		{
			// The map document, settings file and form folder are taken from the directory that
			// holds the database file.
			String accessoryPath = new File(sourceBinPath).getParent(); // 附属文件与数据库文件同目录
			if(typeList.contains("地图文档"))
				exportFile(accessoryPath, exportPath, ".mzmap");				// 导出地图文档
			if(typeList.contains("高级设置"))
				exportFile(accessoryPath, exportPath, ".cus");				// 导出高级设置
			if(typeList.contains("表单"))
				exportFileList(accessoryPath, exportPath, "表单");						// 导出表单
		}

		// This must come after the database zip and the map document copy, because
		// exportConfigFile checks whether they exist.
		exportConfigFile(exportPath, typeList, exportFullName, version);

		// 压缩文件
		zipExportFile(exportPath, exportFullName);
		// The package zip is written to the parent of the staging folder, so deleting the folder
		// keeps it, for example "/out/pkg_2.mzz".
		FileUtils.delFile(exportPath);
		// 保存版本号到本地文件
		saveVersionToFile(targetBinPath, exportFullName);

		return 0;
	}

	/**
	 *	压缩需要更新数据库的更新文件
	 *	@param dbUpdatePath 数据库更新包存放的路径
	 */
	private void zipDatabaseFile(String dbUpdatePath) {
		File file = new File(dbUpdatePath);
		// java.io.File drops a trailing separator, so "/out/pkg/DbUpdate/" has the parent
		// "/out/pkg" and the zip becomes "/out/pkg/DbUpdate.mzz".
		String parent = file.getParent();		//获取父级目录

		String dbUpdateFilePath = parent+"/DbUpdate.mzz";		//组合压缩文件的路径
		FileUtils.zipFile(dbUpdatePath, dbUpdateFilePath, false, "");
	}

	//压缩导出文件
	private void zipExportFile(String exportPath, String exportFullName) {
		File file = new File(exportPath);
		String parent = file.getParent();		//获取父级目录

		String exportFilePath = parent+"/"+exportFullName +".mzz";		//组合压缩文件的路径
		FileUtils.zipFile(exportPath, exportFilePath, false, "");
	}

	/**
	 * 复制指定路径下的文件
	 * @param sourcePath	原始文件路径
	 * @param targetPath	复制至的目标路径
	 * @param FileFormat  文件格式
	 * @return 成功或失败
	 */
	private boolean exportFile(String sourcePath, String targetPath, String FileFormat) {
		File[] files = FileUtils.getFiles(sourcePath, FileFormat, true);
		// A copy is made only when exactly one file matches; zero or several matches copy nothing
		// and return false.
		if (files != null && files.length == 1) {
			File file = files[0];
			String fileName = file.getName();
			String targetFile = targetPath+"/"+fileName;
			try {
				FileUtils.copyFile(file.getAbsolutePath(), targetFile);
			} catch (IOException e) {
				// The wrapped exception reaches exportConfigData and becomes the result -2.
				throw new RuntimeException(e);
			}
			return true;
		}
		return false;
	}

	/***
	 * 导出指定的表单
	 * @param sourcePath
	 * @param targetPath
	 * @param dirname
	 */
	private boolean exportFileList(String sourcePath, String targetPath, String dirname)
	{
		String sourceDir = sourcePath + "/"+dirname;
		String targetDir = targetPath +"/"+dirname;
		try {
			// Returns true whenever the copy does not throw.
			FileUtils.copyDir(sourceDir, targetDir, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/**
	 * 生成数据库文件包
	 * @param targetPath
	 * @param srcZDBFilePath
	 */
	private String exportZDB(String targetPath, String srcZDBFilePath) {
		// 数据库更新文件
		String targetZDBFoloder = targetPath +"/update.zdb";
		try {
			// The database is copied whole; the descriptor's SQL later takes only the selected
			// tables from it.
			FileUtils.copyFile(srcZDBFilePath, targetZDBFoloder);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return targetPath;
	}

	/**
	 * 数据包生成更新配置文件
	 * @param targetPath
	 * @param exportTypes
	 */
	private boolean exportZDBConfigFile(String targetPath, List<String> exportTypes)
	{
		if (TextUtils.isEmpty(targetPath) || exportTypes == null || exportTypes.size() == 0) {
			return false;
		}
		// The file name is joined without a separator, so targetPath must already end with one.
		String configPath = targetPath+"mzdbupdate_1.xml";


		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.newDocument();
			Element root = document.createElement("Root");		//创建根节点
			Element versionElement = createContentElement(document, "Version", "3");
			root.appendChild(versionElement);

			//创建节点下元素
			Element nodeElement = document.createElement("TargetDbInfo");
			setAttribute(nodeElement, "TargetDB", "%DSTBIN%/%DATA_SOURCE%");
			setAttribute(nodeElement, "DbType", "5");
			setAttribute(nodeElement, "IsUseTransaction", "0");


			// With both types the string is "UpdateCheck;UpdateDict"; with only 质检 it is
			// "UpdateCheck;", and with only 字典 it is "UpdateDict".
			String cmdString = "";
			if(exportTypes.contains("质检"))
				cmdString += "UpdateCheck;";
			if(exportTypes.contains("字典"))
				cmdString += "UpdateDict";
			Element cmdEleement = document.createElement("Cmd");
			setAttribute(cmdEleement, "CmdString", cmdString);
			setAttribute(cmdEleement, "CmdSrc", "update.zdb");
			nodeElement.appendChild(cmdEleement);

			// The placeholders such as %SRCBIN% are written as they stand, with no substitution
			// here; the attach must come before the DELETE and INSERT statements that use the
			// MAINSRCDdb alias.
			Element sqlElement1 = createSQLElement(document, "ATTACH DATABASE '%SRCBIN%/update.zdb' as MAINSRCDdb");
			nodeElement.appendChild(sqlElement1);

			if(exportTypes.contains("质检"))
			{
				Element sqlElement2 = createSQLElement(document, "DELETE FROM FS_DATACHECK_ITEM;");
				nodeElement.appendChild(sqlElement2);
				Element sqlElement3 = createSQLElement(document, "insert into FS_DATACHECK_ITEM SELECT * FROM MAINSRCDdb.FS_DATACHECK_ITEM;");
				nodeElement.appendChild(sqlElement3);
			}
			if(exportTypes.contains("字典"))
			{
				Element sqlElement4 = createSQLElement(document, "DELETE FROM FL_SYS_BACKUPDICTS;");
				nodeElement.appendChild(sqlElement4);
				Element sqlElement5 = createSQLElement(document, "insert into FL_SYS_BACKUPDICTS SELECT * FROM MAINSRCDdb.FL_SYS_BACKUPDICTS;");
				nodeElement.appendChild(sqlElement5);
			}
			// The detach comes last, after every statement that reads MAINSRCDdb.
			Element sqlElement6 = createSQLElement(document, "DETACH DATABASE MAINSRCDdb;");
			nodeElement.appendChild(sqlElement6);

			root.appendChild(nodeElement);
			document.appendChild(root);
			outputDocumentXML(configPath, document);		//将document元素写入至xml文件中

		} catch (FileNotFoundException e) {
			// Every failure is rethrown unchecked, so a broken descriptor stops the whole export
			// with -2.
			throw new RuntimeException(e);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e1) {
			throw new RuntimeException(e1);
		}
		return false;
	}

	private Element createContentElement(Document document, String nodeNmae, String content)
	{
		Element element = document.createElement(nodeNmae);
		element.setTextContent(content);
		return element;
	}

	/**
	 * The SQL text goes into the SqlString attribute rather than the element text.
	 */
	private Element createSQLElement(Document document, String content)
	{
		Element element = document.createElement("Sql");
		setAttribute(element, "SqlString", content);
		return element;
	}

	/**
	 * 生成导出文件配置文件
	 * @param targetPathFile
	 * @param exportTypes
	 */
	private boolean exportConfigFile(String targetPathFile, List<String> exportTypes, String exportName, String version)
	{
		if (TextUtils.isEmpty(targetPathFile)
				|| exportTypes == null
				|| exportTypes.size() == 0)
			return false;

		// exportName here is the full name, so "pkg_2" gives "pkg_2.mzz", the same name
		// zipExportFile uses for the package.
		String exportFileFullName = exportName+".mzz";
		String configPath = targetPathFile+"/mzupdateconfig_0_"+version+".xml";

		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.newDocument();
			Element root = document.createElement("Root");		//创建根节点
			Element versionElement = createContentElement(document, "Version", "3");
			root.appendChild(versionElement);
			Element versionTypeElement = createContentElement(document, "VersionType", "1");
			root.appendChild(versionTypeElement);
			Element updateRequireElement = createContentElement(document, "UpdateRequire", "0");
			root.appendChild(updateRequireElement);

			//创建节点下元素
			Element nodeElement = document.createElement("UpdatePackageRelate");
			Element fileKeyElement = createContentElement(document, "FileKey", exportFileFullName);
			nodeElement.appendChild(fileKeyElement);

			//创建排除文件
			Element excludeElement = document.createElement("Exclude");
			Element excludeFileInfoElement = document.createElement("ExcludeFileInfo");
			setAttribute(excludeFileInfoElement, "ExcludePath", "dradavo.zdb");
			excludeElement.appendChild(excludeFileInfoElement);
			nodeElement.appendChild(excludeElement);

			String dbUpdateFilePath = targetPathFile+"/DbUpdate.mzz";
			File file = new File(dbUpdateFilePath);
			// The entry is written only when zipDatabaseFile has already put DbUpdate.mzz into
			// this folder, meaning a database type was chosen.
			if(file.exists())
			{
				Element updateDbFileInfoElement = document.createElement("UpdateDbFileInfo");
				setAttribute(updateDbFileInfoElement, "DbFilePath", "DbUpdate.mzz");
				nodeElement.appendChild(updateDbFileInfoElement);
			}

			File[] files = FileUtils.getFiles(targetPathFile, ".mzmap", true);
			// As in exportFile, the document entry is written only when exactly one .mzmap file is
			// present.
			if (files != null && files.length == 1) {
				Element updateDocumentInfoElement = document.createElement("UpdateDocumentInfo");
				setAttribute(updateDocumentInfoElement, "DocumentFilePath", files[0].getName());
				nodeElement.appendChild(updateDocumentInfoElement);
			}

			root.appendChild(nodeElement);
			document.appendChild(root);
			outputDocumentXML(configPath, document);		//将document元素写入至xml文件中

		} catch (TransformerConfigurationException e) {
			// Unlike the database descriptor, failures here are only printed and the method still
			// returns true, so the export goes on without this file.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Serialises the DOM through a Transformer with indenting and a UTF-8 declaration, overwriting
	 * any file at pathFile.
	 */
	private void outputDocumentXML(String pathFile, Document document) throws TransformerException, IOException {
		DOMSource domSource = new DOMSource(document);
		FileOutputStream fileouts = new FileOutputStream(pathFile);
		PrintWriter printWriter = new PrintWriter(fileouts);
		StreamResult result = new StreamResult(printWriter);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		transformer.transform(domSource, result);
		fileouts.close();
	}

	private boolean saveVersionToFile(String targetBinPath, String exportName)
	{

		// Each entry is one name_version line, which getExportedVersions later splits on its last
		// "_".
		String info = exportName+ "\n";
		String configPath = getVersionPath(targetBinPath);
		return FileUtils.saveFileFromString(info, new File(configPath));
	}

	private String getVersionPath(String targetBinPath)
	{
		File file = new File(targetBinPath);
		String dir = file.getParent();
		// For targetBinPath "/data/out" the log is "/data/ExportDataVersion.xml".
		String parentPath = dir + "/ExportDataVersion"+".xml";
		return parentPath;
	}


	/**
	 * 是否已经导出过当前版本
	 * @param targetBinPath 导出版本文件存储在其上级目录下
	 * @param exportName 导出版本名称
	 * @param version 版本号
	 * @return true 表示已导出 false 表示未导出
	 */
	private boolean isExportedCurrentVersion(String targetBinPath,String exportName, String version)
	{
		List<String> list = getExportedVersions(targetBinPath, exportName);

		// A missing or empty log yields null and therefore false; versions are compared as exact
		// strings.
		if (list != null && list.size()!= 0 && list.contains(version)) {
			return true;
		}
		return false;
	}

	private List<String> getExportedVersions(String targetBinPath, String exportName)
	{
		List<String> versionList = new ArrayList<String>();
		try {
			String configPath = getVersionPath(targetBinPath);
			File file = new File(configPath);
			if (file != null && !file.exists()) {
				// Null marks a missing log, which the caller treats the same as an empty one.
				return null;
			}
			List<String> lineList = FileUtils.getFileLineList(file);
			if (lineList == null || lineList.size() == 0) {
				return null;
			}

			// The saved line is exportName_version, so the version is the last "_" segment and the
			// part before it must equal exportName. For exportName "a_b", the line "a_b_1.0"
			// gives "a_b", which matches, and 1.0 is collected. A version that itself contains "_"
			// is reduced to its last segment.
			String localVersion = getSplitString(exportName, "_");	//版本名称
			for (String line : lineList) {
				if (!TextUtils.isEmpty(line)) {
					// This check keeps only lines that contain the name prefix, before the exact
					// comparison below.
					if (line.contains(localVersion) && line.contains("_")) {
						String manufactureName = getSplitString(line, "_");

						if (manufactureName.equals(exportName)) {
							String[] version = line.split("_");
							versionList.add(version[version.length - 1]);
						}
					}
				}
			}

		} catch (Exception e) {
			// A read or parse error is printed, and the versions collected up to that point are
			// still returned.
			e.printStackTrace();
		}
		
		return versionList;
	}

	/**
	 * Cuts at the last occurrence of split, so "a_b_1.0" gives "a_b"; text without split is
	 * returned unchanged.
	 */
	private String getSplitString(String old, String split) {
		String output = old;
		if (old.contains(split)) {
			int lastIndex = old.lastIndexOf(split);
			output = old.substring(0, lastIndex);
		}
		return output;
	}

	
	public void setAttribute(Element element, String name, String value) {
		// A null name or value leaves the element unchanged instead of adding an attribute.
		if (value == null || name == null) {
			return;
		}
		element.setAttribute(name, value);
	}

}
