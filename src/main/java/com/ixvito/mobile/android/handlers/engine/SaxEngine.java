package com.ixvito.mobile.android.handlers.engine;

import android.util.Log;

import com.ixvito.mobile.android.handlers.BaseHandler;
import com.ixvito.mobile.android.utils.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Performs SAXParsing of a URL or a File on calling parse() method, with the specified handler
 * if any. On failure to parse the file, it informs the listener passed to the parse call.
 */
public class SaxEngine {
    /**
     * The single shared instance owns one XMLReader that every call reuses. That is why the
     * methods that set its handler and run it are synchronized.
     */
    public static final SaxEngine INSTANCE = new SaxEngine();
    private static final String TAG = "SV_SaxEngine";
    private SAXParserFactory spf;
    private SAXParser sp;

    XMLReader xr = null;

    public static final String connectionError = "Could not connect to server. Please try again";
    public int currentURLId = -1;

    private SaxEngine() {
        spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            // Do not resolve external entities in the parsed XML
            try {
                // With these two features off, entities declared in a DOCTYPE are not fetched from
                // files or URLs. A parser that rejects either feature only logs a warning, and
                // construction carries on.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.w("Parsing", "SaxEngine#SaxEngine(), could not disable external entities:" + e.getMessage());
            }
            Log.i("Parsing", "SaxEngine#SaxEngine(), SaxEngine construction successful.");
        } catch (ParserConfigurationException e) {
            Log.e("Parsing", "Error in SaxEngine#SaxEngine(), SaxEngine construction failed. Error:" + e.getMessage());
        } catch (SAXException e) {
            Log.e("Parsing", "Error in SaxEngine#SaxEngine(), SaxEngine construction failed. Error:" + e.getMessage());
        }
    }

    /**
     * main method which parses a file with listener and returns the parsed messages if any
     *
     * @param is       inputsource
     * @param urlId    id to distinguish with webservice call
     * @param listener callback to detect service related operations
     * @return parsed messages
     */
    public synchronized Vector<Message> parse(InputSource is, int urlId, SaxListener listener) {
        Log.i("Parsing", "SaxEngine#parse(InputStream) +++");
        currentURLId = urlId;
        Vector<Message> msg = new Vector<Message>();
        try {
            Log.i("Parsing", "SaxEngine#parse(InputStream), parsing started.");
            // Instantaneous handler of the parser which registers listener and parse the data
            // when a call back occurs
            BaseHandler baseHandler = new BaseHandler();
            // A fresh handler is set on every call, so messages from an earlier parse on the
            // shared reader cannot carry over. The listener is registered before xr.parse so that
            // callbacks during the parse reach it.
            xr.setContentHandler(baseHandler);
            baseHandler.registerListener(listener);
            xr.parse(is);
            baseHandler.getMessages(msg);
            // An empty message list is not reported as success.
            if (msg != null && msg.size() > 0) {
                listener.parsingSuccess(msg);
            }
            Log.i("Parsing", "SaxEngine#parse(InputStream), parsing finished successful.");
        } catch (IOException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(InputStream), parsing failed. IOException:" + e.getMessage());
            listener.connectionError(connectionError);
        } catch (SAXException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(InputStream), parsing failed. SAXException:" + e.getMessage());
            listener.connectionError(connectionError);
        }
        Log.i("Parsing", "SaxEngine#parse(InputStream) ---");
        return msg;

    }

    /**
     * main method which parses a file with listener and returns the parsed messages if any
     *
     * @param is       inputsource
     * @param urlId    id to distinguish with webservice call
     * @param listener callback to detect service related operations
     */
    public synchronized void parse(InputSource is, int urlId, SaxListener listener, Vector<Message> result) {
        Log.i("Parsing", "SaxEngine#parse(InputStream) +++");
        currentURLId = urlId;
        try {
            Log.i("Parsing", "SaxEngine#parse(InputStream), parsing started.");
            // Instantaneous handler of the parser which registers listener and parse the data
            // when a call back occurs
            BaseHandler baseHandler = new BaseHandler();
            xr.setContentHandler(baseHandler);
            baseHandler.registerListener(listener);
            xr.parse(is);
            baseHandler.getMessages(result);
            if (result != null && result.size() > 0) {
                listener.parsingSuccess(result);
            }
            Log.i("Parsing", "SaxEngine#parse(InputStream), parsing finished successful.");
        } catch (IOException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(InputStream), parsing failed. IOException:" + e.getMessage());
            listener.connectionError(connectionError);
        } catch (SAXException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(InputStream), parsing failed. SAXException:" + e.getMessage());
            listener.connectionError(connectionError);
        }
        Log.i("Parsing", "SaxEngine#parse(InputStream) ---");

    }

    /**
     * Main function which gives inputsource to parse file function.
     *
     * @param strUrl   service call url
     * @param urlId    id to distinguish with webservice call
     * @param listener callback to detect service call related operations
     */
    public Vector<Message> parse(String strUrl, int urlId, SaxListener listener) {
        InputSource iSo;

        Log.i("Parsing", "SaxEngine#parse(String) +++    ");
        Log.e(TAG, "URL: " + strUrl);

        Vector<Message> msg = null;

        currentURLId = urlId;
        try {
            iSo = ConnectionHelper.executeHttpsGet(strUrl);
            Log.e(TAG, "Executing get Shopping List");
            msg = parse(iSo, urlId, listener);

        } catch (MalformedURLException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(String), parsing failed. MalformedURLException:" + e.getMessage());
            listener.connectionError(connectionError);
        } catch (IOException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(String), parsing failed. IOException:" + e.getMessage());
            listener.connectionError(connectionError);
        }
        Log.i("Parsing", "SaxEngine#parse(String)---");
        return msg;

    }

    /**
     * Entry function from initial setup function banner configurations to download and parsing of banner cofig data is handled here
     *
     * @param iSo      input source to parse
     * @param urlId    id to disguish with webservice call
     * @param listener callback to detect service call related operations
     */
    public Vector<Message> parseDefaultBannerConfig(InputSource iSo, int urlId, SaxListener listener) {
        // A thin wrapper with the same result and callbacks as parse(InputSource, int,
        // SaxListener).
        currentURLId = urlId;
        return (parse(iSo, urlId, listener));
    }


    /**
     * Main function which gives inputsource to parse file function.
     *
     * @param strUrl   service call url
     * @param urlId    id to distinguish with webservice call
     * @param listener callback to detect service call related operations
     */
    public void parse(String strUrl, int urlId, SaxListener listener, Vector<Message> msg) {
        InputSource iSo;

        Log.i("Parsing", "SaxEngine#parse(String) +++");
        Logger.printLogI("SV_SaxEngine", "URL: " + strUrl);

        currentURLId = urlId;
        try {
            iSo = ConnectionHelper.executeHttpsGet(strUrl);
            parse(iSo, urlId, listener, msg);

        } catch (MalformedURLException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(String), parsing failed. MalformedURLException:" + e.getMessage());
            listener.connectionError(connectionError);
        } catch (IOException e) {
            Log.e("Parsing", "Error in SaxEngine#parse(String), parsing failed. IOException:" + e.getMessage());
            listener.connectionError(connectionError);
        }
        Log.i("Parsing", "SaxEngine#parse(String) ---");
    }

    /**
     * Same handler and listener flow as parse(InputSource, ...). Failures here are not logged and
     * only reach the listener.
     */
    public synchronized Vector<Message> parseString(String XMLString, int urlId, SaxListener listener) {
        currentURLId = urlId;

        Vector<Message> msg = new Vector<Message>();
        try {
            BaseHandler baseHandler = new BaseHandler();
            xr.setContentHandler(baseHandler);
            baseHandler.registerListener(listener);
            xr.parse(new InputSource(new StringReader(XMLString)));
            baseHandler.getMessages(msg);
            // If vector Incase of error, we get empty vector. So we check
            // If size is empty to raise successcall of parsing.
            // Hence we send only successful data/success parsing cases to main.
            if (msg != null && msg.size() > 0) {
                listener.parsingSuccess(msg);
            }

        } catch (IOException e) {

            listener.connectionError(connectionError);
        } catch (SAXException e) {
            listener.connectionError(connectionError);
        }
        return msg;

    }

}
