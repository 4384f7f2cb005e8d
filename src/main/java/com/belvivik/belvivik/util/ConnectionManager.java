/*
 * Handles HTTP and HTTPS access to remote files for a Context. It downloads a file to disk with up
 * to five attempts, checks whether a remote copy differs from a local one, and compares two
 * mirrors against a local file's timestamp. It also reports the device's connectivity. The HTTPS
 * paths build a TLS context whose trust store holds only the single certificate read from a string
 * resource. Each network method opens its own connection, disconnects it in a finally block and
 * catches and logs exceptions raised inside its request loop. Failure is reported through the
 * return value or by leaving the target file unwritten.
 */
package com.belvivik.belvivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.util.state.StateHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Connection manager utils for http connection
 *
 */
public class  ConnectionManager {

    /**
     * Read for the certificate string resource and for the connectivity and telephony system
     * services; it is the only state the methods share.
     */
    private Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Requests both the primary and alternate URLs and returns a StateHolder whose value and
     * enabled flag tell which source, if any, is newer than rssFile. Example: both reply 200 with
     * Last-Modified later than rssFile, so the alternate is checked first and the result is "12"
     * with enabled false. If neither reply is 200, the thrown exception is caught below and the
     * "00" result comes back with its enabled flag untouched.
     */
    public StateHolder fetchWithFallback(final String  urlPrimary, final String urlAlt, File rssFile)
    {

        final StateHolder result = new StateHolder();
        HttpsURLConnection conn = null;
        HttpsURLConnection altConn = null;
            boolean done = false;
            int retries = 1;
        // Default returned on every failure path, since the catch block leaves result as it is.
        result.setValue("00");

            Log.d ( "Belvivik-CManager", String.format ( "Scarico 1: %s Scarico 2: %s",urlPrimary, urlAlt ) );
            // With retries starting at 1 the body runs once; an exception ends the loop and the
            // default result is returned.
            while ( !done && retries > 0) {


                // Load CAs from an InputStream
                // (could be from a resource or ByteArrayInputStream or ...)
                CertificateFactory cf = null;
                try {
                    InputStream caInput;
                    cf = CertificateFactory.getInstance ( "X.509" );

                    // PEM text is plain ASCII, so getBytes with the platform charset yields the
                    // bytes the certificate factory expects.
                    caInput = new BufferedInputStream ( new ByteArrayInputStream (context.getResources ().getString ( R.string.certificate_fnmoc).getBytes () ));

                    Certificate ca;
                    try {

                        // Throws CertificateException if the resource does not parse, which ends
                        // the attempt before any connection is opened.
                        ca = cf.generateCertificate ( caInput );
                        System.out.println ( "ca=" + ( ( X509Certificate ) ca ).getSubjectDN ( ) );
                    } finally {
                        caInput.close ( );
                    }

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType ( );
                    KeyStore keyStore = KeyStore.getInstance ( keyStoreType );
                    // load(null, null) initializes an empty store; setCertificateEntry would throw
                    // KeyStoreException on an uninitialized one.
                    keyStore.load ( null, null );
                    // The alias "ca" is the only entry, so this certificate is the sole trust
                    // anchor for both connections.
                    keyStore.setCertificateEntry ( "ca", ca );

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm ( );
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance ( tmfAlgorithm );
                    tmf.init ( keyStore );

                    // Create an SSLContext that uses our TrustManager
                    SSLContext sslContext = SSLContext.getInstance ( "TLS" );
                    // Null key managers mean no client certificate is offered, and a null random
                    // source selects the default SecureRandom.
                    sslContext.init ( null, tmf.getTrustManagers( ), null );


                    URL url = new URL ( urlPrimary );
                    // openConnection does no network I/O yet. The cast throws ClassCastException,
                    // caught below, when urlPrimary is not an https URL.
                    conn = ( HttpsURLConnection ) url.openConnection ( );
                    conn.setSSLSocketFactory(sslContext.getSocketFactory());
                    // Each blocking read may wait 15 s and the connect 30 s; the alternate
                    // connection uses the same limits.
                    conn.setReadTimeout ( 15000 );
                    conn.setConnectTimeout ( 30000 );
                    conn.setRequestMethod ( "GET" );

                    conn.setDoInput ( true );
                    URL altUrl = new URL ( urlAlt );
                    altConn = ( HttpsURLConnection ) altUrl.openConnection ( );
                    altConn.setSSLSocketFactory(sslContext.getSocketFactory());
                    altConn.setReadTimeout ( 15000 );
                    altConn.setConnectTimeout ( 30000 );
                    altConn.setRequestMethod ( "GET" );
                    altConn.setDoInput ( true );
                    // getResponseCode performs the request; both connections are opened before
                    // either code is read.
                    // A mirror that cannot be reached counts as a failed reply, so the other one is
                    // still checked.
                    int responseCode = -1;
                    String respMess = null;
                    try {
                        responseCode = conn.getResponseCode ( );
                        respMess = conn.getResponseMessage ( );
                    } catch ( Exception e ) {
                        e.printStackTrace ( );
                    }
                    Log.d ( "Belvivik", "Http Response Code 1: " + responseCode + " Response Message 1: " + respMess );
                    int responseCodeAlt = -1;
                    String respMessAlt = null;
                    try {
                        responseCodeAlt = altConn.getResponseCode ( );
                        respMessAlt = altConn.getResponseMessage ( );
                    } catch ( Exception e ) {
                        e.printStackTrace ( );
                    }
                    Log.d ( "Belvivik", "Http Response Code 2: " + responseCodeAlt + " Response Message 2: " + respMessAlt );
                    // A 200 from either mirror is enough to go on. Each mirror's Last-Modified is
                    // then compared with rssFile whatever that mirror's own status code was.
                    if ( responseCode == HttpURLConnection.HTTP_OK || responseCodeAlt == HttpURLConnection.HTTP_OK ) {
                        // The alternate is tested before the primary, so it takes precedence when
                        // both are newer.
                        String type = altConn.getContentType ( );
                        // getLastModified gives 0 when the header is absent, and File.lastModified
                        // gives 0 when rssFile does not exist, so a missing local file makes any
                        // dated reply count as newer.
                        if ( type != null && altConn.getLastModified ( ) > rssFile.lastModified ( ) ) {
                            done = true;
                            result.setValue("12");
                            result.setEnabled(false);
                            return result;

                        }
                        type = conn.getContentType ( );
                        if ( type != null && conn.getLastModified ( ) > rssFile.lastModified ( ) ) {
                            result.setValue("00");
                            result.setEnabled(false);
                            return result;
                        }
                        // Neither source is newer than rssFile, so the enabled flag is set to true
                        // and the value names the latest run served: "12" when it answered 200.
                        if ( responseCodeAlt == HttpURLConnection.HTTP_OK )
                            result.setValue("12");
                        result.setEnabled(true);
                        return result;
                    } else {

                        // Thrown only to reach the catch block, which logs it and counts down
                        // retries.
                        throw new Exception ( "Errore Http Response Code 1: " + responseCode + " Response Message 1: " + respMess + " Http Response Code 2: " + responseCodeAlt + " Response Message 2: " + respMessAlt );


                    }

                } catch ( Exception e ) {
                    e.printStackTrace ( );
                    Log.e ( "Belvivik-CManager", "Exception Value Retries:" + retries );
                    // Starting from one retry, this reaches 0 at once, so the loop stops after the
                    // first failure.
                    retries--;

                    if ( retries == 0 )
                        Log.e ( "Belvivik-CManager", "Exception: " + e.getMessage ( ) );

                } finally {
                    // Also runs after each return statement above, so both connections are
                    // released on every path.
                    if ( conn != null )
                        conn.disconnect ( );
                    if ( altConn != null )
                        altConn.disconnect ( );

                }
            }
            return result;
    }
		/**
         * Download a file from the server by http
         * @param url
         * @param rssFile
         */
    public void downloadHttp(String url, File rssFile)
    {
        // Tries up to five times to GET url and stream the body into rssFile, stopping at the
        // first attempt whose copy completes. Nothing is returned, so callers learn the outcome
        // only from the file itself.
        HttpURLConnection conn = null;
        boolean done = false;
        int retries = 5;
        // rssFile must have a parent path; getParentFile returns null for a bare name, and this
        // line would throw before any attempt.
        if(!rssFile.getParentFile().exists())
            rssFile.getParentFile().mkdirs();
        while(!done && retries > 0)
        {
            try {

                Log.d ( "Belvivik-CManager", "Scarico..." +  url+ " File:"+rssFile.getAbsolutePath() );
                // A malformed url throws MalformedURLException here and uses up one retry like a
                // network failure.
                URL urlAuth = new URL ( url );
                // HttpsURLConnection extends HttpURLConnection, so an https url also passes this
                // cast and uses the platform's default trust.
                conn = (HttpURLConnection) urlAuth.openConnection ( );
                conn.setReadTimeout ( 15000 );
                conn.setConnectTimeout ( 30000 );
                conn.setRequestMethod ( "GET" );
                conn.setDoInput ( true );


                // getResponseCode sends the request and reads the status line, so a refused
                // connection or a timeout is thrown from here.
                int responseCode = conn.getResponseCode ( );
                String respMess = conn.getResponseMessage ( );
                Log.d ( "Belvivik", "Http Response Code: " + responseCode +" Response Message: "+respMess );
                if ( responseCode != HttpURLConnection.HTTP_OK ) {
                    throw new Exception ( "Errore Http Response Code: " + responseCode +" Response Message: "+respMess );
                }
                // The request was already made by getResponseCode, and connect has no effect on an
                // already connected URLConnection.
                conn.connect ( );
                String type = conn.getContentType ( );
                // With a null content type nothing is written and the attempt counts as failed, like
                // a non-200 reply.
                if ( type != null  ) {

                    // Both streams are closed on every path, a failed copy included.
                    try (InputStream in = new BufferedInputStream(conn.getInputStream());
                         OutputStream out = new FileOutputStream(rssFile.getAbsoluteFile())) {
                        byte data[] = new byte[4096];
                        int count;
                        // read returns -1 at end of stream, which ends the copy; the 4096-byte
                        // buffer bounds each write.
                        while ((count = in.read(data)) > 0) {
                            out.write(data, 0, count);
                        }
                        out.flush();
                    }
                    // Set only after the body is fully copied and both streams are closed. A
                    // failed copy leaves done false, and the next attempt's FileOutputStream
                    // truncates and rewrites rssFile.
                    done = true;

                } else {
                    throw new Exception ( "Errore Content Type: " + type );
                }
            }catch (Exception e){
                e.printStackTrace ( );
                Log.e ( "Belvivik-CManager", "Exception Value Retries:" + retries );
                // Example: five timeouts in a row take retries from 5 to 0, ending the loop with
                // the exception message logged only after the fifth.
                retries--;
                if ( retries == 0 )
                    Log.e ( "Belvivik-CManager", "Exception: " + e.getMessage ( ) );

            }finally {
                // conn keeps the latest attempt's connection, so each pass releases the connection
                // it opened.
                if ( conn != null )
                    conn.disconnect ( );

            }
        }
     }


    /**
     * Check if the mobile network is slow
     * @return
     */
    public boolean isMobileNetworkSlow() {
        // Only EDGE and GPRS count as slow, so any other network type, an unknown one included,
        // gives false.
        TelephonyManager mTelephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
                || mTelephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS;
    }

    /**
     * Download a file from the server by https, trusting the bundled certificate
     * @param url
     * @param rssFile
     */
    public void downloadSecure(String url, File rssFile)
    {

        // Same five-attempt download as downloadHttp, but over HTTPS with a trust store holding
        // only the certificate from the string resource.
        Log.d ( "Belvivik-CManager", "Scarico..." +  url );
        HttpsURLConnection conn = null;
        boolean done = false;
        int retries = 5;
        if(!rssFile.getParentFile().exists())
            rssFile.getParentFile().mkdirs();
        while(!done && retries > 0)
        {
            try {
                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance ( "X.509" );
                InputStream caInput;
                caInput = new BufferedInputStream ( new ByteArrayInputStream (context.getResources ().getString ( R.string.certificate_fnmoc).getBytes () ));

                Certificate ca;
                try {

                    ca = cf.generateCertificate ( caInput );
                    System.out.println ( "ca=" + ( ( X509Certificate ) ca ).getSubjectDN ( ) );
                } finally {
                    caInput.close ( );
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType ( );
                KeyStore keyStore = KeyStore.getInstance ( keyStoreType );
                keyStore.load ( null, null );
                keyStore.setCertificateEntry ( "ca", ca );

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm ( );
                TrustManagerFactory tmf = TrustManagerFactory.getInstance ( tmfAlgorithm );
                tmf.init ( keyStore );

// Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance ( "TLS" );
                sslContext.init ( null, tmf.getTrustManagers( ), null );

                URL urlAuth = new URL ( url );

                // The cast throws ClassCastException for a plain http url, and the catch below
                // counts that as a failed attempt.
                conn = (HttpsURLConnection) urlAuth.openConnection ( );
                conn.setSSLSocketFactory(sslContext.getSocketFactory());
                conn.setReadTimeout ( 15000 );
                conn.setConnectTimeout ( 30000 );
                conn.setRequestMethod ( "GET" );
                conn.setDoInput ( true );


                int responseCode = conn.getResponseCode ( );
                String respMess = conn.getResponseMessage ( );
                Log.d ( "Belvivik", "Http Response Code: " + responseCode +" Response Message: "+respMess );
                if ( responseCode != HttpURLConnection.HTTP_OK ) {
                    throw new Exception ( "Errore Http Response Code: " + responseCode +" Response Message: "+respMess );
                }
                conn.connect ( );
                String type = conn.getContentType ( );
                if ( type != null  ) {

                    try (InputStream in = new BufferedInputStream(conn.getInputStream());
                         OutputStream out = new FileOutputStream(rssFile.getAbsoluteFile())) {
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = in.read(data)) > 0) {
                            out.write(data, 0, count);
                        }
                        out.flush();
                    }
                    // Reached only after the streams close cleanly, so an interrupted transfer is
                    // retried from the start with a truncated file.
                    done = true;

                } else {
                    throw new Exception ( "Errore Content Type: " + type );
                }
            }catch (Exception e){
                e.printStackTrace ( );
                Log.e ( "Belvivik-CManager", "Exception Value Retries:" + retries );
                retries--;
                if ( retries == 0 )
                    Log.e ( "Belvivik-CManager", "Exception: " + e.getMessage ( ) );

            }finally {
                if ( conn != null )
                    conn.disconnect ( );

            }
        }
    }




    /**
     * Check if any network is connected
     * @return
     */
    public boolean isNetworkConnected() {
        // getAllNetworkInfo lists each network the platform tracks. The method returns true on the
        // first one in the CONNECTED state, whatever its type.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] info = connManager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo inf : info) {
                    if (inf.getState() == NetworkInfo.State.CONNECTED)
                        return true;

                }
            }
        }
        // Also reached when the connectivity service or its network list is null.
        return false;
    }
    /**
     * Check if the active network is wifi
     * @return
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Only the active default network is checked; null means none is active and gives
            // false.
            NetworkInfo info = connManager.getActiveNetworkInfo();

            if (info != null) {
                    if(info.getType() == ConnectivityManager.TYPE_WIFI)
                        return true;

            }
        }
        return false;
    }

    /**
     * Makes a single GET and reports whether rssFile still matches the remote copy by date and
     * size. The remote copy counts as changed when its Last-Modified is later than rssFile's or
     * its Content-Length differs from rssFile's length. Any exception, a non-200 reply included,
     * leaves the result false.
     */
    public boolean isFileUpToDate(String url, File rssFile )
    {
        HttpURLConnection conn = null;
        boolean done = false;
        boolean fileIsUpdate = false;
        int retries = 1;

        while(!done && retries > 0)
        {
            try {
                Log.d ( "Belvivik-CManager", "Scarico..." +  url+ " File:"+rssFile.getAbsolutePath() );

                URL urlAuth = new URL ( url );


                conn = (HttpURLConnection) urlAuth.openConnection ( );

                conn.setReadTimeout ( 15000 );
                conn.setConnectTimeout ( 30000 );
                conn.setRequestMethod ( "GET" );
                conn.setDoInput ( true );



                int responseCode = conn.getResponseCode ( );
                String respMess = conn.getResponseMessage ( );
                Log.d ( "Belvivik", "Http Response Code: " + responseCode +" Response Message: "+respMess );
                if ( responseCode != HttpURLConnection.HTTP_OK ) {
                    throw new Exception ( "Errore Http Response Code: " + responseCode +" Response Message: "+respMess );
                }
                String type = conn.getContentType ( );
                // Example: a remote Last-Modified 2000 ms later than rssFile's gives false even
                // when the sizes match.
                if ( type != null && conn.getLastModified ( ) > rssFile.lastModified ( ) ) {
                    fileIsUpdate = false;
                }else{
                    // getContentLength is -1 when the header is missing, which never equals a file
                    // length, so such a reply counts as changed. When the content type is null,
                    // neither check applies and the result is true.
                    if ( type != null && conn.getContentLength ( ) !=  rssFile.length ( ) ) {
                        fileIsUpdate = false;
                    } else
                        fileIsUpdate = true;
                }



            }catch (Exception e){
                e.printStackTrace ( );
                Log.e ( "Belvivik-CManager", "Exception Value Retries:" + retries );
                retries--;
                if ( retries == 0 )
                    Log.e ( "Belvivik-CManager", "Exception: " + e.getMessage ( ) );

            }finally {
                if ( conn != null )
                    conn.disconnect ( );

            }
            // Set after the try block, so the loop ends after one pass whether the request
            // succeeded or not.
            done = true;
        }

        return fileIsUpdate;

    }
}
