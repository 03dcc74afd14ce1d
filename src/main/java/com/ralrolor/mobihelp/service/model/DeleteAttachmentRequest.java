/*
 * Carries the Uri of a file to delete; MobihelpService deletes it only when the file sits directly
 * in the attachments folder. The Uri is written into the Parcel as a nested Parcelable.
 */
package com.ralrolor.mobihelp.service.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for the local copy of a picked attachment to be deleted.
 */
public class DeleteAttachmentRequest implements SerializableModel {

	private Uri attachment;

	public DeleteAttachmentRequest() {
	}

	public DeleteAttachmentRequest(Parcel in) {
		// Uri's class loader is passed so the nested Parcelable can be rebuilt.
		setAttachment((Uri) in.readParcelable(Uri.class.getClassLoader()));
	}

	public Uri getAttachment() {
		return attachment;
	}

	public void setAttachment(Uri attachment) {
		this.attachment = attachment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags are passed through to the nested Uri.
		dest.writeParcelable(getAttachment(), flags);
	}

	public static final Parcelable.Creator<DeleteAttachmentRequest> CREATOR = new Parcelable.Creator<DeleteAttachmentRequest>() {
		@Override
		public DeleteAttachmentRequest createFromParcel(Parcel in) {
			return new DeleteAttachmentRequest(in);
		}

		@Override
		public DeleteAttachmentRequest[] newArray(int size) {
			return new DeleteAttachmentRequest[size];
		}
	};
}
