// Stands in for the Android platform's SAX parser. Android's SAXParserFactory processes namespaces
// by default, so the app's handlers (parser/*) get `localName`; the JDK's does not, and they would
// read nothing. The test JVM selects this class with
// -Djavax.xml.parsers.SAXParserFactory=www.bus.co.il.stubs.NamespaceSAXParserFactory.
package www.bus.co.il.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** The JDK's built-in SAX parser, namespace-aware unless a caller turns that off. */
public class NamespaceSAXParserFactory extends SAXParserFactory {
    // newDefaultInstance ignores the system property, so this does not find itself again.
    private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

    public NamespaceSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        delegate.setNamespaceAware(isNamespaceAware());
        delegate.setValidating(isValidating());
        return delegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return delegate.getFeature(name);
    }

    @Override
    public void setSchema(Schema schema) {
        delegate.setSchema(schema);
    }

    @Override
    public Schema getSchema() {
        return delegate.getSchema();
    }

    @Override
    public void setXIncludeAware(boolean state) {
        delegate.setXIncludeAware(state);
    }

    @Override
    public boolean isXIncludeAware() {
        return delegate.isXIncludeAware();
    }
}
