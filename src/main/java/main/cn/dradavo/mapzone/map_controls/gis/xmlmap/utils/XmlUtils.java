/*
 * Static helpers over W3C DOM nodes. They filter a node's direct children by node type or tag
 * name, strip non-element children, and set attributes only when both key and value are non-null.
 * Tag lookups go through getChildElements, so they see only direct element children, in document
 * order. verifySrid separately checks whether a spatial reference id has a row in a SQLite config
 * file under the app root path.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

    public static Node getParentNode(Node node) {
        return node.getParentNode();
    }

    public static String getParentNodeName(Node node) {
        // Returns an empty string for a node without a parent, such as a Document or a detached
        // node.
        return getParentNode(node) == null ? "" : getParentNode(node)
                .getNodeName();
    }

    public static boolean isElementNode(Node node) {
        boolean result = false;
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            result = true;
        }
        return result;
    }

    public static boolean isTextNode(Node node) {
        boolean result = false;
        if (node.getNodeType() == Node.TEXT_NODE) {
            result = true;
        }
        return result;
    }

    public static int getChildNodeNum(Node node) {
        // A null node gives 0. This counts every child node, including text and comments, unlike
        // getChildElementNum.
        return node == null ? 0 : node.getChildNodes().getLength();
    }

    public static List<Element> getChildElements(Node node) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node cnode = nodeList.item(i);
            if (isElementNode(cnode)) {
                result.add((Element) cnode);
            }
        }

        return result;
    }

    /**
     * Only TEXT_NODE children are returned. CDATA sections and comments have other node types and
     * are left out.
     */
    public static List<Node> getChildTextNode(Node node) {
        List<Node> result = new ArrayList<Node>();

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node cnode = nodeList.item(i);
            if(isTextNode(cnode)) {
                result.add(cnode);
            }
        }

        return result;
    }

    public static void removeTextNode(Node node) {

        NodeList nodeList = node.getChildNodes();
        // The NodeList is live, so removing a child shifts later items down one place. The i--
        // makes the next pass test the same index again. Text, comments and CDATA are all removed.
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node cnode = nodeList.item(i);
            if (!isElementNode(cnode)) {
                node.removeChild(nodeList.item(i));
                i--;
            }
        }
    }

    /**
     * Returns the first direct child whose node name equals tag exactly, or null if there is none.
     */
    public static Element getChildElement(Node node, String tag) {
        for (Element element : getChildElements(node)) {
            if (element.getNodeName().equals(tag)) {
                return element;
            }
        }

        return null;
    }

    public static List<Element> getChildElements(Node node, String tag) {
        List<Element> result = new ArrayList<Element>();

        for (Element element : getChildElements(node)) {
            if (element.getNodeName().equals(tag)) {
                result.add(element);
            }
        }

        return result;
    }

    public static int getChildElementNum(Node node) {
        return getChildElements(node).size();
    }

    public static boolean hasElementA(Node node, String tag) {
        for (Element element : getChildElements(node)) {
            if (element.getNodeName().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null key or value is skipped silently. An empty string is still set.
     */
    public static void setAttribute(Element element, String key, String value) {
        if (value == null || key == null) {
            return;
        }
        element.setAttribute(key, value);
    }

    private Element creatElement(Document doc,
                                 String tag) {
        return doc.createElement(tag);
    }

    public static boolean verifySrid(int srid) {

        boolean hasCorrectSrid = false;
        SQLiteDatabase spatialReferenceConfig = null;

        try
        {
            // The database is opened or created at this path. With no file, an empty database is
            // created, the query fails on the missing table, and the catch leaves the result
            // false.
            spatialReferenceConfig = SQLiteDatabase.openOrCreateDatabase(MapzoneConfig.getInstance().getMZRootPath() +
                    File.separator + "spatialreference.cfg", null);

            Cursor cursor = spatialReferenceConfig.rawQuery(
                    "SELECT * FROM spatial_ref_sys where srid=?",
                    new String[]{Integer.toString(srid)});

            // Any number of matching rows, including duplicates, counts as a valid srid.
            if(1 <= cursor.getCount()){
                hasCorrectSrid = true;
            }

            cursor.close();
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        finally
        {
            // The database is closed on both the success and the exception path.
            if (spatialReferenceConfig != null) {
                spatialReferenceConfig.close();
            }
        }

        return hasCorrectSrid;
    }
}
