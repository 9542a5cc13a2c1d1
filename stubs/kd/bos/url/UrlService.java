/*
 * Stand-in for the platform's url service: the domain url is the system property
 * domain.contextUrl.
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }
}
