/*
 * Downloads a list of image files into app-private storage on a background thread and reports each
 * saved name to a Handler. Story mode saves into a folder for one story; otherwise each entry also
 * carries its own story id and the file goes into a shared root folder. A failed file is logged
 * and skipped, and the loop goes on. applicationContext, handler and storyDownload must be set
 * before execute.
 */
package com.torletec.storyboard.utilites;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class AsynDownloader extends AsyncTask<String, String, String> {

	public Context applicationContext;
	public Handler handler;
	/**
	 * Boxed Boolean; leaving it null makes the first if throw on unboxing.
	 */
	public Boolean storyDownload;
	public int storyID;

	@Override
	protected String doInBackground(String... params) {

		File rootDir;
		if (storyDownload)
			rootDir = applicationContext.getDir(
					String.format("Story_%d", storyID),
					Context.MODE_PRIVATE);
		else
			rootDir = applicationContext.getDir("root",
					Context.MODE_PRIVATE);

		for (String f : params) {

			String imageName = f;
			String imageURL;
			
			// Story downloads pass plain names; others pass "name,storyID"
			if (storyDownload)
				imageURL = getStoryImageURL(f);
			else {
				// Each entry must contain a comma: "b.png,12" downloads story 12's b.png and saves
				// it as b.png in root.
				String[] nameAndStoryID = f.split(",");
				imageURL = getStoryImageURL(nameAndStoryID[0], nameAndStoryID[1]);
				imageName = nameAndStoryID[0];
			}

			try {
				File imageSavePath = new File(rootDir, imageName);
				// Names that resolve outside rootDir are skipped without download or progress, for
				// example "../x".
				if (!isInsideDir(rootDir, imageSavePath))
					continue;
				downloadFile(imageURL, imageSavePath);
				// Only reached when downloadFile finishes, so progress lists successful files
				// only.
				this.publishProgress(imageName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The result is always null; callers learn outcomes only through handler messages.
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Message what is 1 and obj is the saved file name; this runs on the UI thread.
		Message msg = this.handler.obtainMessage(1, values[0]);
		this.handler.sendMessage(msg);

		super.onProgressUpdate(values);
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling such as "rootX" from matching the prefix "root".
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * With storyID 7 and "a.jpg" this gives base/images/clientID/7/a.jpg.
	 */
	private String getStoryImageURL(String imageName) {
		return String.format("%s/images/%s/%d/%s",
				AsynWebService.baseURLString, AsynWebService.clientID,
				storyID, imageName);
	}

	public String getStoryImageURL(String imageName, String storyID) {
		return String.format("%s/images/%s/%s/%s",
				AsynWebService.baseURLString, AsynWebService.clientID,
				storyID, imageName);
	}
	
	public String getImageURL(String image) {
		return String.format("%s/images/%s/%s",
				AsynWebService.baseURLString, AsynWebService.clientID, image);
	}

	public void downloadFile(String urlString, File file)
			throws MalformedURLException, IOException {

		// The whole body is held in memory before writing; the buffer starts at 512 bytes and
		// grows.
		ByteArrayBuffer baf = new ByteArrayBuffer(512);
		try (InputStream is = (InputStream) new URL(urlString).getContent();
				BufferedInputStream bis = new BufferedInputStream(is)) {
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		}

		// The file is opened only after the full read, so a failed download does not create or
		// truncate it.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(baf.toByteArray());
		}
	}

}
