/*
 * Starts the system gallery picker or the camera for a result, keeping the output path, size and
 * callback id in static fields. Pati.onActivityResult hands the answer back here, where the
 * picture is decoded, cropped to the middle, scaled to the asked size, written as PNG or JPEG and
 * reported. A second start before the answer arrives overwrites the stored target and callback, so
 * one request at a time is served.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * A picture from the gallery or the camera, cropped to the size the game asks for and written to
 * its path. The native callback id gets the result, or the failure, and is then released.
 */
public class Photo {
	/**
	 * These codes separate Photo's answers from the other activity results that reach it through
	 * Pati.onActivityResult.
	 */
	static final int REQUEST_GALLERY = 90101;
	static final int REQUEST_CAMERA = 90102;

	private static String outPath;
	private static int outWidth, outHeight;
	private static int callback;
	private static File shot;

	public static void selectPhoto(String outFilePath, int width, int height, int callback) {
		start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY, outFilePath, width, height, callback);
	}

	public static void takePhoto(String outFilePath, int width, int height, int callback) {
		// The camera writes to one fixed cache file, which each new shot overwrites.
		shot = new File(Pati.getInstance().getContext().getCacheDir(), "photo_shot.jpg");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(shot));
		start(camera, REQUEST_CAMERA, outFilePath, width, height, callback);
	}

	private static void start(Intent intent, int requestCode, String outFilePath, int width, int height, int callbackId) {
		outPath = outFilePath;
		outWidth = width;
		outHeight = height;
		callback = callbackId;
		((Activity) Pati.getInstance().getContext()).startActivityForResult(intent, requestCode);
	}

	/** Takes the gallery's or the camera's answer; other request codes are not Photo's. */
	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)
			return;
		// A cancel or any other non-OK result gives -709. The callback id is still released below.
		if (resultCode != Activity.RESULT_OK) {
			NativeSupport.CallNativeFailure(callback, -709, "user canceled", null);
		} else {
			Uri picture = requestCode == REQUEST_GALLERY ? data.getData() : Uri.fromFile(shot);
			try {
				InputStream in = Pati.getInstance().getContext().getContentResolver().openInputStream(picture);
				Bitmap source = BitmapFactory.decodeStream(in);
				in.close();
				if (source == null)
					throw new IOException("not a picture");
				FileOutputStream out = new FileOutputStream(outPath);
				// A path ending in ".png" is written as PNG, any other path as JPEG at quality 90.
				crop(source, outWidth, outHeight).compress(outPath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				NativeSupport.CallNativeTS(callback, new JSONObject().put("path", outPath).put("width", outWidth).put("height", outHeight).toString());
			} catch (Exception e) {
				Utility.printStackTrace(e);
				NativeSupport.CallNativeFailure(callback, -711, "wrong image", null);
			}
		}
		// The id is released after either outcome, so each callback answers once.
		NativeSupport.UnregisterNativeCallbackTS(callback);
	}

	/** Scales the picture to cover width x height and keeps its middle. */
	static Bitmap crop(Bitmap source, int width, int height) {
		// Example: a 400x300 source and a 100x100 target give scale max(0.25, 0.333) = 0.333 and a
		// 300x300 crop starting at x 50, y 0, which is then scaled to 100x100.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
		int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
		Bitmap middle = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(middle, width, height, true);
	}
}
