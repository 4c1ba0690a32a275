/*
 * Writes a multipart/form-data body straight to a URLConnection. Each addField, addFile or
 * addStream call appends one part, and finish writes the closing boundary and returns the server's
 * response. Parts go out in call order with no buffering, so all parts must be added before
 * finish. The output stream opens lazily on the first write, after the constructor has set the
 * headers.
 */
package com.utils.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MultipartUploader {
  private static Random random = new Random();
  String boundary;
  URLConnection connection;
  OutputStream outputStream = null;
  Map parts = new HashMap();

  public MultipartUploader(URL url) throws IOException {
    this( url.openConnection() );
  }

  public MultipartUploader(String inputURL) throws IOException {
    this( new URL(inputURL) );
  }

  public MultipartUploader(URLConnection inputConnection) {
    // Three base-36 random longs make a boundary that is very unlikely to appear inside a file's
    // bytes.
    boundary = "---------------------------" + randomToken() + randomToken() + randomToken();
    connection = inputConnection;
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
  }

  private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buf = new byte[ 500000 ];
    int numRead = 0;
    int total = 0;
    synchronized ( inputStream ) {
      // Loops until read reports end of stream with -1; a zero-byte read writes nothing and the
      // loop continues.
      while ( (numRead = inputStream.read(buf, 0, buf.length)) >= 0 ) {
        outputStream.write(buf, 0, numRead);
        total += numRead;
      }
    }
    outputStream.flush();
  }

  /**
   * For boundary B this yields "--B\r\nContent-Disposition: form-data; name=\"n\"\r\n\r\nv\r\n".
   * The leading newline in writeFieldHeader ends the boundary line, and the two newlines end the
   * header and add the blank line.
   */
  public void addField(String name, String value) throws IOException {
    writeBoundary();
    writeFieldHeader(name);
    writeNewline();
    writeNewline();
    writeLine(value);
  }
  
  /**
   * The value must be non-null, since anything that is not a File is sent through toString.
   */
  public void addValue(String name, Object value) throws IOException {
    if ( value instanceof File ) {
      addFile( name, (File)value );
    } else {
      addField( name, value.toString() );
    }
  }

  public void addFields(Map dataParams) throws IOException {
    if ( dataParams != null ) {
      Iterator dataParamsIter = dataParams.entrySet().iterator();
      while ( dataParamsIter.hasNext() ) {
        Map.Entry pairs = (Map.Entry)dataParamsIter.next();
        String key = pairs.getKey().toString();
        Object value = pairs.getValue();
        
        addValue( key, value );
      }
    }
  }

  public void addFile(String name, File file) throws IOException {
    // The whole path, not just the last name, goes into the filename attribute.
    String filename = file.getPath();
    InputStream inputStream = new FileInputStream(file);
    
    try {
      addStream( name, filename, inputStream );
    } finally {
      // The file is closed even if writing the part fails.
      inputStream.close();
    }
  }
  
  public void addStream(String name, String filename, InputStream inputStream) throws IOException {
    writeBoundary();
    writeFieldHeader(name);
    writeString("; filename=\"");
    writeString(filename);
    writeChar('"');
    writeNewline();

    writeString("Content-Type: ");
    // The type is guessed from the file extension, for example "a.png" gives image/png; unknown
    // extensions fall back to the generic binary type.
    String type = URLConnection.guessContentTypeFromName(filename);
    if ( type == null ) {
      type = "application/octet-stream";
    }
    writeLine(type);
    writeNewline();

    copyStream(inputStream, outputStream);
    writeNewline();
  }

  public InputStream finish() throws IOException {
    writeBoundary();
    // Written right after the boundary, this forms the closing "--B--" line; closing the output
    // ends the body before the response is requested.
    writeLine("--");
    outputStream.close();
    return connection.getInputStream();
  }

  private void writeFieldHeader(String name) throws IOException {
    writeNewline();
    writeString("Content-Disposition: form-data; name=\"");
    writeString(name);
    writeChar('"');
  }

  private void writeBoundary() throws IOException {
    writeString("--");
    writeString(boundary);
  }

  protected void openStream() throws IOException {
    // The stream is opened on the first write because getOutputStream commits the connection,
    // after which request headers can no longer change.
    if ( outputStream == null ) {
      outputStream = connection.getOutputStream();
    }
  }
  
  protected void writeChar(char arg) throws IOException {
    openStream();
    outputStream.write(arg);
  }

  protected void writeString(String arg) throws IOException {
    openStream();
    // Encoded in the platform default charset.
    outputStream.write(arg.getBytes());
  }

  protected void writeNewline() throws IOException {
    openStream();
    writeString("\r\n");
  }

  protected void writeLine(String arg) throws IOException {
    openStream();
    writeString(arg);
    writeNewline();
  }

  protected static String randomToken() {
    return Long.toString( random.nextLong(), 36 );
  }
}
