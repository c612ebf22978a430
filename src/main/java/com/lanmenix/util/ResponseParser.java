/*
 * Reads server XML replies with the JDK DOM parser and exposes the Code, Msg and scalar fields,
 * plus the Row lists of Table elements. An instance parses one reply in parseXml and keeps its
 * root element for getCode. The static readers parse the XML string again on every call. The last
 * message is a static field shared by all instances, so whichever of parseXml or setMessage ran
 * last decides what getMessage returns.
 */
package com.lanmenix.util;

import com.lanmenix.smartandroid_standard.R;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 服务器应答解析。应答格式：
 * &lt;Result&gt;&lt;Code&gt;1&lt;/Code&gt;&lt;Msg&gt;…&lt;/Msg&gt;标量字段…&lt;Table&gt;&lt;Row&gt;…&lt;/Row&gt;&lt;/Table&gt;&lt;/Result&gt;，
 * 每个Row可再含一个Table。
 */
public class ResponseParser {
    /** 最近一次解析或setMessage留下的提示信息 */
    private static String message;

    /**
     * Used only to label the log line written when a reply cannot be parsed.
     */
    private final String requestName;
    /**
     * Null until parseXml runs, and null again after an unreadable reply; getCode then returns
     * null because children yields an empty list for a null parent.
     */
    private Element root;

    public ResponseParser(String requestName) {
        this.requestName = requestName;
    }

    /** 解析应答，并把其中的Msg记为最近的提示信息 */
    public void parseXml(String xml) {
        root = parseRoot(xml);
        // parseRoot returns null for null, empty or malformed XML.
        if (root == null) {
            AppHelper.ignore(requestName + ": unreadable reply");
            // Replaces any earlier message with the localized connection-failure text, so
            // getMessage never shows a stale Msg after a bad reply.
            message = AppHelper.getStringRes(R.string.can_not_connect_to_server);
        } else {
            // A reply without a Msg element sets the message to null.
            message = childText(root, "Msg");
        }
    }

    public String getCode() {
        return childText(root, "Code");
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    public static String getMessage() {
        return message;
    }

    /** Result下的标量字段，没有时返回null */
    public static String readField(String xml, String name) {
        // For example, readField("<Result><Code>1</Code></Result>", "Code") returns "1"; a missing
        // field or unparseable XML returns null.
        return childText(parseRoot(xml), name);
    }

    /** 顶层Table的每个Row（只含标量字段）加入list */
    public static void readRows(String xml, ArrayList<HashMap<String, String>> list) {
        // Appends to list without clearing it; an unreadable reply or one with no Table adds
        // nothing.
        for (Element row : rows(parseRoot(xml))) {
            list.add(scalars(row));
        }
    }

    /** 对顶层Table的每个Row，把其内嵌Table的各Row作为一个列表加入lists（没有时为空列表） */
    public static void readTables(String xml, ArrayList<ArrayList<HashMap<String, String>>> lists) {
        for (Element row : rows(parseRoot(xml))) {
            ArrayList<HashMap<String, String>> table = new ArrayList<>();
            // rows(row) looks only at this row's own direct Table children, so deeper nesting is
            // not flattened.
            for (Element subRow : rows(row)) {
                table.add(scalars(subRow));
            }
            lists.add(table);
        }
    }

    private static Element parseRoot(String xml) {
        // Returning early here keeps the parser from throwing on empty input.
        if (xml == null || xml.equals("")) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Parse errors are printed and swallowed; callers only see the null result.
            e.printStackTrace();
            return null;
        }
    }

    /** parent的直接子元素，name为null时取全部 */
    private static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<>();
        if (parent == null) {
            return list;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only element nodes count, so whitespace text and comments between tags are skipped;
            // names must match exactly.
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getNodeName()))) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String childText(Element parent, String name) {
        ArrayList<Element> list = children(parent, name);
        // getTextContent joins the text of all descendants, so a child that holds nested elements
        // yields their concatenated text.
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }

    /** parent下第一个Table的各Row */
    private static ArrayList<Element> rows(Element parent) {
        ArrayList<Element> tables = children(parent, "Table");
        // Only the first Table child is used; any later Table siblings are ignored.
        return tables.isEmpty() ? new ArrayList<Element>() : children(tables.get(0), "Row");
    }

    private static HashMap<String, String> scalars(Element row) {
        HashMap<String, String> map = new HashMap<>();
        for (Element field : children(row, null)) {
            // Nested Tables are left out so each map holds scalars only; repeated names overwrite,
            // e.g. <Row><A>1</A><A>2</A></Row> gives {A=2}.
            if (!field.getNodeName().equals("Table")) {
                map.put(field.getNodeName(), field.getTextContent());
            }
        }
        return map;
    }
}
