// Stand-in for the in-house library (nl.wemamobile): a Volley multipart/form-data POST of text params and files.
package nl.wemamobile.wemalibrary;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.wemamobile.api.ApiHelper;

// Java, so that subclasses may override getParams()/getByteData() with Map or MutableMap, nullable or not.
public abstract class MultipartRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> listener;
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener) {
        super(method, url, error -> ApiHelper.onNetworkFailure());
        this.listener = listener;
    }

    /** Files to send, each as a part named by its key. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        if (getParams() != null) params.putAll(getParams());
        String session = ApiHelper.INSTANCE.session();
        if (!session.isEmpty()) params.put("session", session);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
            write(out, (param.getValue() == null ? "" : param.getValue()) + "\r\n");
        }
        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> file : files.entrySet()) {
                DataPart part = file.getValue();
                String type = URLConnection.guessContentTypeFromName(part.getFileName());
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n");
                write(out, "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                out.write(part.getContent(), 0, part.getContent().length);
                write(out, "\r\n");
            }
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file part: its file name and bytes. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
