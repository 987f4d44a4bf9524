// Stand-in for the UMP FormError: why a consent form could not be loaded or shown (the stand-in
// form never fails, so none is ever made).
package com.google.android.ump;

public class FormError {
}
