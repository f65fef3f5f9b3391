/*
 * Runnable that takes a data-URL-style string, decodes the Base64 text after the "base64," marker,
 * and writes the bytes to a fixed file name in the external storage root. The file is opened only
 * when external storage reports MEDIA_MOUNTED. Any exception is printed and ends the run, and the
 * finally block closes whichever streams were opened.
 */
package worker;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownLoadThread implements Runnable {

    private String dlUrl;
    public DownLoadThread(String url) {
        dlUrl=url;
    }

    @Override
    public void run() {
        InputStream myFileInputStream = null;
        FileOutputStream myFileOutPutStream=null;
        try {
            // Input such as "data:x;base64,<payload>" splits into two parts, and index 1 is the
            // payload. Without the marker the index is out of range and the catch below handles
            // it.
            String[] base64Value =dlUrl.split("base64,");
            byte[] imageBytes = Base64.decode(base64Value[1], Base64.DEFAULT);
            myFileInputStream = new ByteArrayInputStream(imageBytes);
            if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){     //sd卡，如果有sd卡
                File sdFile=android.os.Environment.getExternalStorageDirectory();        //得到文件
                File myFile=new File(sdFile,"csdn_client.apk");
                myFileOutPutStream=new FileOutputStream(myFile);
            }
            byte []buf=new byte[1024];
            int len=-1;
            while((len=myFileInputStream.read(buf))!=-1){
                myFileOutPutStream.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if(myFileInputStream!=null){
                    myFileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(myFileOutPutStream==null){
                return;
            }else{
                try {
                    myFileOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } //关闭输出流
            }
        }
    }
}
