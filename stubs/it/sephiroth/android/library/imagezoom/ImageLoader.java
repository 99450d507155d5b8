/*
 * Stand-in for ImageLoader of the it.sephiroth imagezoom library (the served releases lack this
 * member), written from its callers in this app: decodes the image at a URI scaled down to fit.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

	/** The image at uri, scaled down to fit maxWidth by maxHeight; IOException when unreadable. */
	public static Bitmap loadFromUri(Context context, String uri, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new IOException("Not an image: " + uri);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				&& options.outHeight / (options.inSampleSize * 2) >= maxHeight)
			options.inSampleSize *= 2;
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null)
			throw new IOException("Not an image: " + uri);
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	private static Bitmap decode(Context context, String uri, BitmapFactory.Options options) throws IOException {
		Uri parsed = Uri.parse(uri);
		InputStream in = "file".equals(parsed.getScheme()) ? new FileInputStream(parsed.getPath())
				: context.getContentResolver().openInputStream(parsed);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
