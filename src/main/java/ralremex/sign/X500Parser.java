package ralremex.sign;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads the attributes of an X.500 name, such as a certificate's subject or issuer.
 */
public class X500Parser {

    private final X500Principal principal;

    public X500Parser(X500Principal principal) {
        this.principal = principal;
    }

    /**
     * Returns the first common name of the name, or null when it has none.
     */
    public String getCN() {
        try {
            for (Rdn rdn : new LdapName(principal.getName()).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException ex) {
            System.out.println("Invalid X500 name - " + ex.getLocalizedMessage());
        }
        return null;
    }
}
