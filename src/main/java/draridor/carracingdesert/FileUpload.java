/*
 * Posts a bitmap as PNG bytes to the server's ucarracing endpoint, tagged with
 * MainActivity.device_id, as soon as a FileUpload is constructed. The reply is read line by line,
 * and a line equal to DONE after trimming makes the game open the same URL. The whole exchange
 * runs on the calling thread, including a one-second pause, and failures are only logged.
 */
package draridor.carracingdesert;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUpload {

    GameSurface game;
    // the game's server: a setting, so that a run or a test can point it at this machine
    String server = System.getProperty("carracingdesert.server", "https://www.carracing.example");

    public FileUpload(GameSurface g, Bitmap bm) {
        game = g;
        try {
            executeMultipartPost(bm);
        } catch (Exception e) {
            Log.d("FUP", e.toString());
        }
    }

    public void executeMultipartPost(Bitmap bm) throws Exception {
        try {
            Log.d("UPLOAD", "executeMultipartPost");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 90, bos);
            byte[] data = bos.toByteArray();
            HttpURLConnection httpUrlConnection = null;
            URL url = new URL(server + "/ucarracing/index.php?u=" + MainActivity.device_id);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            Log.d("UPLOAD", "HttpURLConnection");
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            OutputStream os = httpUrlConnection.getOutputStream();
            Thread.sleep(1000);
            Log.d("UPLOAD", "start write");
            // Each byte is a separate write, and the reply is only read once all are written.
            for (int i = 0, len = data.length; i < len; i++) {
                os.write(data[i]);
            }
            Log.d("UPLOAD", "end write");
            BufferedReader in = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            String s = null;
            while ((s = in.readLine()) != null) {
                Log.d("UPLOAD", "read " + s);
                if (s.trim().equals("DONE")) {
                    game.startURLActivity(server + "/ucarracing/index.php?u=" + MainActivity.device_id);
                }
            }
            os.close();
            in.close();
            bos.close();
        } catch (Exception e) {
            Log.d("UPLOAD", e.toString());
        }
    }

}
