/*
 * Hands Android's Xml.parse to the JDK's SAX parser: each call builds a fresh namespace-aware
 * reader that sends every event of the stream straight to the caller's ContentHandler.
 */
package com.drasalin.tcmaid;

import android.util.Xml;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** The host's XML parse: Android's runs on native Expat, which Robolectric lacks; the JDK's SAX parser does it. */
@Implements(Xml.class)
public class ShadowXml {
  @Implementation
  protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
      throws IOException, SAXException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      // With namespaces on, startElement gets the namespace URI and local name apart, not only the
      // prefixed name.
      f.setNamespaceAware(true);
      XMLReader reader = f.newSAXParser().getXMLReader();
      reader.setContentHandler(handler);
      InputSource source = new InputSource(in);
      // Enum names use underscores and InputSource wants the dashed charset name, so UTF_8 becomes
      // UTF-8 and ISO_8859_1 becomes ISO-8859-1.
      source.setEncoding(encoding.name().replace('_', '-'));
      reader.parse(source);
    } catch (ParserConfigurationException e) {
      // Wrapped so only the declared IOException and SAXException leave the method.
      throw new SAXException(e);
    }
  }
}
