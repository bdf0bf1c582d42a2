/*
 * An IOException with a fixed message, thrown when an upload exceeds its maximum size.
 */
package com.obnelia.launcher.webupload

import java.io.IOException

class WebUploadTooLargeException : IOException("upload exceeds maximum size")
