/*
 * Checks the SAX handlers that turn the server's XML into Subject and Bless lists. The subject
 * test calls the handler's callbacks by hand so it can split one element's text across two
 * characters calls. The bless test runs a real SAX parser over a small document.
 */
package cx.mmshelper.xml;

import static org.junit.Assert.assertEquals;

import cx.mmshelper.model.Bless;
import cx.mmshelper.model.Subject;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

public class HandlersTest {

	/**
	 * Passes the whole string in one characters call.
	 */
	private static void characters(SubjectListHandler handler, String text) {
		handler.characters(text.toCharArray(), 0, text.length());
	}

	@Test
	public void textSplitAcrossCharactersCallsIsJoined() {
		ArrayList<Subject> subjects = new ArrayList<Subject>();
		SubjectListHandler handler = new SubjectListHandler(subjects);
		handler.startElement("", "", "subject_list", null);
		handler.startElement("", "", "total_count", null);
		characters(handler, "9");
		handler.endElement("", "", "total_count");
		handler.startElement("", "", "subject", null);
		handler.startElement("", "", "name", null);
		// These are two calls for one element's text, which a SAX parser is allowed to make, and
		// the handler must join them.
		characters(handler, "新年");
		characters(handler, "祝福");
		handler.endElement("", "", "name");
		handler.endElement("", "", "subject");
		assertEquals(1, subjects.size());
		assertEquals("新年祝福", subjects.get(0).name);
		// The list-level total_count comes before any subject, so it must not end up on the
		// subject.
		assertEquals(null, subjects.get(0).total_count);
	}

	@Test
	public void eachBlessElementBecomesOneBlessWithItsFields() throws Exception {
		ArrayList<Bless> blesses = new ArrayList<Bless>();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new BlessListHandler(blesses));
		// The input includes an entity in content, an empty icon_uri element and an element the
		// handler does not know.
		reader.parse(new InputSource(new StringReader("<bless_list><total_count>2</total_count>"
				+ "<bless><parent_id>1</parent_id><id>7</id><content>a &amp; b</content><icon_uri/></bless>"
				+ "<bless><parent_id>1</parent_id><id>8</id><content>c</content><unknown>x</unknown></bless>"
				+ "</bless_list>")));
		assertEquals(2, blesses.size());
		assertEquals("7", blesses.get(0).id);
		// The parser resolves &amp; before the handler sees the text.
		assertEquals("a & b", blesses.get(0).content);
		// An empty element must give "", not null.
		assertEquals("", blesses.get(0).icon_uri);
		// The unknown element is skipped, and the second bless is still built in full.
		assertEquals("8", blesses.get(1).id);
	}
}
