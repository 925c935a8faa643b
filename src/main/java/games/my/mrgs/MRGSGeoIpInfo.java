/*
 * Holds the country a geo-ip request returned; only this package can create one.
 */
package games.my.mrgs;

public final class MRGSGeoIpInfo {
    private final String country;

    MRGSGeoIpInfo(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
