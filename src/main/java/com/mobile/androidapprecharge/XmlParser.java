package com.mobile.androidapprecharge;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads the XML answers of the recharge API server. */
public class XmlParser {

    public Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The text of the first tag of that name under the element. */
    public String getValue(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }
}
