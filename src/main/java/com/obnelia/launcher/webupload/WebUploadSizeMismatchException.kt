package com.obnelia.launcher.webupload

import java.io.IOException

/** Thrown when the uploaded size does not match the declared size. */
class WebUploadSizeMismatchException : IOException("upload size does not match declaration")
