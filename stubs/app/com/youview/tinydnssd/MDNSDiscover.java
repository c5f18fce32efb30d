// Stand-in for TinyDNSSD (com.youview:tinydnssd, MIT licence), not served by Maven Central:
// only the result types of com.youview.tinydnssd.MDNSDiscover that the app reads.
package com.youview.tinydnssd;

import java.util.Map;

public class MDNSDiscover {

    public static class Record {
        /** Fully-qualified domain name of the record. */
        public String fqdn;
    }

    /** DNS A record. */
    public static class A extends Record {
        /** The IPv4 address in dot-decimal notation. */
        public String ipaddr;
    }

    /** DNS SRV record. */
    public static class SRV extends Record {
    }

    /** DNS TXT record. */
    public static class TXT extends Record {
        /** The TXT record's key-value pairs. */
        public Map<String, String> dict;
    }

    /** The A, SRV and TXT records of one service; a field is null when that record is missing. */
    public static class Result {
        public A a;
        public SRV srv;
        public TXT txt;
    }
}
