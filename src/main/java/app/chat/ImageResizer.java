package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales a picture file to fit width x height (keeping its proportions; smaller pictures stay as
 * they are) and writes it as a JPEG to the destination path, then tells the callback.
 */
public class ImageResizer {
	final Context context;

	public ImageResizer(Context context) {
		this.context = context;
	}

	/** The callback hears the destination path once the file is written. */
	public void resizeImage(float width, float height, String sourcePath, String fileName, String destinationPath,
			StringResultCallback callback) {
		if (resize(width, height, sourcePath, destinationPath) != null)
			callback.onResult(destinationPath);
	}

	public void resizeImage(float width, float height, String sourcePath, String fileName, String destinationPath,
			ResizeTaskCallback callback) {
		Bitmap bitmap = resize(width, height, sourcePath, destinationPath);
		callback.onResizeCompleted(bitmap, bitmap != null);
	}

	Bitmap resize(float width, float height, String sourcePath, String destinationPath) {
		try {
			Bitmap source = BitmapFactory.decodeFile(sourcePath);
			if (source == null)
				return null;
			float scale = Math.min(1f, Math.min(width / source.getWidth(), height / source.getHeight()));
			Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
					Math.max(1, Math.round(source.getHeight() * scale)), true);
			File out = new File(destinationPath);
			if (out.getParentFile() != null)
				out.getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(out);
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			} finally {
				stream.close();
			}
			return scaled;
		} catch (Exception e) {
			return null;
		}
	}
}
