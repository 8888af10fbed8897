package com.renvivex.core.util.net.error;

/**
 * Thrown by a request's getHeaders when its credentials can't be had.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
}
