package ceres.mylib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

public class WebUtil {
	/**
	 * HTTP GET that returns the body as text; throws when the request fails. Android refuses the
	 * network on the main thread, so the request runs on a thread of its own and this waits for it.
	 */
	public static String getStringWeb(String url,String encoding) throws Exception {
		FutureTask<String> task = new FutureTask<String>(() -> {
			HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
			try(InputStream in = con.getInputStream()){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				for(int n;(n = in.read(buf)) > 0;) out.write(buf, 0, n);
				return out.toString(encoding);
			}finally{
				con.disconnect();
			}
		});
		new Thread(task).start();
		return task.get();
	}
}
