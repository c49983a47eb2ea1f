/*
 * Tree node built by XmlParser: holds an element's name, attributes keyed by qualified name,
 * collected text and its children, with getChild finding a direct child by name.
 */
package it.ap.poolball.view.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

public final class XmlNode {
    public XmlNode parent = null;
    public ArrayList children = new ArrayList();
    public HashMap attributes = new HashMap();
    private StringBuilder text = new StringBuilder("");
    public String name;

    public XmlNode(String name, Attributes attrs) {
        this.name = name;
        this.attributes.clear();

        for (int i = 0; i < attrs.getLength(); ++i) {
            this.attributes.put(attrs.getQName(i), attrs.getValue(i));
        }

    }

    public final String getText() {
        return this.text == null ? "" : this.text.toString();
    }

    /**
     * Called once per characters callback, so text split across calls is joined.
     */
    protected final void appendText(String s) {
        this.text.append(s);
    }

    /**
     * Returns the first direct child with that exact name; no match, including no children, throws
     * XmlNodeNotFoundException rather than returning null.
     */
    public final XmlNode getChild(String name) {
        Iterator iterator = this.children.iterator();
        XmlNode child;
        do {
            if (!iterator.hasNext()) {
            	throw new XmlNodeNotFoundException(this.name, name);
            }
        } while (!(child = (XmlNode)iterator.next()).name.equals(name));

        return child;
    }
}
