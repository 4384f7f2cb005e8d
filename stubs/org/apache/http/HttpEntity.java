// Stand-in for the platform's legacy Apache HTTP interface HttpEntity, which the host's android-all lacks.
// Volley's BaseHttpStack names it in its deprecated performRequest; the JVM's verifier loads it
// when HurlStack is loaded, though Volley's HurlStack path never calls it.
package org.apache.http;

public interface HttpEntity {
}
