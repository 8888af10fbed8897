package com.evrebex.util.net.error;

/**
 * Thrown by a request that cannot build its headers or body: Volley's AuthFailureError.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
}
