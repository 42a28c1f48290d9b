package com.welmerex.mos.connect;

import java.io.File;
import java.util.Map;

/**
 * A MOS call that carries files: DefaultFhClient posts it as multipart form data, each file a
 * part under its name, next to the text parameters.
 */
public interface FhUploadRequest<T extends FhContactResponse> extends FhContactRequest<T> {

	public Map<String, File> getFileParams();
}
