/*
 * Mutable holder for two remote-config values, a domain string and a reset flag; getReset and
 * isReset both read the same field.
 */
package unnamed;

/**
 * Remote config: the domain to use and whether to reset.
 */
public class DomainConfig {
    private String domain;
    private boolean reset;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean getReset() {
        return reset;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
