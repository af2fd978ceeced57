/*
 * Sends HTTP requests and returns the response body, either as a String or as raw bytes. Connect
 * and read timeouts are set as JVM-wide system properties before a request and removed afterwards,
 * so this state is shared with any other code that opens connections at the same time. The
 * overloads chain together: the one-argument form sends a GET, the two-argument form sends a POST,
 * and the three-argument form adds an application/xml content type. A compressed WebTransferMode
 * takes its own path, which returns bytes.
 */
package cmrs.request;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

public class WebRequester {
    
    /**
     * The four format names and the two boolean values that a compressed flag can take.
     */
    public class TransferMode {
        public static final String XML = "xml", 
                XMLB = "xmlb", 
                JSON = "json", 
                JSONB = "jsonb";
        public static final boolean COMPRESSED = true, UNCOMPRESSED = false;
    }

    /**
     * Sets both timeouts to 60000 ms (60 s) through properties that the JDK's HTTP handler reads
     * as its defaults.
     */
    private static void timeoutOn() {
        Properties systemProperties = System.getProperties();
        systemProperties.setProperty("sun.net.client.defaultConnectTimeout", "60000");
        systemProperties.setProperty("sun.net.client.defaultReadTimeout", "60000");
    }

    private static void timeoutOff() {
        System.getProperties().remove("sun.net.client.defaultConnectTimeout");
        System.getProperties().remove("sun.net.client.defaultReadTimeout");
    }

    /**
     * Returns true only when a GET answers with status 200. Any other status, such as 404, gives
     * false, and so does any IOException, because the code then stays at 0.
     */
    public static boolean urlExists(final String urlString) {
           int code = 0;
           try {
                   URL u = new URL(urlString);
                   HttpURLConnection huc = (HttpURLConnection) u.openConnection();
                   huc.setRequestMethod("GET");
                   huc.connect();
                   code = huc.getResponseCode();
           } catch (IOException e) {
           }
           if (code == 200) {
                   return true;
           }
        return false;
    }
    
    /**
     * Only isCompressed() is consulted. When it is true, the request is POSTed as UTF-8 and the
     * whole body comes back as a byte[]. When it is false, the call goes to the String POST
     * overload, so callers must check the type of the returned Object.
     */
    public static Object request(final String webUrl, final String req, final WebTransferMode webTransfer) throws IOException {
        if (!webTransfer.isCompressed()) {
            return request(webUrl, req, "POST");
        } else {
            timeoutOn();
            URL url = new URL(webUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/xml");

            OutputStreamWriter upload = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");

            upload.write(req);
            upload.flush();
            upload.close();

            InputStream in = connection.getInputStream();

            // getContentLength() is -1 when the server sends no length. The value only sets the
            // initial buffer capacity, so a length of 2000 presizes the buffer to 2000 bytes.
            final int contentLength = connection.getContentLength();

            ByteArrayOutputStream tmpOut;
            if (contentLength != -1) {
                tmpOut = new ByteArrayOutputStream(contentLength);
            } else {
                tmpOut = new ByteArrayOutputStream(16384); // Pick some appropriate size
            }

            byte[] buf = new byte[512];
            // Copies the body in chunks of up to 512 bytes until read() returns -1 at end of
            // stream.
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                tmpOut.write(buf, 0, len);
            }
            in.close();
            tmpOut.close(); // no effect
            timeoutOff();

            return tmpOut.toByteArray();
        }
    }

    public static String request(final String webUrl, final String req, final String reqMethod) throws IOException {
        return request(webUrl, req, reqMethod, "application/xml");
    }

    /**
     * setRequestMethod is never called. A body is written only when reqMethod equals "POST"
     * exactly, and writing it turns the request into a POST. Any other value, including "post", is
     * sent as a GET with no body.
     */
    public static String request(final String webUrl, final String req, final String reqMethod, final String contentType) throws IOException {
        String response = "";
        // "UTF8" is a Java alias for the UTF-8 charset.
        final String ENCODING = "UTF8";
        try {
            timeoutOn();
            URL url = new URL(webUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();


            urlConn.setDoOutput(true);
            if (reqMethod.equals("POST")) {
                urlConn.setRequestProperty("Content-Type", contentType);
                OutputStreamWriter upload = new OutputStreamWriter(urlConn.getOutputStream(), ENCODING);

                upload.write(req);
                upload.flush();
                upload.close();
            }
            // Reads the response line by line and appends "\n" after each line. CRLF endings
            // therefore become LF, and a trailing newline is added even when the body lacked one.
            // An empty body yields "".
            BufferedReader download = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), ENCODING));
            String s;

            while ((s = download.readLine()) != null) {
                response += s + "\n";
            }
            download.close();
            urlConn.disconnect();
        } catch (SocketTimeoutException ex) {
            response = "<SocketTimeoutException>timeout</SocketTimeoutException>";

        }
        // Reset System Properties
        timeoutOff();
        return response;
    }

    public static String request(final String webUrl, final String req) throws IOException {
        return request(webUrl, req, "POST");
    }

    /**
     * On an IOException this prints to stderr and returns "", which looks the same as an empty
     * response.
     */
    public static String request(final String webUrl) {
        String result = "";

        try {
            result = request(webUrl, "", "GET");
        } catch (IOException ex) {
            System.err.println(ex);
        }

        return result;
    }
    
}
