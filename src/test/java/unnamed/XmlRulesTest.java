/*
 * Tests that turn XML strings into UTF-8 bytes and run them through the parser from
 * XmlParserFactory. StringTableParser fills a Hashtable of texts keyed by id, and CatalogParser
 * fills a ResourceLoader that the tests then query by path and price range. Malformed input must
 * end in an AppException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

/** The XML parser under the texts, alerts, SMS lists and catalogues, and the catalogue look-ups on top of it. */
public class XmlRulesTest {
    private static void parse(String xml, XmlHandler handler) throws Exception {
        XmlParserFactory.create().createRequest().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
    }

    @Test
    public void aTextIsOneValueWithItsEntitiesAndMarkupSkipped() throws Exception {
        Hashtable texts = new Hashtable();
        // The text starts with a byte-order mark, a declaration, a comment and a doctype, and
        // holds entities, a numeric reference and a CDATA section, so one value checks that all of
        // them are handled.
        parse("\uFEFF<?xml version=\"1.0\"?><!-- c --><!DOCTYPE r><r><str id=\"a\">x &lt;&amp;&gt; &#1046;<![CDATA[<y>]]>"
            + "</str><str>no id</str></r>", new StringTableParser(texts));
        assertEquals("x <&> Ж<y>", texts.get("a"));
        // The second str has no id, so it adds no entry.
        assertEquals(1, texts.size());
    }

    @Test
    public void brokenXmlFailsInsteadOfHanging() throws Exception {
        try {
            // Here </r> closes the document while str is still open.
            parse("<r><str id=\"a\">x</r>", new StringTableParser(new Hashtable()));
            fail("unbalanced tags accepted");
        } catch (AppException expected) {
        }
    }

    @Test
    public void theCatalogueGivesDefaultsFirstAndFiltersItemsByPrice() throws Exception {
        ResourceLoader shop = new ResourceLoader();
        parse("<c><ver>4</ver>"
            + item("Cl/B/H/Caps/Cap2", "<Pr><c>20</c><t>0</t><d>0</d></Pr>")
            + item("Cl/B/H/Caps/Cap1", "<r>def</r>")
            + item("Cl/B/H/Hats/Hat1", "<Pr><c>5</c><t>3</t><d>3</d></Pr>") + "</c>", new CatalogParser(shop));
        // Cap1, marked def, comes before Cap2 even though it is listed after it.
        assertEquals("Cl/B/H/Caps/Cap1", shop.getAssets("Cl/B/H")[0].getPrimaryPath());
        assertEquals(20, shop.getAsset("Cl/B/H/Caps/Cap2").getPrice().firstIndex);
        assertEquals(3, shop.getAsset("Cl/B/H/Hats/Hat1").getPrice().thirdIndex);
        assertEquals(2, shop.loadItems("Cl/B/H", new RangeSetting()).length);
        RangeSetting free = new RangeSetting();
        // Only Cap1, which has no Pr element, passes this range; Cap2, priced 20, does not.
        free.setRange(-100, -1);
        ImageAsset[] caps = shop.loadItems("Cl/B/H/Caps", free);
        assertEquals(1, caps.length);
        assertEquals("Cl/B/H/Caps/Cap1", caps[0].getPrimaryPath());
    }

    private static String item(String id, String extra) {
        return "<I><id>" + id + "</id><n>" + id + "</n><p>" + id + "</p><im>Cap</im>" + extra + "</I>";
    }
}
