package com.nordelia.auriga.requester.soap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

/**
 * Simple connector to make normal soap calls.<br>
 * This connector will create a postcall to the webserver, thus it can authenticate via basic<br>
 * authentication.
 */
public class SimpleConnector extends BaseConnector {

    private static final Logger LOG = Logger.getLogger(SimpleConnector.class);
    private static final String MULTIREF      = "multiRef";
    private static final String ATTRIBUTE_ID  = "id";
    private static final String ATTRIBUTE_HREF = "href";
    private static final String DOT            = ".";
    private static final String FAULTCODE      = "faultcode";
    private static final String FAULTSTRING    = "faultstring";
    /**
     * Placeholders in the request file take the form MARK_START + key + MARK_END, so the key "url"
     * is written as |-url-| in the xml.
     */
    private static final String MARK_START     = "|-"; 
    private static final String MARK_END       = "-|"; 


    //instance attributes
    private PostMethod method;
    private final HttpClient client ;
    private String basicUser = null;
    private String basicPass = null;
    
    

    /** Construct the client. */
    public SimpleConnector() {
        super();
        // One client serves every request of this connector, so its parameters and any credentials
        // set in postRequest carry over to later calls.
        client = new HttpClient();
    }
    

    /**
     * Use this method to set the socket timeout in milliseconds for the underlying
     * httpclient.
     *  
     * @param timeout Milliseconds, a value greater than -1 will have an effect.
     */
    public final void setTimeout(int timeout) {
        // Zero and above are applied; for sockets a timeout of 0 means waiting without limit.
        // Negative values leave the client parameters untouched.
        if (-1 <timeout) {
           HttpClientParams params = client.getParams();
           // Expect-continue is switched off together with the timeout, so the body is sent
           // without first waiting for a 100 response.
           params.setBooleanParameter("http.protocol.expect-continue", false);
           params.setSoTimeout(timeout);
           client.setParams(params);
        }
     
    }
    


    /**
     * Activate basic authentication for this request!
     * 
     * @param uname username
     * @param password passwd
     */
    public void useBasicAuthentication(String uname, String password) {

        // Both values are needed; if either is null the previously stored pair stays in effect.
        if (null != uname && null != password) {
            basicUser = uname;
            basicPass = password;

        } else {
            LOG.warn("Will not use authentication! Username or password was null!");
        }
    }
    
    

    /**
     * Send a PostMethod to the target URL!<br>
     * Do not close the Stream, only use it!<br>
     * Caller of postRequest will allways close stream when done.
     * 
     * @param message Inputstream which does contain a BYTE stream!
     * @return Answer stream! Caller has to close this!
     * @throws IOException normal ioexception.
     */
    protected InputStream postRequest(InputStream message)
            throws IOException {
        // Stays null when message is null, so no request is sent and the caller gets null.
        InputStream back = null;

        if (null != message) {
            client.getParams().setVersion(HttpVersion.HTTP_1_1);
            URL target = getTarget();
            PostMethod post = new PostMethod(target.toString());
            // Kept so closeConnections can release this connection; only the most recent post is
            // remembered.
            this.method = post;
            
            // probably use basic authentication?
            if (null != basicUser && null != basicPass) {
                Credentials defaultcreds = new UsernamePasswordCredentials(
                        basicUser, basicPass);

                // The scope is bound to the target host and port. URL.getPort() is -1 when the URL
                // names no port, which AuthScope treats as any port.
                client.getState().setCredentials(
                        new AuthScope(target.getHost(), target.getPort()),
                        defaultcreds);
                post.setDoAuthentication(true);
                LOG.debug("REQUEST: BASIC AUTHENTICATION user : " + basicUser);
            }

            // Up to three retries; false means a request whose body was already fully sent is not
            // retried.
            post.getParams().setParameter(
                    "http.method.retry-handler",
                    new DefaultHttpMethodRetryHandler(3, false));

            RequestEntity entity = new InputStreamRequestEntity(message,
                    "text/xml; charset=utf-8");
            post.setRequestEntity(entity);
            // An empty SOAPAction header, as the doSoapRequest contract states.
            post.setRequestHeader("SOAPAction", "");
            post.setRequestHeader("User-Agent", "Axis/1.4");
            // The status code is not inspected; the body of an error response is returned and
            // parsed like any other.
            client.executeMethod(post);
            // The stream is bound to the post's connection, so it must be read before
            // closeConnections releases it.
            back = post.getResponseBodyAsStream();
        }
        return back;

    }
    
    
    /**
     * Start a soap request to the given target URI. The values will be inserted
     * at the correct places in the input xml file.<br>
     *<br>
     * The mapping from inputdata to xml place holders looks like:<br>
     * map.put("emailaddress", address);<br>
     * map.put("url", url);<br>
     *<br>
     * and the matching xml request snippet looks like:<br>
     *<br>
     * &lt;email&gt;<br>
     *  &lt;mailaddress&gt;|-emailaddress-|&lt;/mailaddress&gt;<br>
     *  &lt;url&gt;|-url-|&lt;/url&gt;<br>
     * &lt;/email&gt;<br>
     * <br>
     * The data values can't contain PlaceHolders! This not will work!<br>
     * The input data can be null for the map and the URI.<br>
     *<br>
     * The first parameter is the full qualified filename to that request xml file.<br>
     * 
     * The response evaluation will be the stored in a map and will be returned.<p><br>
     * 
     * The soapaction header is always set to "".<br>
     * 
     *
     * @param requestFile the full qualified filename to that request xml file. Not null!
     * @param values the values which are used to replace the placeholders in the input data
     * @return map which holds all information gathered from the answer.
     * @throws IOException In case of something went wrong.
     */
    protected Map<String, String> doSoapRequest(final String requestFile,
            final Map<String, String> values)
            throws IOException {
        
        // Always returned non-null; it stays empty when requestFile or values is null.
        Map<String, String> back = new HashMap<String, String>();
        
        InputStream call = null;
        InputStream answer = null;
        try {
            if (null != requestFile && null != values) {

                // Both streams are closed and the method released in the finally block, even if
                // the request or the parsing throws.
                call = createServiceCall(requestFile, values);
                answer = postRequest(call);

                readValuesFromAnswer(answer, back);

            }
        } finally {
            // pending some network issues close the connection streams...
            closeConnections(call, answer);
        }
        return back;
    }
    

    /**
     * Marks the place holder areas in the input which do have to be filled by this 
     * process.<p><br>
     * 
     * @param requestFile the file which holds the xml request for the soap service!
     * @param values key-value map will be put inside the xml file!<br>
     * 
     * @return corresponding InputStream you can use for this data
     * @throws IOException basic filesystem exception.
     */
    protected InputStream createServiceCall(final String requestFile,
            final Map<String, String> values) throws IOException {

        String back = null;
        
        if (null != requestFile && null != values) {
            
            File f = new File(requestFile);
            // A missing path or a directory fails before any request is built.
            if (f.isDirectory() || !f.exists()) {
                throw new IOException(
                        "No input file was found at that location: " 
                        + requestFile);
            }
            
            int length = (int) f.length();
            byte[] b = new byte[length];
            InputStream is =  new FileInputStream(requestFile);
            try {
                // A single read call is made; a short read is only logged, not repeated.
                int readBytes = is.read(b, 0, length);
                if (readBytes != length) {
                    LOG.warn("The amount of read bytes from file is not equal to filelength: " 
                            + f.getAbsolutePath() + ", read/filelength"
                            + readBytes + "/" + length);
                }
                
            } finally {
                // close the file asap...
                is.close();
            }
            
            // Decoded with the platform default charset.
            String requestBody = new String(b); 
            
           back = replacePlaceholders(requestBody, values);
        }
        // Null only when requestFile or values was null.
        InputStream result = null;
        if (null != back) {
            // Encoded with the platform default charset.
            result = new ByteArrayInputStream(back.getBytes());
        }
        
        return result;
    }
    

    /**
     * Replace every occurrence of a placeholder by its mapped value.
     * 
     * @param original placeholder containing xml file...
     * @param values the values to set
     * @return the replaced string 
     * 
     * @throws IOException if there is a placeholder without corresponding value!
     *                     which will probably end in a errormessage by the called
     *                     webservice!
     */
    private String replacePlaceholders(final String original,
            final Map<String, String> values)
            throws IOException {
        String result = original;
        // replace the input parameter with the correct values.
        Iterator<Map.Entry<String, String>> iterate = values.entrySet().iterator();

        Map.Entry<String, String> entry = null;
        String value = null;
        String key = null;
        // Each key replaces all of its occurrences. Map order is unspecified, so a value that
        // contains another placeholder may or may not be replaced, as the javadoc warns.
        while (iterate.hasNext()) {
            entry = iterate.next();
            value = entry.getValue();
            if (null == value) {
                // A null value empties the placeholder instead of failing.
                value = "";
            }
            key = MARK_START + entry.getKey() + MARK_END; 
          
            if (LOG.isDebugEnabled()) {
                LOG.debug(key + "=" + value);
            }

            result = result.replace(key, value);
        }
        // is there an unreplaced substring?!
        if (result.contains(MARK_START) && result.contains(MARK_END)) {
            // Raised when both markers appear anywhere in the result, even apart or inside a
            // value: "a|-b" plus "c-|d" throws, while a lone "|-" passes. The message holds the
            // whole request text.
            throw new IOException("Unprocessed placeholder found! " + result);
        }
        return result;
    }
    

    /**
     * This method does use the answer on a service call to fill the result map.<p>
     * 
     * - Starts an xml reader which parses every element (no schema validation)<br>
     * - On single element reference the enclosesing element used, if there is some<br>
     *   (faultcode for faultcode[refid]).<br>
     *<br>
     * Map will hold all values at the end.<p><br>
     * 
     * @param answer the input
     * @param mapValues map to be filled! Will be modified by this!
     *        the map should be empty, but this is not required
     * @throws IOException stream parsing errors will be thrown as IOException.
     */
    protected void readValuesFromAnswer(final InputStream answer,
            final Map<String, String> mapValues)
            throws IOException {
        if (null != answer && null != mapValues) {

            // Decoded with the platform default charset.
            Reader reader = new InputStreamReader(answer);

            // referenced id -> key name
            Map<String, String> ids = new HashMap<String, String>();
            // key name -> index counter
            Map<String, Integer> keys = new HashMap<String, Integer>();

            // ids maps a multiRef id to the key of the element that referenced it; keys counts how
            // often each key was used. Both live for one answer only.
            try {
                xml2Map(reader, keys, ids, mapValues);
            } catch (XMLStreamException e) {
                LOG.error("got error in stream" + e.getMessage(), e);
                // Only the message of the stream error is passed on; the cause is logged here.
                throw new IOException(e.getMessage());
            }

        }
    }


    /** Close both connection streams and release the connection. */
    protected final void closeConnections(InputStream message,
            InputStream answer) throws IOException {
        
        if (null != message) {
            message.close();
        }
        if (null != answer) {
            answer.close();
        }
        if (null != method) {
            // the method is also created from serv call!
            method.releaseConnection();
        }
    }

        
    /**
     * Checks the map for "faultcode" and "faultstring" and throws Exception.<br>
     * if there is a message inside map.<br>
     * 
     * @param values map to check for faultcode/faultstring
     * @throws IOException The fault as message!
     */
    protected void checkForFault(Map<String, String> values) throws IOException {

        // Only a faultcode entry triggers the exception, and faultstring is optional: faultcode
        // "Server" with faultstring "boom" gives the message "Server : boom". Entries stored as
        // faultcode1 and so on are not looked at.
        if (null != values && values.containsKey(FAULTCODE)) {
            StringBuilder message = new StringBuilder(values.get(FAULTCODE));

            if (values.containsKey(FAULTSTRING)) {
                message.append(" : ").append(values.get(FAULTSTRING));
            }
            LOG.debug("got soap error: " + message.toString());
            throw new IOException(message.toString());
        }

    }
    
    
    /**
     * One step read for the xml fils from the answer stream.
     * 
     * @param keyIn optional, if there is a name.
     * @param element if there is a "Characters"-element try to store it.
     * @param values values will be put here!
     */
    private void storeElement(final String keyIn, final XMLEvent element,
            final Map<String, String> values) { 
        String key = keyIn;
        if (null != key && null != element && null != values) {

            // The caller passes only character events, so the cast holds.
            String data = ((Characters) element).getData();
            // Whitespace-only text, such as indentation between tags, is skipped; stored text is
            // trimmed.
            if (data.trim().length() > 0) {
                int i = 0;

                // do not give same entries the same name!
                while (values.containsKey(key)) {
                    i++;
                    key = keyIn + i;
                }

                values.put(key, data.trim());
                if (LOG.isDebugEnabled()) {
                    LOG.debug(key + "=" + data);
                }
            }
        }
    }
    
    /**
     * Put the new key into the data structure.
     * 
     * @param keyIn the key Candidate which will be used if no name clash occures.
     * @param id Id, used to identify.
     * @param keys for name clash inspection
     * @param ids also for name clash inspection
     * @return the finally used key
     */
    private String putKey(final String keyIn, final String id,
            final Map<String, Integer> keys,
            final Map<String, String> ids) {
        
        String key = keyIn;
        Integer value = null;
        if (null !=  keyIn && null != id && null != ids && null != keys) {
            
            // repeated keys get an increasing index appended
            value = keys.get(keyIn);
            if (null == value) {
                value = Integer.valueOf(0);
            } else  {
                value = value.intValue() + 1;
                key =  keyIn + value; 
            }
            keys.put(keyIn, value);
           
            // Records which key the referenced multiRef id will use as its prefix.
            ids.put(id, key);
        }
        
        return key;
    }
    
    /** Return the target URL or a localhost default if none is set. */
    private URL getTarget() {
        // Used only when BaseConnector has no target URL set.
        String defaultAddress = "http://localhost/";
        URL back = super.getTargetURLOrNull();
        if (null == back) {
            try {
                back = new URL(defaultAddress);
                LOG.warn("got null as address of server, will use " + back); 
            } catch (MalformedURLException e) {
                LOG.warn("got null as address of server, could not create default URL", e);
            }
            
        }
        return back;
    }
    
    
    /**
     * Search element in reference context and return name.
     * 
     * @param ref the "parent"element name, can be null
     * @param name the elemntname
     * @return the mapped key, dot seperated
     */
    private String selectElement(final String ref, final String name) {
        String back = name;
        if (null != ref) {

            // Example: ref "item" and name "price" give "item.price"; with a null ref the bare
            // name is used.
            back = ref + DOT + name;
        }
        return back;
    }
    
    
    /**
     * Parse the xmlinput.<p><br>
     * 
     * @param reader the answer to parse
     * @param keys map which holds<br>
     *        KEY -> counter for this key (a name will be choosen by content name and refid!)    
     * @param ids connection of answer-id and keyname
     * @param values info to be kept completely!
     * @throws XMLStreamException bad things happened
     *  
     */
     private void xml2Map(final Reader reader,
            final Map<String, Integer> keys,
            final Map<String, String> ids,
            final Map<String, String> values)
            throws XMLStreamException {
        
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTD processing and external entities are off, so a DOCTYPE in the answer cannot pull in
        // outside content.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        XMLEventReader ereader = factory.createXMLEventReader(reader);


        XMLEvent event = null;
        StartElement tag = null;
        Attribute reference = null;
        String lastRef = null;
        String lastElement = null;
        while (ereader.hasNext()) {

            event = ereader.nextEvent();
            if (event.isStartElement()) {
                tag = (StartElement) event;
                // toString yields {namespace}local for namespaced names, so only a multiRef
                // element without a namespace matches MULTIREF.
                String name = tag.getName().toString();

                Attribute id = null;
                // is this a ref?
                if (MULTIREF.equals(name)) {
                    // Once a multiRef is seen, reference stays set, so every later element in the
                    // answer goes through the dotted-name branch below.
                    reference = tag.getAttributeByName(new QName(ATTRIBUTE_ID));
                    lastRef = null;
                    if (null != reference) {
                        // A multiRef whose id no earlier href named gives null here, and its
                        // children are stored under their bare names.
                        lastRef = ids.get(reference.getValue());
                    }

                    // the reference is a proxy for the following
                    // elements as their "parent element name"
                    lastElement = lastRef;
                } else if (null != reference) {
                    lastElement = selectElement(lastRef, name);
                    id = tag.getAttributeByName(new QName(ATTRIBUTE_HREF));

                    // remember the referenced id under this element name
                    if (null != id) {
                        // substring(1) drops the leading '#' of an href such as "#id0", so it
                        // matches the multiRef id "id0".
                        putKey(lastElement, id.getValue().substring(1), keys, ids);
                    }

                } else {
                    // Before any multiRef, keys are the local name without prefix or namespace.
                    lastElement = tag.getName().getLocalPart();
                }
            }
            if (event.isCharacters()) {
                // End tags do not reset lastElement, so text after a closing tag is stored under
                // the last opened element.
                storeElement(lastElement, event, values);
            }

        }
    }
    
}
