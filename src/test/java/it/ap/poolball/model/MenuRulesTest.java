/*
 * Plain JUnit checks, with no Android runtime, of ButtonLayout's positions and hit test,
 * PropertyStore's typed values and XmlParser on the saved-view format that the match tests restore
 * from.
 */
package it.ap.poolball.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.ap.poolball.menu.ButtonLayout;
import it.ap.poolball.view.xml.XmlNode;
import it.ap.poolball.view.xml.XmlParser;

import org.junit.Test;

/**
 * The rules the menus and the saved views rest on.
 */
public class MenuRulesTest {

    @Test
    public void buttonLayoutSpacesAndFindsButtons() {
        ButtonLayout layout = new ButtonLayout(20);
        // Positions step by 60 (70 to 310 over four steps). 195 is 5 past button 2's 190, so it
        // hits; 115 is 45 past button 0 and 15 short of button 1, a gap, so the result is -1.
        assertEquals(70, layout.positionOf(0, 400, 5));
        assertEquals(310, layout.positionOf(4, 400, 5));
        assertEquals(2, layout.indexAt(195, 400, 5));
        assertEquals(-1, layout.indexAt(115, 400, 5));
        // too little room for 20 px gaps: equal gaps
        assertEquals(60, new ButtonLayout(0).positionOf(1, 210, 4));
        // no room at all: packed from 0
        assertEquals(80, new ButtonLayout(10).positionOf(2, 100, 4));
    }

    @Test
    public void propertyStoreKeepsTypesAndBytes() {
        PropertyStore store = new PropertyStore();
        // All 256 byte values, so the store's text form must carry every value, negatives
        // included.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        store.putBytes("b", bytes);
        store.putInt("i", -42);
        store.putBoolean("z", true);
        store.putDouble("d", 0.25);
        assertArrayEquals(bytes, store.getBytes("b"));
        assertArrayEquals(new byte[] { 1, 2 }, Base64.decode(Base64.encode(new byte[] { 1, 2 })));
        assertEquals(-42, store.getInt("i"));
        assertTrue(store.getBoolean("z"));
        assertEquals(0.25, store.getDouble("d"), 0);
        // getString gives the typed text form, a type tag followed by the value.
        assertEquals("I@-42", store.getString("i"));
        try {
            store.getInt("z");
            throw new AssertionError("a boolean read as int");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Wrong type"));
        }
    }

    @Test
    public void savedViewXmlParsesBack() {
        XmlParser parser = new XmlParser();
        // parse returns 1 for well-formed input and -1 for an unclosed element. children holds
        // untyped entries, hence the cast.
        assertEquals(1, parser.parse("<view cl=\"a.B\"><caller><view cl=\"a.C\"/></caller>"
                + "<extra><p1>I@1</p1><t2>I@4</t2></extra></view>"));
        XmlNode root = parser.root;
        assertEquals("a.B", root.attributes.get("cl"));
        assertEquals("a.C", ((XmlNode) root.getChild("caller").children.get(0)).attributes.get("cl"));
        assertEquals("I@4", root.getChild("extra").getChild("t2").getText());
        assertEquals(-1, parser.parse("<view>"));
    }
}
