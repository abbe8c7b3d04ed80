/*
 * Copies a bundled asset onto storage and rewrites data source file paths inside an XML
 * configuration. copyXmlToSdCard streams an asset into desPath/nameList in 1024-byte chunks. It
 * uses isFileExists to accept bare asset names that sit at the root of the assets folder.
 * upDatamzmap parses an XML file, replaces the text of matching DataSource child elements, and
 * writes the document back over the same file. Caught I/O and XML failures are printed and turned
 * into false or silently dropped.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransmissionFileUtils {
    /**
     * Size of the read buffer, and so the largest chunk written to the destination in one call.
     */
    private static final int BUFFER = 1024;
    private final static String VERSION_KEY = "version";

    /**
     * 在数据目录下拷贝与创建xml配置文件
     */
    public static boolean copyXmlToSdCard(Context context, String path, String desPath, String nameList) {
        MZLog.MZStabilityLog("");
        byte[] buf = new byte[BUFFER];
        try {
            // A name containing a slash is opened directly as an asset path, with no listing
            // check. A bare name must appear in the root asset listing; otherwise the method
            // returns false without touching desPath.
            if (path.contains("/") || path.contains("//") || isFileExists(context, path)) {
                try (BufferedInputStream bin = new BufferedInputStream(context.getAssets().open(path))) {
                    // The destination directory must already exist. If it does not, createNewFile
                    // throws IOException and the method returns false.
                    File newfile = new File(desPath + "/" + nameList);
                    if (!newfile.exists()) {
                        newfile.createNewFile();
                    }
                    // Opened in overwrite mode, so copying onto an existing file replaces its
                    // content with the asset content.
                    try (FileOutputStream fos = new FileOutputStream(newfile, false)) {
                        int len;
                        while ((len = bin.read(buf, 0, BUFFER)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    }
                }
                // True means the whole asset was copied. An asset that cannot be opened raises
                // IOException and yields false.
                return true;
            } else
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 修改mzmap.xml文件路径
     */
    public static void upDatamzmap(String sdCardPath, String path) {
        MZLog.MZStabilityLog("");
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document doc = null;
        //将给定文件的内容解析为一个 XML 文档
        try {
            dbf = DocumentBuilderFactory.newInstance();
            try {
                // Turns off loading of external general and parameter entities. If the parser
                // rejects a feature, the rest of this block is skipped, the defaults stay and
                // parsing continues.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持这些特性时保持默认设置
            }
            db = dbf.newDocumentBuilder();
            // The whole file is parsed into memory first, which is what lets the same path be
            // reopened for writing below.
            doc = db.parse(new File(sdCardPath));
            doc.normalize();

            NodeList DataSources = doc.getElementsByTagName("DataSource");
            for (int i = 0; i < DataSources.getLength(); i++) {
                Element node_DataSource = (Element) DataSources.item(i);
                NodeList DataSource_Nodes = node_DataSource.getChildNodes();
                for (int j = 0; j < DataSource_Nodes.getLength(); j++) {
                    // Type 1 is an element node. Only the direct element children of each
                    // DataSource are checked; text nodes and deeper descendants are left alone.
                    if (DataSource_Nodes.item(j).getNodeType() == 1) {
                        Element attribute = (Element) DataSource_Nodes.item(j);
                        // getAttribute gives an empty string when name is absent, so such children
                        // are skipped. Each child whose name attribute is "file" has all its text
                        // replaced by path.
                        String attribute_data = attribute.getAttribute("name");
                        if (attribute_data.equals("file")) {
                            attribute.setTextContent(path);
                        }
                    }
                }
            }
            //将XML文档转换为字节输出字符 流
            //保存数据到文件
            DOMSource domSource = new DOMSource(doc);
            File file = new File(sdCardPath);
            // Opening the stream truncates the file. The transformer then writes the changed
            // document with indentation turned on.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                StreamResult xmlResult = new StreamResult(fos);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.transform(domSource, xmlResult);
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

    /**
     * Compares the trimmed name only with entries at the asset root, so files inside asset
     * subfolders are not found. A listing failure returns false.
     */
    public static boolean isFileExists(Context context, String fileName) {
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list("");
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
