/*
 * Sends one text request at a time to the configured URL by HTTP POST on a new thread and keeps
 * the reply in the static answer. sendRequest clears the last state and starts the worker; callers
 * poll ready or checkResponse, then split the reply with sendAction. A worker writes its result
 * only while it is still the current worker, so after cancel or a newer request an older
 * exchange's result is dropped.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final public class ServerConnection implements Runnable {
    public static char separator = '|';
    public static String answer;
    public String url;
    public String request;
    public String errorMessage = "";
    public boolean ready = true;
    public boolean failed;
    public Thread worker;
    public HttpConnection connection;

    public void configure(char separator, int mode, int retries, String url, int timeout) {
        ServerConnection.separator = separator;
        this.url = url;
    }

    // sends the request line on its own thread; ready turns true when the exchange has ended
    public synchronized void sendRequest(String request) {
        this.request = request;
        answer = null;
        failed = false;
        ready = false;
        worker = new Thread(this);
        worker.start();
    }

    public void run() {
        Thread self = Thread.currentThread();
        String result = null;
        String error = null;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            connection = c;
            c.setRequestMethod(HttpConnection.POST);
            OutputStream out = c.openOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is an error and its body is not read; a 500, for example,
            // sets the message Server Error 500.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                error = "Server Error " + c.getResponseCode();
            } else {
                InputStream in = c.openInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    bytes.write(b);
                }
                in.close();
                result = new String(bytes.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            error = "Connection Error. Please Try Again";
        }
        try {
            // Runs whether or not the exchange worked; if Connector.open failed, c is null and the
            // exception from close is absorbed.
            c.close();
        } catch (Exception e) {
        }
        synchronized (this) {
            // Keeps a cancelled or replaced exchange from overwriting the state of the one now
            // current; a null result marks the exchange failed.
            if (worker == self) {
                answer = result;
                errorMessage = error;
                failed = result == null;
                ready = true;
            }
        }
    }

    // above 0 when the answer to code has come, 0 while it hasn't, -1 when the exchange failed
    public int checkResponse(int code) {
        if (failed) {
            return -1;
        }
        // The empty string forces string concatenation, since code + separator alone would add the
        // char's value to the int. For code 1003 the reply must begin with 1003|.
        return answer != null && answer.startsWith(code + "" + separator) ? 1 : 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    // the answer split at the separator: the code, the status, then its fields
    public static String[] sendAction(int code) {
        Vector fields = new Vector();
        int start = 0;
        int end;
        // Splits at every separator and keeps empty fields in the middle: 1003|0||7 gives 1003, 0,
        // an empty field and 7, while a trailing separator adds no empty last field. answer must
        // not be null.
        while ((end = answer.indexOf(separator, start)) != -1) {
            fields.addElement(answer.substring(start, end));
            start = end + 1;
        }
        if (start < answer.length()) {
            fields.addElement(answer.substring(start));
        }
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    public synchronized void cancel() {
        worker = null;
        errorMessage = "Connection Cancelled";
        failed = true;
        ready = true;
        close();
    }

    public void close() {
        try {
            connection.close();
        } catch (Exception e) {
        }
    }
}
