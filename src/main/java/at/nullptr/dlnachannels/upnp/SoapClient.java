/*
 * Builds OkHttp requests for plain GETs of device descriptors and for ContentDirectory Browse SOAP
 * POSTs, then runs them with a lazily created client. execute returns the body only for status
 * 200. Any other status is turned into a UpnpResponseParseException, using the UpnpParser to read
 * SOAP faults on status 500.
 */
package at.nullptr.dlnachannels.upnp;

import android.os.Build;

import at.nullptr.dlnachannels.upnp.parser.UpnpParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SoapClient {

    private static final MediaType XML_MEDIA_TYPE = MediaType.get("text/xml; charset=utf-8");

    /**
     * Parser used to read UPnP fault messages.
     */
    private UpnpParser errorLookup;

    /**
     * Stays null until the first getHttpClient call.
     */
    private OkHttpClient httpClient = null;

    public SoapClient(UpnpParser errorLookup) {
        this.errorLookup = errorLookup;
    }

    /**
     * The client is built once per SoapClient and then reused. It waits up to 10 s for connect and
     * write and 30 s for reads, and follows redirects.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10l, TimeUnit.SECONDS)
                .writeTimeout(10l, TimeUnit.SECONDS)
                .readTimeout(30l, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();

        return httpClient;
    }

    public Request buildRequest(String url) {
        return newRequestBuilder(url).build();
    }

    /**
     * start and limit become StartingIndex and RequestedCount, for example 50 and 50 for the
     * second page of 50.
     */
    public Request buildBrowseRequest(String url, String id, long start, long limit) {
        RequestBody bodyContent = buildBrowseBody(id, start, limit);
        return newRequestBuilder(url)
                .post(bodyContent)
                .header("SOAPAction", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"")
                .build();
    }


    public String fetchDescriptor(String url) throws UpnpResponseParseException, IOException {
        return execute(buildRequest(url), url);
    }

    public String browse(String url, String id, long start, long limit) throws UpnpResponseParseException, IOException {
        // The label for error messages is "id start limit", for example "0 50 50", rather than the
        // URL.
        return execute(buildBrowseRequest(url, id, start, limit), id + " " + start + " " + limit);
    }

    /**
     * Builds the exception for a response with a status code other than 200.
     */
    private UpnpResponseParseException createErrorException(int statusCode, String url, String rawBody) {
        // try to parse error fault exception
        if (statusCode == 500) {
            // On a 500 the body is first read as a UPnP fault. If a message is found, the
            // exception is marked non-reportable.
            String errorMessage = errorLookup.parseFault(rawBody);
            if (errorMessage != null) {
                return new UpnpResponseParseException(errorMessage, false);
            }
        }

        // generic error values
        String generic = "Error";
        // If fromCode returns null for, say, 503, the message reads "Error 503 (<url>)".
        HttpStatus http = HttpStatus.fromCode(statusCode);
        if (http != null) {
            generic = http.getDescription();
        } else {
            generic += " " + statusCode;
        }

        // Generic status errors stay reportable.
        return new UpnpResponseParseException(generic + " (" + url + ")", true);
    }

    private Request.Builder newRequestBuilder(String url) {
        // "Connection: close" asks the server to close the connection after each response.
        return new Request.Builder()
                .url(url)
                .header("Connection", "close")
                .header("FriendlyName.DLNA.ORG", "DLNA Channels for Android TV")
                .header("User-Agent", "Android/" + Build.VERSION.RELEASE
                        + " UPnP/1.0"
                        + " DLNAChannels/1.3.3");
    }

    private String execute(Request request, String url) throws UpnpResponseParseException, IOException {
        Response response = null;
        ResponseBody body = null;
        try {
            response = getHttpClient().newCall(request).execute();

            String rawBody = null;
            body = response.body();
            if (body != null) {
                rawBody = body.string();
            }

            // Only exactly 200 counts as success. Any other code, including 204, goes to
            // createErrorException.
            if (response.code() == 200) {
                return rawBody;
            } else {
                throw createErrorException(response.code(), url, rawBody);
            }
        } finally {
            // The body is read fully before the finally block, so closing here cannot lose data.
            if (body != null) {
                body.close();
            }

            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Only the id is escaped. start and limit are numbers, and BrowseDirectChildren with Filter
     * "*" asks for all properties of the direct children.
     */
    private RequestBody buildBrowseBody(String id, long start, long limit) {

        String raw = "" +
                "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n" +
                "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" \n" +
                "    xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "    <s:Body>\n" +
                "        <u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">\n" +
                "            <ObjectID>" + escapeXml(id) + "</ObjectID>\n" +
                "            <BrowseFlag>BrowseDirectChildren</BrowseFlag>\n" +
                "            <Filter>*</Filter>\n" +
                "            <StartingIndex>" + start + "</StartingIndex>\n" +
                "            <RequestedCount>" + limit + "</RequestedCount>\n" +
                "            <SortCriteria></SortCriteria>\n" +
                "        </u:Browse>\n" +
                "    </s:Body>\n" +
                "</s:Envelope>";
        return RequestBody.create(XML_MEDIA_TYPE, raw);
    }

    /**
     * Escapes XML special characters so that the id cannot break the SOAP envelope.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

}
