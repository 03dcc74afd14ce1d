/*
 * Lets the user pick an image, copies it into the folder that Utils.attachmentsDir names, and
 * records the copy's path on a MessageRequest. Previews decode straight from the picked uri
 * without copying.
 */
package com.ralrolor.mobihelp.util.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.ralrolor.mobihelp.service.model.MessageRequest;
import com.ralrolor.mobihelp.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AttachmentIntents {

	private AttachmentIntents() {
	}

	public static Intent createPickerIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return Intent.createChooser(intent, null);
	}

	/**
	 * Copies the picked content into Mobihelp's attachments folder; null when it can't be read.
	 */
	public static File copy(Context context, Uri uri) {
		File dir = Utils.attachmentsDir(context);
		dir.mkdirs();
		// The time prefix keeps repeated picks apart. For example, a uri ending in 42 picked at
		// millisecond 1000 becomes 1000_42.
		File file = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns no bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException | RuntimeException e) {
			// Any failure, including a runtime exception from the resolver, deletes the partly
			// written file before null is returned.
			file.delete();
			return null;
		}
	}

	/**
	 * Shows the picture at the uri in the view, or nothing when it can't be read.
	 */
	public static void showPreview(ImageView view, Uri uri) {
		try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
			view.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException | RuntimeException e) {
			view.setImageDrawable(null);
		}
	}

	public static void attachToRequest(Context context, MessageRequest request, Uri attachment) {
		// A null uri or a failed copy leaves the request's attachment path unchanged.
		File file = attachment == null ? null : copy(context, attachment);
		if (file != null) {
			request.setAttachmentPath(file.getPath());
		}
	}
}
