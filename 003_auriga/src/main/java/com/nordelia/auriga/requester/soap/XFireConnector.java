package com.nordelia.auriga.requester.soap;

import java.net.URL;

import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;
import org.codehaus.xfire.client.Client;

/** Connector implementation which uses XFire to handle soap requests. */
public class XFireConnector extends BaseConnector {

    private static final Logger LOG = Logger.getLogger(XFireConnector.class);
    
    private Client client = null;

    /**
     * Construct the XFireConnector without Client specified.
     * @see XFireConnector#setClient(Client)
     */
    public XFireConnector() {
        // Without a client, init, setTimeout and useBasicAuthentication only log or do nothing
        // until setClient is called.
        this(null);
    }

    /**
     * Construct the XFireConnector with Client specified.
     * 
     * @param clientIn client to use for soap requests
     */
    public XFireConnector(Client clientIn) {
        super();
        this.client = clientIn;
    }

    /**
     * Set the URL of the soap service.
     * 
     * @see com.nordelia.auriga.requester.soap.BaseConnector#init(java.net.URL)
     */
    @Override
    public void init(final URL serviceUrl) {
        // The base URL is stored even when no client is set.
        super.init(serviceUrl);
        
        if (null != client && null != serviceUrl) {
            LOG.debug("connect to address: "
                    + serviceUrl);
            // The HTTP version is set on the params object kept in the client's
            // "httpClient.params" property.
            client.setUrl(serviceUrl.toString());
            // set the http version explicitly
            getHttpParams().setVersion(HttpVersion.HTTP_1_1);
        } else {
            LOG.warn("Can not set target URL for soap client!");
        }
    } 

    /**
     * Use this method to set the socket timeout in milliseconds for the underlying
     * httpclient.
     *
     * @param timeout Milliseconds, a value greater than -1 will have an effect.
     */
    public final void setTimeout(final int timeout) {
        // Same rule as SimpleConnector: zero and above apply, negative values change nothing.
        if (null != client && -1 < timeout) {
            HttpClientParams params = getHttpParams();
            params.setBooleanParameter("http.protocol.expect-continue", false);
            params.setSoTimeout(timeout);
            // Writes the params back under the property that getHttpParams reads.
            client.setProperty("httpClient.params", params);
        }
    }

    /**
     * Activate basic authentication for this request.
     *
     * @param uname username
     * @param password password
     *
     * @see com.nordelia.auriga.requester.soap.SimpleConnector#useBasicAuthentication
     *      (java.lang.String, java.lang.String)
     */
    public final void useBasicAuthentication(final String uname,
            final String password) {
        if (null != client && null != uname && null != password) {
            LOG.debug("use BASIC Auth. username: "
                + uname);
            // Credentials are passed as client properties; an earlier pair stays in place when
            // either argument is null.
            client.setProperty("username", uname);
            client.setProperty("password", password);
        } else {
            LOG.warn("Will not use authentication! Username or password was null!");
        }
    }

    /**
     * Set the Client that will be used for the soap-requests.
     *
     * @param clientIn Client to use
     */
    protected void setClient(final Client clientIn) {
        this.client = clientIn;
    }

    /**
     * Return the client this connector uses for soap-requests.
     *
     * @return the current client
     */
    protected Client getClient() {
        return client;
    }
    
    /** 
     * XFire does not have an API for getting the http parameters, so we have to get
     * the parameters from the underlying property.
     *   
     * @return HttpClientParams the http client parameters   
     */
    private HttpClientParams getHttpParams() {
        // Needs a non-null client; every caller checks this first.
        HttpClientParams back = (HttpClientParams) client.getProperty("httpClient.params");
        if (null == back) {
            back = new HttpClientParams();
            // Stored before returning, so changes to the returned object reach the client without
            // another setProperty.
            client.setProperty("httpClient.params", back);
        }
        return back;
    }

}
