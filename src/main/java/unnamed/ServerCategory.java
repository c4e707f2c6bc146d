package unnamed;

/**
 * Defines categories in which servers can be put
 */
public enum ServerCategory {

    MAAS_SERVERS,
    GATEWAY,
    WORKPLACE_APPS,
    SSL_PROXY,
    OTHER,
    MAAS_CENTRAL;

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static ServerCategory[] all(){
        return new ServerCategory [] {
            MAAS_SERVERS,
            GATEWAY,
            WORKPLACE_APPS,
            SSL_PROXY,
            OTHER,
            MAAS_CENTRAL
        };
    }
}
