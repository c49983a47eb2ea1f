/*
 * SAX handler that turns an XML string into an XmlNode tree. startElement links each new node
 * under the open one and makes it current, endElement steps back to the parent, and characters
 * appends text to the open node; root keeps the first element. parse drives one pass and reports
 * success or failure as 1 or -1.
 */
package it.ap.poolball.view.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlParser extends DefaultHandler {
    public XmlNode root;
    private XmlNode current;

    @Override
    public final void characters(char[] chars, int start, int length) {
        // Text outside any open element, such as after the root closes, is dropped; whitespace
        // between child elements is kept in the parent's text.
        if(this.current != null && length > 0) {
            this.current.appendText(new String(chars, start, length));
        }

    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if(this.current != null) {
            this.current = this.current.parent;
        }

    }

    @Override
    public final void startDocument() {
        // Reset on each document so one instance can parse again without keeping the old tree.
        this.current = null;
        this.root = null;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs) {
        XmlNode node = new XmlNode(qName, attrs);
        if(this.current != null) {
            this.current.children.add(node);
            node.parent = this.current;
        }

        this.current = node;
        if(this.root == null) {
            this.root = node;
        }

    }

    /**
     * Returns 1 on success, -1 on configuration, SAX or I/O failure. After a failure, root may
     * hold a partial tree. The text is read as UTF-8, the XML default.
     */
    public final int parse(String xml) {
        ByteArrayInputStream stream = null;
        int result = 1;

        try {
            stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            try {
                // Turns off external general and parameter entities so the parsed text cannot pull
                // in outside resources.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser without these features: keep its defaults
            }
            // This handler receives the callbacks, so root is rebuilt from scratch by
            // startDocument.
            spf.newSAXParser().parse(stream, this);
        } catch (ParserConfigurationException e) {
            result = -1;
        } catch (SAXException e) {
            result = -1;
        } catch (IOException e) {
            result = -1;
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ;
                }
            }

        }

        return result;
    }
}
