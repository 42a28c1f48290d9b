package com.welmerex.rtc.service.store;

/**
 * Transfer state of one document: bytes moved so far and the last upload/download result
 * (0 while none is known).
 */
public class DocumentTransferStatus {
	public String docId;
	public long totalBytes;
	public long transferredBytes;
	public int uploadResult;
	public int downloadResult;
}
