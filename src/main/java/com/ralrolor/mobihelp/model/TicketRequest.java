/*
 * Plain holder that TicketDatabase turns into an interactions row, one field per column, with
 * booleans stored as 1 or 0.
 */
package com.ralrolor.mobihelp.model;

/**
 * One interaction of a ticket as stored locally: a user's reply or an answer from the helpdesk.
 */
public class TicketRequest {

	private String ticketId;
	/**
	 * The helpdesk's id for the interaction; saveInteraction matches stored rows on it, and
	 * markSynced fills it in after a reply is sent.
	 */
	private String remoteId;
	private String body;
	private String createdAt;
	/**
	 * True shows as "You" in the conversation, false as "Support".
	 */
	private boolean userCreated;
	private boolean local;
	/**
	 * False adds " · sending" to the row's info.
	 */
	private boolean synced;
	/**
	 * Fetched interactions get "2" when user-created and "1" otherwise.
	 */
	private String interactionType;
	/**
	 * null means no attachment; a fetched interaction with an empty field gets null.
	 */
	private String attachmentPath;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isUserCreated() {
		return userCreated;
	}

	public void setUserCreated(boolean userCreated) {
		this.userCreated = userCreated;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public String getInteractionType() {
		return interactionType;
	}

	public void setInteractionType(String interactionType) {
		this.interactionType = interactionType;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}
}
