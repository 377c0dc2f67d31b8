/*
 * Demonstrates an in-memory GZIP round trip of a repetitive string, printing the lengths and
 * contents before and after. compress encodes the string as UTF-8 and gzips it. decompress
 * reverses both steps. Each prints the stack trace and returns null on any failure, so callers get
 * null rather than an exception. main also decompresses the bytes after passing them through a
 * String in the default charset, to show what that conversion does to the data.
 */
package at.grid.tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TestCompress {

	private void deflate(String x) {
		Deflater d = new Deflater();
		d.deflate(x.getBytes());
	}
	
    private static byte[] compress(String s) { 
         byte[] result = null;
         try {
              byte[] bytesUTF8 = s.getBytes("UTF-8");
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              GZIPOutputStream zipOut = new GZIPOutputStream(baos);
              zipOut.write(bytesUTF8);
              // Closing the GZIP stream writes its trailer into baos. Reading the array before
              // this would give an incomplete stream.
              zipOut.close();
              result = baos.toByteArray();
         } catch (Exception e) {
              e.printStackTrace();
         } 
         return result;
    }     

    private static String decompress(byte[] compressedBytes) {
         String result = null;
         try {    
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              GZIPInputStream zipIn = new GZIPInputStream(new ByteArrayInputStream(compressedBytes));
              byte[] buffer = new byte[1024];
              int bytesRead;
              // Copies up to 1024 bytes at a time until read returns -1 at the end of the stream.
              while ((bytesRead = zipIn.read(buffer)) != -1) {
                   baos.write(buffer, 0, bytesRead);
              }
              // Decoding the whole buffer at once keeps a multi-byte UTF-8 character intact even
              // when it spans two 1024-byte reads.
              result = new String(baos.toByteArray(), "UTF-8");
         } catch (Exception e) {
              e.printStackTrace();
         } 
         return result;
    }

	public static void main(String[] args) {
		// The text is repeated three times so the compressor has repeated content to shorten.
		String s = "<xml><code>"
				+"Dies ist ein sehr langer String, der sich hin und wieder wiederholt. Wiederholt widerholt!"
				+"Dies ist ein sehr langer String, der sich hin und wieder wiederholt. Wiederholt widerholt!"
				+"Dies ist ein sehr langer String, der sich hin und wieder wiederholt. Wiederholt widerholt!"
				+"</code></xml>";
		System.out.println(s);
		System.out.println(s.length());
		byte[] b = compress(s);
		System.out.println(b.length);
		System.out.println(new String(b));
		String s2 = decompress(b);
		System.out.println(s2.length());
		System.out.println(s2);
		String s3 = decompress(new String(b).getBytes());
		System.out.println(s3);
	}

}
