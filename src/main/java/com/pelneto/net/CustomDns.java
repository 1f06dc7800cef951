/*
 * Resolves host names for OkHttp through the dnsjava library instead of the platform resolver. On
 * the first lookup it replaces dnsjava's process-wide default resolver with one that combines
 * fixed public DNS servers and, when it can be obtained, the previous default; later lookups reuse
 * that resolver. If building the resolvers throws, the flag stays false and setup is tried again
 * on the next lookup.
 */
package com.pelneto.net;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

public class CustomDns implements Dns {
    private boolean initialized = false;

    private void initResolvers() {
        if (initialized) return;
        Resolver defaultResolver = null;
        try {
            try {
                defaultResolver = Lookup.getDefaultResolver();
            } catch (Exception e) {
                // When no default resolver can be obtained, the else branch below combines only
                // the three fixed servers.
                Log.w("DNS", "Exception");
            }

            SimpleResolver google = new SimpleResolver("8.8.8.8");
            SimpleResolver google2 = new SimpleResolver("8.8.4.4");
            SimpleResolver amazon = new SimpleResolver("205.251.198.30");

            if (defaultResolver != null) {

                ExtendedResolver resolver = new ExtendedResolver(new Resolver[]{
                        google, google2, defaultResolver, amazon
                });
                Lookup.setDefaultResolver(resolver);
            } else {
                ExtendedResolver resolver = new ExtendedResolver(new Resolver[]{
                        google, google2, amazon
                });
                Lookup.setDefaultResolver(resolver);
            }
            initialized = true;
        } catch (UnknownHostException e) {
            Log.w("DNS", "Couldn't initialize custom resolvers");
        }
    }

    @Override public List<InetAddress> lookup(String s) throws UnknownHostException {
        initResolvers();
        try {
            // Returns every address dnsjava finds for the name as a fixed-size list; a name that
            // does not resolve raises UnknownHostException to OkHttp.
            InetAddress[] addresses = Address.getAllByName(s);
            return Arrays.asList(addresses);
        } catch (UnknownHostException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }
}
