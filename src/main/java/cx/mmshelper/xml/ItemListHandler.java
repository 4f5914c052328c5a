package cx.mmshelper.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.List;

/**
 * Reads a list of items from the content server's XML: each element named itemTag becomes one
 * item, and each child element sets the item's public field of the same name. Text may come in
 * several characters calls.
 */
abstract class ItemListHandler<T> extends DefaultHandler {
	private final List<T> items;
	private final String itemTag;
	private final Class<T> type;
	private final StringBuilder text = new StringBuilder();
	private T current;

	ItemListHandler(List<T> items, String itemTag, Class<T> type) {
		this.items = items;
		this.itemTag = itemTag;
		this.type = type;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (itemTag.equals(qName)) {
			try {
				current = type.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (current == null) {
			return;
		}
		if (itemTag.equals(qName)) {
			items.add(current);
			current = null;
			return;
		}
		try {
			type.getField(qName).set(current, text.toString().trim());
		} catch (NoSuchFieldException e) {
			// not a field of the model
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
