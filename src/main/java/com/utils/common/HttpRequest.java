/*
 * Builds a form request from a URL, parameters, files and GET or POST, sends it with execute, and
 * keeps the response body in a stream for one of the as* readers or saveToFile. Without files,
 * ParamEncoder encodes the parameters into the query string for GET or into the body for POST;
 * with any file, the request goes out as multipart form data through MultipartUploader. Callers
 * must execute before reading, and each response can be read only once, because the readers
 * consume the shared stream.
 */
package com.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
  private String url;
  /**
   * Holds String keys and String values; addParam is its only writer.
   */
  private HashMap params;
  /**
   * Maps a key to a File; any entry here switches execute to multipart.
   */
  private HashMap files;
  private String method;
  /**
   * Null until execute succeeds, then filled from the connection or from the multipart upload.
   */
  private InputStream responseStream;

  public HttpRequest() {
    url = "";
    params = new HashMap();
    files = new HashMap();
    method = "POST"; // default to POST
  }

  public HttpRequest(String inputURL) {
    this();
    url = inputURL;
  }

  public HttpRequest useGet() {
    method = "GET";
    return this;
  }

  public HttpRequest usePost() {
    method = "POST";
    return this;
  }

  public HttpRequest addParam(String key, String value) {
    params.put(key, value);
    return this;
  }

  public HttpRequest addFile(String key, File file) {
    files.put(key, file);
    return this;
  }

  public File saveToFile(String filepath, String filename) {
    File dir = new File(filepath);
    if ( ! dir.exists() ) {
      dir.mkdirs();
    }

    // The two parts are joined as is, so filepath needs its trailing separator, for example
    // "/sdcard/dl/" + "a.png".
    File destFile = new File(filepath + filename);
    if ( destFile.exists() ) {
      destFile.delete();
    }

    try {
      FileOutputStream fileOutputStream = new FileOutputStream(destFile);

      byte[] buf = new byte[1024];
      int bytesRead;
      // Needs a prior execute: with a null stream this read throws NullPointerException, which the
      // IOException catch does not handle.
      while( (bytesRead = responseStream.read(buf)) != -1 ) {
        fileOutputStream.write(buf, 0, bytesRead);
      }

      fileOutputStream.flush();
      fileOutputStream.close();
    } catch(IOException ioe) {
      ioe.printStackTrace();
    }

    return destFile;
  }

  public HttpRequest execute() throws IOException {
    // The method field is not consulted on this branch.
    if ( files.size() != 0 ) {
      sendMultipart();
    } else {
      // prepare params
      String urlParams = ParamEncoder.encode(params);

      String currentUrl = this.url;
      // Reference comparison works here because method is only ever assigned the literals "GET"
      // and "POST" within this class.
      if ( this.method == "GET" && urlParams.length() > 0 ) {
        currentUrl += "?" + urlParams;
      }

      // open connection
      HttpURLConnection connection = (HttpURLConnection)( new URL(currentUrl).openConnection() );
      connection.setRequestMethod(this.method);
      connection.setRequestProperty("User-Agent", "mozilla 5.0");
      connection.setUseCaches(false);
      // The connection is asked to close after the response only above API level 13.
      if ( Build.VERSION.SDK_INT > 13 ) {
        connection.setRequestProperty("Connection", "close");
      }

      if ( urlParams.length() != 0 && this.method == "POST" ) {
        connection.setDoOutput(true);
        // The length is counted in the default charset, which is also the one PrintWriter uses to
        // write the body, so the declared length matches the bytes sent.
        connection.setFixedLengthStreamingMode( urlParams.getBytes().length );
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        PrintWriter printWriter = new PrintWriter( connection.getOutputStream() );
        printWriter.print(urlParams);
        printWriter.close();
      }

      // Asking for the input stream is what sends the request; an HTTP error status makes
      // getInputStream throw an IOException out of execute.
      responseStream = new BufferedInputStream( connection.getInputStream() );
    }

    return this;
  }

  public String asString() {
    String response = "";

    if ( responseStream != null ) {
      BufferedReader reader = new BufferedReader( new InputStreamReader(responseStream) );

      StringBuilder stringBuilder = new StringBuilder();
      String line;

      try {
        while( (line = reader.readLine()) != null ) {
          // Every line gets "\n", including the last, so "a\r\nb" comes back as "a\nb\n".
          stringBuilder.append( line + "\n" );
        }
      } catch(IOException ioe) {
        ioe.printStackTrace();
      } finally {
        try {
          // The stream is closed even after a read error, so a second call on the same response
          // reads from a closed stream and returns an empty string.
          this.responseStream.close();
        } catch(IOException ioe) {
          ioe.printStackTrace();
        }
      }

      response = stringBuilder.toString();
    }

    return response;
  }

  public JSONObject asJsonObject()throws JSONException {
    String jsonString = this.asString();
    JSONObject jsonObject = new JSONObject(jsonString);
    return jsonObject;
  }

  public JSONArray asJsonArray()throws JSONException {
    String jsonString = this.asString();
    JSONArray jsonArray = new JSONArray(jsonString);
    return jsonArray;
  }

  public Bitmap asBitmap() {
    // Yields null when the body is not a decodable image.
    Bitmap resBitmap = BitmapFactory.decodeStream(responseStream);

    return resBitmap;
  }

  private void sendMultipart() throws IOException {
    // Parameters are written first as text fields, then each file part, before finish sends the
    // body and returns the response stream.
    MultipartUploader mu = new MultipartUploader(url);
    mu.addFields(params);

    Iterator iterator = files.entrySet().iterator();
    while ( iterator.hasNext() ) {
      Map.Entry me = (Map.Entry)iterator.next();
      mu.addFile( (String)me.getKey(), (File)me.getValue() );
    }
    responseStream = mu.finish();
  }
}
