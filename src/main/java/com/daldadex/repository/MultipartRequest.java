/*
 * Wraps one file and optional text fields in a Volley request that posts them as a multipart form
 * and hands back the reply body as a string. The constructor builds the whole entity once, so
 * getBody and getBodyContentType read from the same entity and agree on its boundary. When Volley
 * asks for the body, the entity is written into memory through CountingOutputStream, which can
 * report progress to an optional listener.
 */
package com.daldadex.repository;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.daldadex.DaldaDex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final File mFilePart;
    private final Map<String, String> mParams;
    private MultipartProgressListener mProgressListener;

    public MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    public HttpEntity httpentity;
    private long fileLength = 0;

    public interface MultipartProgressListener {
        void transferred(long num, int progress);
    }

    /**
     * Passes every write straight to the wrapped stream and then, only if a listener was given,
     * adds the bytes to a running total and reports that total with its share of fileLength as a
     * whole percentage.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final MultipartProgressListener progressListener;
        private long transferred;
        private long fileLength;

        public CountingOutputStream(final OutputStream out, long fileLength, final MultipartProgressListener listener) {
            super(out);
            this.fileLength = fileLength;
            progressListener = listener;
            transferred = 0;
        }

        /**
         * Overridden so a chunk reaches the underlying stream in one call; the inherited
         * FilterOutputStream version would push it one byte at a time through write(int).
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            if (progressListener != null) {
                transferred += len;
                // For example, with fileLength 2000, writes of 300 and then 200 bytes report
                // totals 300 and 500 with progress 15 and 25; the int cast truncates the float
                // result.
                progressListener.transferred(transferred, (int) (transferred * 100.0f / fileLength));
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            if (progressListener != null) {
                transferred++;
                progressListener.transferred(transferred, (int) (transferred * 100.0f / fileLength));
            }
        }
    }

    public MultipartRequest(int method, String url, File file, String mimeType, Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, MultipartProgressListener progressListener) {
        super(method, url, errorListener);
        mListener = listener;
        mFilePart = file;
        mParams = params;
        mProgressListener = progressListener;
        fileLength = file.length();
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buildMultipartEntity(mimeType);
        httpentity = entity.build();
    }

    private void buildMultipartEntity(String mimeType) {
        String fileName = mFilePart.getName();
        if (mimeType == null || mimeType.equals("")) {
            // A null or empty type is replaced by a guess based on the file name.
            mimeType = URLConnection.guessContentTypeFromName(fileName);
        }
        // The file always travels under the form field name document, with its own name as the
        // filename; each params entry then becomes a plain text field.
        entity.addPart("document", new FileBody(mFilePart, ContentType.create(mimeType), fileName));
        if (mParams != null && mParams.size() > 0) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                entity.addTextBody(entry.getKey(), entry.getValue());
            }
        }

    }

    @Override
    public byte[] getBody() {
        // Each call writes the whole entity again into a fresh in-memory buffer, so progress
        // callbacks fire while the body is built, not while it is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpentity.writeTo(new CountingOutputStream(bos, fileLength, mProgressListener));
        } catch (IOException e) {
            // On failure, no partial body is returned. The request fails instead.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new RuntimeException("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // Returns the entity's multipart content type, which carries the boundary that separates
        // the parts in the body from getBody.
        return httpentity.getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DaldaDex.appDependenciesProvider.provideWebClient().getAuthToken());
        return headers;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Bytes are decoded as UTF-8, and only if that charset is unsupported does it fall
            // back to the platform default; both paths succeed with the request's own cache entry.
            parsed = new String(response.data, "UTF-8");
            return Response.success(parsed, getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
            e.printStackTrace();
            return Response.success(parsed, getCacheEntry());
        }

    }

    @Override
    public void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
