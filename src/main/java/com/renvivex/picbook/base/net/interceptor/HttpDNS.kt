package com.renvivex.picbook.base.net.interceptor

import okhttp3.Dns
import java.net.InetAddress

/**
 * Resolves the API host to a fixed address; every other host goes through the system DNS.
 */
class HttpDNS : Dns {

    private val systemDNS = Dns.SYSTEM

    override fun lookup(hostname: String): List<InetAddress> {
        // The suffix match ignores case, so every matching host skips system DNS and gets the
        // fixed address.
        return if (hostname.isNotBlank() && hostname.endsWith("books.example", true)) {
            InetAddress.getAllByName("203.0.113.10").asList()
        } else {
            systemDNS.lookup(hostname)
        }
    }

}
