/*
 * Sends a string as a UTF-8 POST body to a URL and returns the response body as one string. It
 * returns null when the status is not 200 or when any step throws.
 */
package cneb.app.view.kepu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLkepu
{

    /**
     * The connect timeout is 5000 ms. Lines of the response are joined with no separator, because
     * readLine strips line ends, so a body of "a\nb" comes back as "ab".
     */
    public static String httpClientStream(String data, String path)
    {
        BufferedWriter bw = null;
        try
        {
            URL url = new URL(path);
            HttpURLConnection huc = (HttpURLConnection)url.openConnection();
            huc.setRequestMethod("POST");
            huc.setRequestProperty("Charset", "UTF-8");
            huc.setDoOutput(true);
            huc.setUseCaches(false);
            huc.setConnectTimeout(5000);
            huc.connect();
            bw = new BufferedWriter(new OutputStreamWriter(huc.getOutputStream(), "UTF-8"));
            bw.write(data);
            bw.flush();
            // The finally block closes the writer again, which covers the case where the write
            // throws before this line is reached.
            bw.close();
            // Only exactly 200 counts as success. Any other code, including other 2xx codes, falls
            // through to the null return at the end.
            if (200 == huc.getResponseCode())
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream(), "utf-8"));
                StringBuilder content = new StringBuilder();
                String temp;
                while ((temp = reader.readLine()) != null)
                {
                    content.append(temp);
                }
                reader.close();
                return content.toString();
            }
        }
        catch (Exception e)
        {
            // A bad URL, a timeout or an I/O failure gives the same null as a non-200 status, so
            // callers cannot tell these cases apart.
            return null;
        } finally
        {
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }
}
