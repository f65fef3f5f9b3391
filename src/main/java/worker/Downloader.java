/*
 * Decodes the Base64 text after "base64," in dlUrl and overwrites saveFile with the bytes. Any
 * exception is printed and swallowed, so callers get no failure signal.
 */
package worker;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Downloader {
    public static void DownloadFile(String dlUrl,File saveFile) {
        try {
            String[] base64Value =dlUrl.split("base64,");
            byte[] imageBytes = Base64.decode(base64Value[1], Base64.DEFAULT);
            FileOutputStream myFileOutPutStream=new FileOutputStream(saveFile);
            InputStream myFileInputStream = new ByteArrayInputStream(imageBytes);

            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // A ByteArrayInputStream returns -1 at the end and never 0 for a non-empty buffer, so
            // a test for > 0 ends the loop.
            while ((bytesRead = myFileInputStream.read(buffer)) > 0) {
                myFileOutPutStream.write(buffer, 0, bytesRead);
            }
            myFileOutPutStream.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
