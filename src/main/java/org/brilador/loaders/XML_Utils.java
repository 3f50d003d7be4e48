package org.brilador.loaders;

import java.io.File;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XML reading shared by the loaders.
 */
public class XML_Utils {

	/**
	 * Reads an XML file into a JDOM document, or returns null (and prints why) when it cannot be
	 * read. External DTDs, such as an X3D DOCTYPE's, are not fetched: they resolve to nothing.
	 */
	public static Document readXMLDocument(String path) {
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			return builder.build(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
